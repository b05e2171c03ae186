/*
 * Shows a screen of three pages (TransPieFragment, TurnoverFragment, ShortSellFragment) in a
 * ViewPager, with three tab buttons above it. onCreateView reads the selected and unselected tab
 * colours from the theme, then calls initViews. initViews wires the buttons and the adapter, then
 * calls initSubMenu(0). That fills the shared fragments list, attaches the adapter and picks the
 * start page. childFM always points at the page shown, and _refresh forwards refresh data to that
 * page only.
 */
package app.market2;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.talrotia.centaline.android.R;
import app.model.RefreshItem;
import com.talrotia.library.android.adapter.MyFragmentPageAdapter;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.mq.basefragments.BaseQuoteFragment;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;

import java.util.List;

// Holds the view pager and the tab buttons that switch its pages
public class CapFlowTabFragment extends BaseQuoteFragment {
    /**
     * The three tab buttons, indexed the same way as the pages in the fragments list.
     */
    private TransTextView[] titles;
    /**
     * Theme colours for the tabs. They are read in onCreateView before initViews runs, so
     * changeTAB never paints with unset zeros.
     */
    private int textColorSelected;
    private int bgSelected;
    private int textColorUnselected;
    private int bgUnselected;

    /**
     * Must run after the layout is inflated into view. It ends by calling initSubMenu, which needs
     * viewPager, pagerAdapter and titles to be assigned first.
     */
    protected void initViews(){
        ImageView back = (ImageView) view.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                getActivity().finish();

            }
        });
        AppUtils.reSizeView(back, AuxiliaryUtil.titleIconSize, AuxiliaryUtil.titleIconSize);

        refresh = (ImageView) view.findViewById(R.id.refresh);
        // In the isHkQuoteTypeSs mode the manual refresh button is hidden.
        refresh.setVisibility(ConfigurationUtils.isHkQuoteTypeSs() ? View.GONE : View.VISIBLE);
        AppUtils.reSizeView(refresh, AuxiliaryUtil.titleIconSize, AuxiliaryUtil.titleIconSize);
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                CapFlowTabFragment.this.refresh();
            }

        });

        tabTitles = AppUtils.getArray(R.array.com_talrotia_market_analysis);
        // Fixed at three buttons, so the tab-title array must have at least three entries, or the
        // loop below throws.
        titles = new TransTextView[3];
        titles[0] = (TransTextView) view.findViewById(R.id.btn1);
        titles[1] = (TransTextView) view.findViewById(R.id.btn2);
        titles[2] = (TransTextView) view.findViewById(R.id.btn3);
        for (int i = 0; i < titles.length; i++) {
            titles[i].setOnClickListener(new TabClickListener(i));
            titles[i].setText(tabTitles[i]);
        }


        viewPager = (ViewPager) view.findViewById(R.id.pager);

        // The adapter holds the fragments list, which is still empty here. setAdapter is deferred
        // to initSubMenu, after the list is filled.
        pagerAdapter = new MyFragmentPageAdapter(CapFlowTabFragment.this,getChildFragmentManager(), fragments);


        viewPager.addOnPageChangeListener(pageChangeListener);
        isInitialized = true;
        initTimeMillis = System.currentTimeMillis();
        initSubMenu(0);
    }

    class TabClickListener implements View.OnClickListener {
        private int position;

        TabClickListener(final int position) {
            this.position = position;
        }

        @Override
        public void onClick(final View v) {
            // Only moves the pager. The tab colours change through changeTAB, called from
            // changeSubMenu or initSubMenu.
            viewPager.setCurrentItem(position);
        }

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.com_talrotia_market_capflow_basefm,
                null);
        TypedArray a = AppUtils.context.obtainStyledAttributes(new int[]{
                R.attr.com_talrotia_merge_selected_title_text,
                R.attr.com_talrotia_merge_selected_title_bg,
                R.attr.com_talrotia_merge_unselected_title_text,
                R.attr.com_talrotia_merge_unselected_title_bg});
        // A missing attribute falls back to -1, which as an ARGB int is opaque white.
        textColorSelected = a.getColor(0, -1);
        bgSelected = a.getColor(1, -1);
        textColorUnselected = a.getColor(2, -1);
        bgUnselected = a.getColor(3, -1);
        a.recycle();
        initViews();


        return view;
    }


    @Override
    public void _refreshUI(final Message msg) {

    }


    @Override
    public void _refresh(final List<RefreshItem> itemlist) {
        // An empty list is ignored. The data goes only to the current page, and only after
        // initSubMenu has set childFM.
        if (itemlist.size() == 0) {
        } else if (childFM != null) {
            childFM._refresh(itemlist);
        }
    }


    @Override
    protected void initScoll(int subMenuIndex) {
        // The index argument is not used. The add order must match the tab-title order, because
        // tab i selects page i.
        fragments.add(new TransPieFragment());
        fragments.add(new TurnoverFragment());
        fragments.add(new ShortSellFragment());
    }

    @Override
    protected void initSubMenu(int index) {
        // Clearing first keeps a repeated call from appending a second set of pages.
        fragments.clear();
        initScoll(index);
        viewPager.setAdapter(pagerAdapter);

        currentIndex = 0;
        // AppUtils.selectedRowIndex is a one-shot start page. For example, 2 opens the third tab.
        // It is then reset to -1, so the next creation starts at page 0.
        if (AppUtils.selectedRowIndex != -1) {

            currentIndex = AppUtils.selectedRowIndex;
            AppUtils.selectedRowIndex = -1;

        }
        childFM = (RefreshContentFragment) fragments.get(currentIndex);
        viewPager.setCurrentItem(currentIndex);
        changeTAB(currentIndex);

    }



    @Override
    public void changeSubMenu(final int index) {
        // Indices past the last page are ignored, which leaves childFM and the tab colours
        // unchanged.
        if (index >= fragments.size()) {
            return;
        }
        currentIndex = index;

        childFM = (RefreshContentFragment) fragments.get(currentIndex);
        changeTAB(currentIndex);


    }
    /**
     * Paints the tab at index with the selected colours and every other tab with the unselected
     * ones.
     */
    private void changeTAB(int index){
        for (int i = 0; i < titles.length; i++){
            titles[i].setTextColor( i == index ? textColorSelected : textColorUnselected);
            titles[i].setBackgroundColor( i == index ? bgSelected : bgUnselected);
        }

    }
}
