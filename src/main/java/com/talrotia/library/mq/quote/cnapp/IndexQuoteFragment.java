/*
 * Shows a swipeable set of market index pages under one title bar. The code list comes from a
 * one-shot hand-off in BarLayoutHelper, from the default symbol, or from a static bundle saved on
 * a theme change. The ViewPager turns each code into a MarketIndexFragment, and updateCurrentPage
 * keeps currentCode, the title and childFM pointing at the selected page. The refresh, view-mode
 * and sort icons and incoming refresh lists all act on childFM, so it has to be set before they
 * are used. The public setters update the time line, the A-share hints and the sort and refresh
 * icons for the current page.
 */
package com.talrotia.library.mq.quote.cnapp;

import android.os.Bundle;
import android.os.Message;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.mq.basefragments.BaseMultiSortableFragment;
import com.talrotia.library.mq.basefragments.MultiFieldSortableTitleFragment;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.basefragments.BaseFragment;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;

import app.brilerel.MarketIndexFragment;
import app.market2.BarLayoutHelper;
import app.marketdata.MarketDataStore;
import app.model.RefreshItem;

import java.util.ArrayList;
import java.util.List;

public class IndexQuoteFragment extends BaseFragment {
    private ImageView refreshIcon;
    private TransTextView titleText;
    private TransTextView timeText;
    private TransTextView remarkText;
    /**
     * Indexed by BarLayoutHelper.viewMode, so that mode has to be 0 or 1, the only two entries.
     */
    protected final int[] viewModeIconRes = {R.drawable.com_talrotia_icon_list_view, R.drawable.com_talrotia_icon_graph_view};
    private List<String> codes = new ArrayList<String>();
    private int currentPosition;
    public String currentCode;
    private ViewPager viewPager;
    private IndexPagerAdapter pagerAdapter;
    private LinearLayout timeLayout;
    private LinearLayout ashareHintLayout;
    private LinearLayout ashareSzHintLayout;
    private TransTextView ashareHintText;

    private ImageView sortIcon;

    /**
     * Static so it outlives the fragment instance: configChangeByThemeSavaData writes it, and the
     * next initViews reads it once and clears it.
     */
    private static Bundle pendingState;

    /**
     * Requires currentPosition to be inside codes. Every caller sets currentPosition first, so the
     * title, currentCode and childFM always describe the same page.
     */
    private void updateCurrentPage() {
        currentCode = codes.get(currentPosition);
        String s = null;
            // If extraParamsMap has no entry for the code, the get yields null and toString
            // throws. The catch leaves s null, so the title falls back to the index name from
            // MarketDataStore.
            try {
                 s = AppUiHelper.extraParamsMap.get(currentCode).toString();
            }catch (Exception e){;}
        if (! StringUtil.isEmpty(s)) {
            titleText.setText(s);
        }else {
            titleText.setText(MarketDataStore.getIndexName(currentCode));
        }
        // childFM takes the page instance the adapter holds for this position, which is what the
        // title-bar handlers and _refresh then talk to.
        childFM = (RefreshContentFragment) pagerAdapter.instantiateItem(viewPager,currentPosition);

    }

    private void applyViewMode(){
        BaseMultiSortableFragment.setViewMode(BarLayoutHelper.viewMode);
    }

    private void initViews() {
        ImageView backIcon = view.findViewById(R.id.back);

        refreshIcon = (ImageView) view.findViewById(R.id.refresh);
        // The refresh icon is hidden only when isHkQuoteTypeSs() holds and
        // SettingLibHelper.updateType is non-zero. Any other combination shows it.
        refreshIcon.setVisibility(ConfigurationUtils.isHkQuoteTypeSs() && SettingLibHelper.updateType != 0?View.GONE:View.VISIBLE);
        ImageView viewModeIcons =  view.findViewById(R.id.mode);
        viewModeIcons.setImageResource(viewModeIconRes[BarLayoutHelper.viewMode]);
        viewModeIcons.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeViewMode();
            }
        });

        // Passes the shared view mode to BaseMultiSortableFragment before the pager and its pages
        // are set up.
        applyViewMode();

        sortIcon = (ImageView) view.findViewById(R.id.sort);
        sortIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup opens only when the current page is a MultiFieldSortableTitleFragment
                // that has built a sortPopup. Otherwise the tap does nothing.
                if (childFM instanceof MultiFieldSortableTitleFragment) {
                    MultiFieldSortableTitleFragment mfs = (MultiFieldSortableTitleFragment) childFM;
                    if (mfs.sortPopup != null) {
                        mfs.sortPopup.show();
                    }
                }
            }
        });

        AppUtils.reSizeView(backIcon, AuxiliaryUtil.titleIconSize, AuxiliaryUtil.titleIconSize);
        AppUtils.reSizeView(refreshIcon, AuxiliaryUtil.titleIconSize, AuxiliaryUtil.titleIconSize);
        AppUtils.reSizeView(sortIcon, AuxiliaryUtil.titleIconSize, AuxiliaryUtil.titleIconSize);
        AppUtils.reSizeView(viewModeIcons, AuxiliaryUtil.titleIconSize, AuxiliaryUtil.titleIconSize);
        timeLayout = (LinearLayout) view.findViewById(R.id.time_ll);
        timeText = (TransTextView) view.findViewById(R.id.time);
        ashareHintLayout = (LinearLayout) view.findViewById(R.id.ashare_hint);
        ashareSzHintLayout = (LinearLayout) view.findViewById(R.id.ashare_sz_hint);
        ashareHintText = (TransTextView) view.findViewById(R.id.ashare_hint_tv);
        remarkText = (TransTextView) view.findViewById(R.id.talrotia_remark);
        // Layouts that contain the remark view show it in place of the time text. updateTimeRemark
        // makes the time text visible again later.
        if (remarkText != null) {
            timeText.setVisibility(View.GONE);
            remarkText.setVisibility(View.VISIBLE);
        }
        timeLayout.setVisibility(View.VISIBLE);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
        refreshIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The page's request gets true only when SettingLibHelper.updateType is 1.
                childFM.performRequest(SettingLibHelper.updateType == 1);
            }
        });
        titleText = (TransTextView) view.findViewById(R.id.title);


        codes.clear();
        // indexPosition works as a one-shot hand-off and is reset to -1 after use, so a later
        // rebuild without a new hand-off shows only the default symbol. For example, indexCodes
        // [A, B, C] with indexPosition 2 open on C.
        if (BarLayoutHelper.indexPosition != -1) {
            codes.addAll(BarLayoutHelper.indexCodes);
            currentPosition = BarLayoutHelper.indexPosition;
            BarLayoutHelper.indexPosition = -1;
        } else {
            codes.add(AppUiHelper.defaultSymbolS);
            currentPosition = 0;
        }
        // A bundle saved on a theme change wins over both sources above, and it replaces the list
        // object itself.
        if (pendingState != null) {
            currentPosition = pendingState.getInt("POSITION");
            codes = pendingState.getStringArrayList("CODES");
            pendingState = null;
        }

        viewPager = view.findViewById(R.id.view_pager);
        pagerAdapter = new IndexPagerAdapter(getChildFragmentManager());
        // Position 0 is the pager's starting item, so setCurrentItem(0) below does not move the
        // pager and it is set up here directly. For other positions the move made by
        // setCurrentItem goes through onPageSelected, which calls updateCurrentPage.
        if (currentPosition == 0) {
            updateCurrentPage();
        }
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                currentPosition = i;
                updateCurrentPage();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        viewPager.setCurrentItem(currentPosition);
    }

    @Override
    public void _refresh(List<RefreshItem> symbols) {
        // Empty lists are dropped. Non-empty ones go to the current page only.
        if (symbols.size() == 0)
            return;

        if (childFM != null) {
            childFM._refresh(symbols);
        }
    }

    /**
     * change the view mode of quote list
     */
    public void changeViewMode(){
        // Only MarketIndexFragment pages switch mode. The icon image set in initViews is not
        // changed here.
        if(childFM instanceof MarketIndexFragment) {
            ((MarketIndexFragment)childFM).changeViewMode();
        }
    }

    @Override
    public void _refreshUI(Message msg) {

    }

    @Override
    public void configChangeByThemeSavaData() {
        // The cast holds because codes is always an ArrayList, either built in the field
        // initializer or taken from the bundle.
        pendingState = new Bundle();
        pendingState.putInt("POSITION", currentPosition);
        pendingState.putStringArrayList("CODES",(ArrayList<String>) codes);
    }


    public void updateTimeRemark(Object time, boolean isAShare) {
        // time must be a String[], or the cast throws.
        String[] infor = (String[]) time;
        timeLayout.setVisibility(View.VISIBLE);
        timeText.setVisibility(View.VISIBLE);
        // For "HSIS" codes both A-share hints are hidden. The prefix is the stock or the realtime
        // label, depending on isAShare, and the time is read for "HK".
        if(currentCode.startsWith("HSIS")){
            ashareHintLayout.setVisibility(View.GONE);
            ashareSzHintLayout.setVisibility(View.GONE);
            String name = AppUtils.getString(isAShare ? R.string.com_talrotia_market_indexquote_stock : R.string.com_talrotia_tip_realtime);
            timeText.setText(name + QuoteHelper.getAllRefreshTime(infor,"HK"));

        }else {
            // For other codes the general hint follows isAShare. Codes starting with "SZ" also
            // show the SZ hint when isAShare holds, and get the SZ remark and "SZ" time. All
            // others get the SH remark and "SH" time. For example, an "SZ" code with isAShare true
            // shows both hints.
            ashareHintLayout.setVisibility(isAShare ? View.VISIBLE : View.GONE);
            String name= AppUtils.getString(R.string.com_talrotia_market_indexquote_index15);
            boolean isSZ = currentCode.startsWith("SZ");
            if(isSZ){
                ashareSzHintLayout.setVisibility(isAShare?View.VISIBLE: View.GONE);
                ashareHintText.setText(AppUtils.getString(R.string.com_talrotia_ashare_connect_remark_ec_sz));
            }else {
                ashareSzHintLayout.setVisibility(View.GONE);
                ashareHintText.setText(AppUtils.getString(R.string.com_talrotia_ashare_connect_remark_ec_sh));
            }
            timeText.setText(name + QuoteHelper.getAllRefreshTime(infor,isSZ?"SZ":"SH"));


        }
    }

    /**
     * Reads only entries 2 and 3 but requires at least 6 entries. checkLan(TC) selects entry 2,
     * otherwise entry 3. A null or shorter array leaves the time text unchanged. Hint layouts are
     * hidden for "HSIS" codes and left as they were for all others.
     */
    public void updateTimeRemarkCentaline(Object time) {
        String[] infor = (String[]) time;
        timeLayout.setVisibility(View.VISIBLE);
        timeText.setVisibility(View.VISIBLE);
        if(currentCode.startsWith("HSIS")){
            ashareHintLayout.setVisibility(View.GONE);
            ashareSzHintLayout.setVisibility(View.GONE);
        }
        if (infor != null && infor.length > 5) {
            if(SettingLibHelper.checkLan(SettingLibHelper.TC)){
                    timeText.setText(infor[2]);
            }else{
                    timeText.setText(infor[3]);
            }
        }
    }

    public void setHasConstituents(boolean hasConstituents) {
        // The sort icon appears only for indexes with constituents, which is when the sort popup
        // has rows to sort.
        sortIcon.setVisibility(hasConstituents ? View.VISIBLE : View.GONE);
    }

    public void setRefreshIconStasu(boolean isVisible) {
        refreshIcon.setVisibility(isVisible?View.VISIBLE: View.GONE);
    }

    /**
     * Pages are cached by position % 4, so at most four MarketIndexFragment instances exist.
     * Positions 0 and 4, for example, share the same instance, which takes the code of the
     * position it is handed out for. Positions past the end of codes yield null.
     */
    class IndexPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {
        private SparseArray<Fragment> fragments = new SparseArray<>();
        public IndexPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (codes.size() > position) {
                int type = position % 4;
                if (fragments.get(type) == null) {
                    fragments.put(type,new MarketIndexFragment());
                }
                ((MarketIndexFragment) fragments.get(type)).pageCode = codes.get(position);
                return fragments.get(type);
            }
            return null;
        }


        @Override
        public int getCount() {
            return codes.size();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // view has to be assigned before initViews, which looks every control up in it.
        view = inflater.inflate(R.layout.com_talrotia_a_index_base,null,false);
        initViews();
        return view;
    }
}
