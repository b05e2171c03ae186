/*
 * Builds an HK market shortcut menu: a five-cell icon-and-title grid added to a caller's
 * container, plus a "more" link that opens a full-screen dialog with a longer grid. initView runs
 * first. It stores ConfigurationUtils.isHkQuoteTypeSs() in the inherited isActive flag and uses
 * the Alt arrays when AppUtils.isDynamicSession is also set. Both grids are filled by MenuAdapter
 * from parallel title and icon lists. Each tap picks a title, stores it in
 * AppUiHelper.pendingTitle and passes it to openByTitle, which starts a screen by numeric code.
 */
package app.brilerel;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.log.StatusBarUtil;
import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.components.MyGridView;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.AuxiliaryUtil;

import java.util.ArrayList;

public class HkIndexMenu extends QuoteRequestBase {
    private View menuView;
    private MyGridView gridView;
    private MenuAdapter adapter;
    /**
     * Titles and icons are parallel arrays: entry i of one must match entry i of the other,
     * because both builders copy them into the lists pairwise by index. All strings and drawables
     * here are loaded once, when an instance is constructed.
     */
    String[] menuTitles = new String[]{AppUtils.getString(R.string.com_talrotia_hk_capflow), AppUtils.getString(R.string.com_talrotia_hk_interval_gainer), AppUtils.getString(R.string.com_talrotia_hk_warr_cbbc), AppUtils.getString(R.string.com_talrotia_stock_screener), AppUtils.getString(R.string.com_talrotia_hk_adr)};
    Drawable[] menuIcons = new Drawable[]{AppUtils.getDrawable(R.drawable.com_talrotia_market_capitalflow), AppUtils.getDrawable(R.drawable.com_talrotia_market_intervalgainer), AppUtils.getDrawable(R.drawable.com_talrotia_market_warrantcbbc), AppUtils.getDrawable(R.drawable.com_talrotia_market_stockscreener), AppUtils.getDrawable(R.drawable.com_talrotia_market_adr)};

    //Alt
    String[] menuTitlesAlt = new String[]{AppUtils.getString(R.string.com_talrotia_hk_capflow), AppUtils.getString(R.string.com_talrotia_hk_interval_gainer), AppUtils.getString(R.string.com_talrotia_hk_warr_cbbc), AppUtils.getString(R.string.com_talrotia_stock_screener), AppUtils.getString(R.string.com_talrotia_hk_adr)};
    /**
     * The Alt pair is chosen by initView only when isDynamicSession and isHkQuoteTypeSs() are both
     * true; otherwise the plain pair above is used.
     */
    Drawable[] menuIconsAlt = new Drawable[]{AppUtils.getDrawable(R.drawable.com_talrotia_market_capitalflow), AppUtils.getDrawable(R.drawable.com_talrotia_market_intervalgainer), AppUtils.getDrawable(R.drawable.com_talrotia_market_warrantcbbc), AppUtils.getDrawable(R.drawable.com_talrotia_market_stockscreener), AppUtils.getDrawable(R.drawable.com_talrotia_market_adr)};

    private LinearLayout moreLayout;
    /**
     * A new Dialog is assigned here on every showMoreDialog call, so this field always refers to
     * the most recently opened one.
     */
    public Dialog moreDialog;
    /**
     * Nine entries for the "more" dialog; its first five are the same titles the inline grid
     * shows.
     */
    String[] moreTitles = new String[]{AppUtils.getString(R.string.com_talrotia_hk_capflow), AppUtils.getString(R.string.com_talrotia_hk_interval_gainer), AppUtils.getString(R.string.com_talrotia_hk_warr_cbbc), AppUtils.getString(R.string.com_talrotia_stock_screener), AppUtils.getString(R.string.com_talrotia_hk_adr),
            AppUtils.getString(R.string.com_talrotia_hk_dividend),AppUtils.getString(R.string.com_talrotia_hk_dtdc),AppUtils.getString(R.string.com_talrotia_hk_etf),AppUtils.getString(R.string.com_talrotia_hk_reits)};
    Drawable[] moreIcons = new Drawable[]{AppUtils.getDrawable(R.drawable.com_talrotia_market_capitalflow), AppUtils.getDrawable(R.drawable.com_talrotia_market_intervalgainer), AppUtils.getDrawable(R.drawable.com_talrotia_market_warrantcbbc), AppUtils.getDrawable(R.drawable.com_talrotia_market_stockscreener), AppUtils.getDrawable(R.drawable.com_talrotia_market_adr),
            AppUtils.getDrawable(R.drawable.com_talrotia_market_dividend), AppUtils.getDrawable(R.drawable.com_talrotia_market_dtdc),AppUtils.getDrawable(R.drawable.com_talrotia_market_etf),AppUtils.getDrawable(R.drawable.com_talrotia_market_reits)};

    //Alt
    String[] moreTitlesAlt = new String[]{AppUtils.getString(R.string.com_talrotia_hk_capflow), AppUtils.getString(R.string.com_talrotia_hk_interval_gainer), AppUtils.getString(R.string.com_talrotia_hk_warr_cbbc), AppUtils.getString(R.string.com_talrotia_stock_screener), AppUtils.getString(R.string.com_talrotia_hk_adr),
            AppUtils.getString(R.string.com_talrotia_hk_dividend),AppUtils.getString(R.string.com_talrotia_hk_broker_trans),AppUtils.getString(R.string.com_talrotia_hk_dtdc),AppUtils.getString(R.string.com_talrotia_hk_etf),AppUtils.getString(R.string.com_talrotia_hk_reits)};
    /**
     * With moreTitlesAlt this pair holds ten entries, one more than the plain pair, because broker
     * transactions is inserted after dividend. That shifts DTDC, ETF and REITs from positions 6 to
     * 8 up to 7 to 9.
     */
    Drawable[] moreIconsAlt = new Drawable[]{AppUtils.getDrawable(R.drawable.com_talrotia_market_capitalflow), AppUtils.getDrawable(R.drawable.com_talrotia_market_intervalgainer), AppUtils.getDrawable(R.drawable.com_talrotia_market_warrantcbbc), AppUtils.getDrawable(R.drawable.com_talrotia_market_stockscreener), AppUtils.getDrawable(R.drawable.com_talrotia_market_adr),
            AppUtils.getDrawable(R.drawable.com_talrotia_market_dividend), AppUtils.getDrawable(R.drawable.com_talrotia_market_brokertrans),AppUtils.getDrawable(R.drawable.com_talrotia_market_dtdc),AppUtils.getDrawable(R.drawable.com_talrotia_market_etf),AppUtils.getDrawable(R.drawable.com_talrotia_market_reits)};


    /**
     * The adapter keeps references to these list objects rather than copies, so clearing and
     * refilling them changes what an adapter built on them reports.
     */
    private ArrayList<Drawable> iconList = new ArrayList<>();
    private ArrayList<String> titleList = new ArrayList<>();
    /**
     * Cleared and refilled at the start of each showMoreDialog, before that call's adapter reads
     * them.
     */
    private ArrayList<Drawable> moreIconList = new ArrayList<>();
    private ArrayList<String> moreTitleList = new ArrayList<>();

    /**
     * Grid adapter that shows one cell per title. The cell count comes from titles alone, so icons
     * must hold at least as many entries.
     */
    public class MenuAdapter extends BaseAdapter {

        private Context context;
        private ArrayList<Drawable> icons;
        ArrayList<String> titles;

        public MenuAdapter(Context context, ArrayList<String> titles, ArrayList<Drawable> icons) {
            this.context = context;
            this.titles = titles;
            this.icons = icons;
        }

        @Override
        public int getCount() {
            return titles.size();
        }

        @Override
        public Object getItem(int position) {
            // The item is the title string and the id is simply the position; neither is used by
            // the click handlers, which index the arrays directly.
            return titles.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(R.layout.com_talrotia_market_hk_menu, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.titleView = (TransTextView) convertView.findViewById(R.id.menu_title);
                viewHolder.iconView = (ImageView) convertView.findViewById(R.id.menu_icon);
                viewHolder.iconView.setImageDrawable(icons.get(position));
                AppUtils.reSizeView(viewHolder.iconView, 30, 30);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.titleView.setText(titles.get(position));
            return convertView;
        }

        class ViewHolder {
            TransTextView titleView;
            ImageView iconView;
        }

    }

    /**
     * Compares the title against each string resource in turn. The checks are independent ifs with
     * no return, so every matching branch runs, and a title that matches none starts nothing. For
     * example, the interval-gainer title leads to startCommonAct(39), and the capital-flow title
     * leads to startCommonAct(100).
     */
    private void openByTitle(String title){
        if (title.equals(AppUtils.getString(R.string.com_talrotia_hk_capflow))) {
            AppUiHelper.startCommonAct(100);
        }
        if (title.equals(AppUtils.getString(R.string.com_talrotia_hk_marginable_stocks))) {
            AppUiHelper.startCommonAct(10051);
        }
        if (title.equals(AppUtils.getString(R.string.com_talrotia_hk_futures))) {
            AppUiHelper.startCommonAct(11);
        }
        if (title.equals(AppUtils.getString(R.string.com_talrotia_hk_interval_gainer))) {
            AppUiHelper.startCommonAct(39);
        }
        if (title.equals(AppUtils.getString(R.string.com_talrotia_hk_broker_trans))) {
            AppUiHelper.startCommonAct(10);
        }
        if (title.equals(AppUtils.getString(R.string.com_talrotia_hk_dividend))) {
            AppUiHelper.startCommonAct(993);
        }
        if (title.equals(AppUtils.getString(R.string.com_talrotia_hk_adr))) {
            AppUiHelper.startCommonAct(13);
        }
        if (title.equals(AppUtils.getString(R.string.com_talrotia_hk_etf))) {
            AppUiHelper.startCommonAct(14);
        }
        if (title.equals(AppUtils.getString(R.string.com_talrotia_hk_dtdc))) {
            AppUiHelper.startCommonAct(12);
        }
        if (title.equals(AppUtils.getString(R.string.com_talrotia_hk_reits))) {
            AppUiHelper.startCommonAct(15);
        }
        if (title.equals(AppUtils.getString(R.string.com_talrotia_stock_screener))) {
            AppUiHelper.startCommonAct(10201);
        }
        if (title.equals(AppUtils.getString(R.string.com_talrotia_hk_warr_cbbc))) {
            // The static default symbol is assigned before the warrant/CBBC screen is started, so
            // it is already in place when startCommonAct(52) runs.
            AppUiHelper.defaultSymbolV = "HSIS.HSI";
            AppUiHelper.startCommonAct(52);
        }
    }

    /**
     * The position indexes menuTitlesAlt directly, not the adapter list. This works because
     * titleList was filled from that same array in the same order.
     */
    private void openAltMenuItem(AdapterView<?> parent, View view, int position, long id) {
        AppUiHelper.pendingTitle = menuTitlesAlt[position];
        openByTitle(menuTitlesAlt[position]);
    }

    private void openMenuItem(AdapterView<?> parent, View view, int position, long id) {
        AppUiHelper.pendingTitle = menuTitles[position];
        openByTitle(menuTitles[position]);
    }

    /**
     * Each call rebuilds the dialog's lists and creates a fresh translucent, title-less Dialog
     * over AppUtils.mainActivity. It wires the close button and grid, stretches the window to fill
     * the screen, shows it, and then colours the status bar for it.
     */
    private void showMoreDialog() {
        moreTitleList.clear();
        moreIconList.clear();
        // Fills the lists with the ten Alt entries or the nine plain ones; the tap handler below
        // must index the same array for positions to line up.
        if(AppUtils.isDynamicSession && ConfigurationUtils.isHkQuoteTypeSs()){
            for (int i = 0; i < moreTitlesAlt.length; i++){
                moreTitleList.add(moreTitlesAlt[i]);
                moreIconList.add(moreIconsAlt[i]);
            }
        } else {
            for (int i = 0; i < moreTitles.length; i++){
                moreTitleList.add(moreTitles[i]);
                moreIconList.add(moreIcons[i]);
            }
        }

        moreDialog = new Dialog(AppUtils.mainActivity, android.R.style.Theme_Translucent_NoTitleBar);
        View view = LayoutInflater.from(AppUtils.mainActivity).inflate(R.layout.com_talrotia_market_hk_more_pop, null);
        View close = view.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moreDialog.dismiss();
            }
        });
        AppUtils.reSizeView(close, AuxiliaryUtil.titleIconSize, AuxiliaryUtil.titleIconSize);

        // This local grid and adapter shadow the fields of the same name, so the inline menu's
        // grid and adapter stay untouched.
        GridView gridView = (MyGridView) view.findViewById(R.id.gridview);
        MenuAdapter adapter = new MenuAdapter(AppUtils.mainActivity, moreTitleList, moreIconList);
        gridView.setAdapter(adapter);
        // The branch tests isActive, which initView set from isHkQuoteTypeSs(). Worked case: with
        // a dynamic session and isActive true, position 6 resolves to broker transactions and
        // starts code 10. Otherwise it resolves to DTDC and starts code 12.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps are resolved against the array the dialog was filled from (the same
                // condition as above). The arrays diverge at index 6: position 6 is broker
                // transactions in one array and DTDC in the other.
                if(AppUtils.isDynamicSession && isActive) {
                    AppUiHelper.pendingTitle = moreTitlesAlt[position];
                    openByTitle(moreTitlesAlt[position]);
                } else {
                    AppUiHelper.pendingTitle = moreTitles[position];
                    openByTitle(moreTitles[position]);
                }
            }
        });

        moreDialog.setContentView(view);

        // The window size is changed after setContentView, and both dimensions are set to
        // MATCH_PARENT so the translucent dialog covers the whole screen.
        Window window = moreDialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();

        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.MATCH_PARENT;

        window.setAttributes(wl);
        moreDialog.show();
        // The status bar colour is applied after show(), once the dialog's window is on screen.
        StatusBarUtil.setDialogColor(moreDialog);
    }

    /**
     * Left empty: this menu sends and cancels no quote requests of its own.
     */
    @Override
    public void removeRequest() {

    }

    @Override
    public void sendRequest(int type, Handler handler, String symbol, boolean ceasQuotRequest) {

    }

    /**
     * Sets isActive before anything else, so later taps in the "more" dialog test the quote-type
     * value read here. Each call inflates a new menu view and appends it to llContainer, and
     * reuses the same title and icon lists after clearing them.
     */
    public void initView(LinearLayout llContainer) {
        isActive = ConfigurationUtils.isHkQuoteTypeSs();
        menuView = LayoutInflater.from(AppUtils.mainActivity).inflate(R.layout.com_talrotia_market_hk_index_menu, null);
        moreLayout = (LinearLayout) menuView.findViewById(R.id.more_ll);
        moreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreDialog();
            }
        });
        AuxiliaryUtil.reSizeView(moreLayout, 30, 0);
        gridView = (MyGridView) menuView.findViewById(R.id.gridview);
        titleList.clear();
        iconList.clear();
        // Example: in a dynamic session with the SS quote type, titleList gets the Alt titles and
        // taps go through openAltMenuItem. In any other case, the plain arrays are paired with
        // openMenuItem.
        if(AppUtils.isDynamicSession && ConfigurationUtils.isHkQuoteTypeSs()) {
            for (int i = 0; i < menuTitlesAlt.length; i++) {
                titleList.add(menuTitlesAlt[i]);
                iconList.add(menuIconsAlt[i]);
            }
            adapter = new MenuAdapter(AppUtils.mainActivity, titleList, iconList);
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener((parent, view, position, id) -> {
                openAltMenuItem(parent, view, position, id);
            });
        } else {
            for (int i = 0; i < menuTitles.length; i++) {
                titleList.add(menuTitles[i]);
                iconList.add(menuIcons[i]);
            }
            adapter = new MenuAdapter(AppUtils.mainActivity, titleList, iconList);
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener((parent, view, position, id) -> {
                openMenuItem(parent, view, position, id);
            });
        }
        // The view is added to the container only after its grid has an adapter and a click
        // listener attached.
        llContainer.addView(menuView);
    }

}
