/*
 * Shows a full-screen, focusable popup holding five grids of menu titles, one per section, plus a
 * back control. The constructor inflates the content view and then wires each grid. Every grid
 * gets a title-only MenuGridAdapter built from its section's strings. A tap on a grid cell turns
 * the cell position into the matching constant of that section in Menu and hands it to
 * MoreNavigator. Every tap, including back, ends by dismissing the popup.
 */
package com.talrotia.library.mq.bs.more;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.components.MyGridView;
import com.talrotia.library.components.TransTextView;

public class MenuPopupWindow extends PopupWindow {

    public MenuPopupWindow(Context context) {
        // Width and height of -1 equal MATCH_PARENT, so the content fills the window, and the
        // final true makes the popup focusable. Inflating with a null parent drops the layout
        // root's own layout params.
        super(LayoutInflater.from(context).inflate(R.layout.com_talrotia_cl_menu, null, false), -1, -1, true);
        setupGrids(context, getContentView());
    }

    private void setupGrids(Context context, View view) {
        // getContentView returns the view passed to super; with no view there are no grids to
        // find, so wiring is skipped.
        if(view == null) {
            return;
        }
        final MenuPopupWindow popup = this;
        view.findViewById(R.id.back).setOnClickListener(v->popup.onBackClick(v));
        GridView quoteGrid = (MyGridView) view.findViewById(R.id.quote_gridview);
        // Passing null icons makes the adapter leave every icon view as the layout defines it and
        // bind titles only.
        quoteGrid.setAdapter(new MenuPopupWindow.MenuGridAdapter(context, Menu.QuotePage.getStringArray(context), null));
        quoteGrid.setOnItemClickListener((p, v, idx, r)->popup.onQuoteItemClick(p, v, idx, r));

        GridView infoGrid = (MyGridView) view.findViewById(R.id.info_gridview);
        infoGrid.setAdapter(new MenuPopupWindow.MenuGridAdapter(context, Menu.InfoPage.getStringArray(context), null));
        infoGrid.setOnItemClickListener((p, v, idx, r)->popup.onInfoItemClick(p, v, idx, r));

        GridView bidaskGrid = (MyGridView) view.findViewById(R.id.bidask_gridview);
        bidaskGrid.setAdapter(new MenuPopupWindow.MenuGridAdapter(context, Menu.TradePage.getStringArray(context), null));
        bidaskGrid.setOnItemClickListener((p, v, idx, r)->popup.onTradeItemClick(p, v, idx, r));

        GridView ipoGrid = (MyGridView) view.findViewById(R.id.ipo_gridview);
        ipoGrid.setAdapter(new MenuPopupWindow.MenuGridAdapter(context, Menu.IpoPage.getStringArray(context), null));
        ipoGrid.setOnItemClickListener((p, v, idx, r)->popup.onIpoItemClick(p, v, idx, r));

        GridView meGrid = (MyGridView) view.findViewById(R.id.me_gridview);
        meGrid.setAdapter(new MenuPopupWindow.MenuGridAdapter(context, Menu.MyPage.getStringArray(context), null));
        meGrid.setOnItemClickListener((p, v, idx, r)->popup.onMyItemClick(p, v, idx, r));
    }

    /**
     * The grid position is used directly as an ordinal into values(), so this grid's titles must
     * be listed in the same order as the constants. A position past the last constant throws
     * ArrayIndexOutOfBoundsException.
     */
    private void onQuoteItemClick(AdapterView parent, View view, int index, long rowid){
        MoreNavigator.jumpToQuotePage(Menu.QuotePage.values()[index]);
        dismiss();
    }

    private void onInfoItemClick(AdapterView parent, View view, int index, long rowid){
        MoreNavigator.jumpToInfoPage(Menu.InfoPage.values()[index]);
        dismiss();
    }

    private void onTradeItemClick(AdapterView parent, View view, int index, long rowid){
        MoreNavigator.jumpToTradePage(Menu.TradePage.values()[index]);
        dismiss();
    }

    private void onIpoItemClick(AdapterView parent, View view, int index, long rowid){
        MoreNavigator.jumpToIpoPage(Menu.IpoPage.values()[index]);
        dismiss();
    }

    private void onMyItemClick(AdapterView parent, View view, int index, long rowid){
        MoreNavigator.jumpToMyPage(Menu.MyPage.values()[index]);
        dismiss();
    }

    private void onBackClick(View view) {
        dismiss();
    }

    /**
     * Grid adapter with one cell per title; icons, when given, are read by the same index as the
     * titles.
     */
    public static class MenuGridAdapter extends BaseAdapter {
        private Context context;
        String[] titles;
        private Drawable[] icons;

        public MenuGridAdapter(Context context, String[] titles, Drawable[] icons) {
            this.context = context;
            this.titles = titles;
            this.icons = icons;
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            MenuGridItemHolder holder;
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.com_talrotia_market_hk_menu, viewGroup, false);
                holder = new MenuGridItemHolder();
                holder.titleView = view.findViewById(R.id.menu_title);
                holder.iconView = view.findViewById(R.id.menu_icon);
                // A non-null icons array must be at least as long as titles. A null entry hides
                // the icon for that cell, while a real drawable is shown and resized with 30 and
                // 30.
                if(icons != null){
                    Drawable icon = icons[i];
                    if(icon == null){
                        holder.iconView.setVisibility(View.GONE);
                    }else{
                        holder.iconView.setImageDrawable(icon);
                        holder.iconView.setVisibility(View.VISIBLE);
                        AppUtils.reSizeView(holder.iconView, 30, 30);
                    }
                }
                view.setTag(holder);
            } else
                holder = (MenuGridItemHolder) view.getTag();
            // The title is set on both fresh and reused rows, so a recycled view always shows the
            // text for its new position.
            holder.titleView.setText(titles[i]);
            return view;
        }

        static class MenuGridItemHolder {
            TransTextView titleView;
            ImageView iconView;
        }
    }
}
