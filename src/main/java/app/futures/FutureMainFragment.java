/*
 * Hosts the futures screen: a tab bar whose tabs swap quote, watchlist, depth and record child
 * fragments into the future_content container. onCreateView inflates the layout and calls
 * initViews, which wires the title-bar buttons and then calls setupTabs. setupTabs builds three or
 * four tabs depending on the login rights and loads the first child through changeMenu. changeMenu
 * keeps the inherited childFM and indexbar fields current, and _refresh forwards incoming data to
 * both, so both must be assigned or null before data arrives.
 */
package app.futures;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import app.model.RefreshItem;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.LoginSessionManager;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.basefragments.BaseFragment;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;
import com.google.android.material.tabs.TabLayout;

import java.util.List;

public class FutureMainFragment extends BaseFragment {
    public boolean initialized = false;
    private View mainContentView, indexbarContentView;
    private TabLayout tabLayout;
    private ImageView backButton, editButton;
    public ImageView backTitleButton;
    private TransTextView[] tabTexts;
    protected TextView futureTitleView;

    // btn listener
    View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.search) {
                showPopupBar(true);
            } else if (id == R.id.refresh) {
                refresh();
            } else if (id == R.id.edit) {
                // Edit first sets a flag on whichever watchlist child is showing (either variant),
                // then sets the pending title and opens common activity 28 with the watchlist
                // title.
                RefreshContentLibFragment fragment = childFM;
                if (fragment != null && fragment instanceof FutureWatchlistFragment2)
                    ((FutureWatchlistFragment2) fragment).needsInitCodes = true;
                if (fragment != null && fragment instanceof FutureWatchlistFragment)
                    ((FutureWatchlistFragment) fragment).pendingInit = true;
                AppUiHelper.pendingTitle = AppUtils.getString(R.string.com_talrotia_future_watchlist_title);
                AppUiHelper.startCommonAct(28);
            } else if (id == R.id.back) {

                // Back closes the whole host activity, not just this fragment.
                getActivity().finish();

            }
        }
    };

    // tab indices
    private int tabIndexQuote = 0, tabIndexWatchlist = 1, tabIndexDepth = 2, tabIndexRecord = 3;

    // ============tab====================================
    String[] tabNames = null;
    /**
     * Builds four tabs when both futures SS and depth rights are held, otherwise three without
     * depth. It reads the tab background colour from the theme, falling back to black. Only the
     * tab at currentChildIndex is added as selected.
     */
    private void setupTabs() {
        if (LoginSessionManager.isFutureSsRight() && LoginSessionManager.isFutureDepthRight())
            tabNames = new String[]{AppUtils.getString(R.string.com_talrotia_future_quote_title), AppUtils.getString(R.string.com_talrotia_future_watchlist_title), AppUtils.getString(R.string.com_talrotia_future_depth_title), AppUtils.getString(R.string.com_talrotia_future_record)};
        else
            tabNames = new String[]{AppUtils.getString(R.string.com_talrotia_future_quote_title), AppUtils.getString(R.string.com_talrotia_future_watchlist_title),AppUtils.getString(R.string.com_talrotia_future_record)};
        // The TypedArray is recycled right after its single colour is read, so it cannot be used
        // later.
        TypedArray a = AppUtils.mainActivity.obtainStyledAttributes(new int[]{R.attr.com_talrotia_tab_bg});
        int back_color = a.getColor(0, Color.BLACK);
        a.recycle();
        tabTexts = new TransTextView[tabNames.length];
        for (int i = 0; i < tabNames.length; ++i) {
            TabLayout.Tab tab = tabLayout.newTab();
            tab.setCustomView(R.layout.com_talrotia_a_stock_tab_item);
            // Obtain the TextView and set its text size
            TextView textView = tab.getCustomView().findViewById(R.id.text1);
            AppUtils.setTextSize(textView, 16f);
            // Set text
            textView.setText(tabNames[i]);
            boolean selected = (i == currentChildIndex);
            tabLayout.addTab(tab, selected);
        }
        tabLayout.setBackgroundColor(back_color);
        // The listener is attached after the tabs are added, so selecting a tab while adding it
        // does not call changeMenu.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                changeMenu(tab.getPosition());
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) { }
            @Override
            public void onTabReselected(TabLayout.Tab tab) { }
        });
        // Needed because of the late listener: this call loads the first child fragment.
        changeMenu(currentChildIndex);
    }

    @Override
    public void _refresh(List<RefreshItem> arr) {
        // An empty list is ignored. A non-empty one goes to the child fragment and then to the
        // index bar, each only if it is present.
        if (arr.size() != 0) {
            if (childFM != null) childFM._refresh(arr);
            if (indexbar != null) indexbar._refresh(arr);
        }
    }

    @Override
    public void _refreshUI(Message msg) {
    }

    @Override
    public void refreshBaseAndScrollTop() {
        super.refreshBaseAndScrollTop();
    }

    @Override
    public void changeMenu(int index) {

        // Re-selecting the current index, once a child has already been shown (lastChildIndex !=
        // -1), only refreshes and scrolls that child to the top instead of building a new one.
        if(lastChildIndex!=-1&& currentChildIndex ==index){
            if (childFM!=null)
                childFM.refreshChildAndScrollTop();
            return;
        }

        // With SS rights and a non-zero updateType the refresh button is hidden. Of the branches
        // below, only the record branch shows it again.
        if (LoginSessionManager.isFutureSsRight() && SettingLibHelper.updateType != 0)
            refresh.setVisibility(View.GONE);
        // The base class receives the raw tab position, before the depth remapping below.
        super.changeMenu(index);
        // without depth rights there is no depth tab, so position 2 is the record tab
        if((!LoginSessionManager.isFutureSsRight()||
                !LoginSessionManager.isFutureDepthRight())
                &&index==2)
            index+=1;
        // Example: a user without depth rights taps position 2, index becomes 3, and a new
        // FutureRecordFragment is created. Each branch builds a fresh child instance.
        if(index == tabIndexQuote){
            editButton.setVisibility(View.GONE);
            childFM = LoginSessionManager.isFutureSsRight() ? new FutureQuoteSimpleFragment() : new FutureQuoteFragment();
        }else if(index == tabIndexWatchlist){
            editButton.setVisibility(View.VISIBLE);
            childFM = LoginSessionManager.isFutureSsRight() ? new FutureWatchlistFragment2() : new FutureWatchlistFragment();
        }else if(index == tabIndexDepth){
            editButton.setVisibility(View.GONE);
            childFM = new FutureDepthFragment();
        }else if(index == tabIndexRecord){
            editButton.setVisibility(View.GONE);
            refresh.setVisibility(View.VISIBLE);
            childFM = new FutureRecordFragment();
        }
        // Replaces whatever child is in future_content with the new childFM.
        AppUtils.switchFragment(this, R.id.future_content, childFM);
        // Every branch hides the index bar area. For any child other than
        // FutureWatchlistFragment2, indexbar is also cleared, so _refresh stops forwarding to it.
        if(childFM instanceof FutureWatchlistFragment2) {
            indexbarContentView.setVisibility(View.GONE);
        } else if(childFM instanceof FutureDepthFragment){
            indexbarContentView.setVisibility(View.GONE);
            indexbar = null;
        }else {
            indexbarContentView.setVisibility(View.GONE);
            indexbar = null;
        }
    }

    @Override
    public void dismissAllLoading() {
        // Only the child's loading indicator is cleared; the index bar is not touched.
        if (childFM != null) childFM.setLoadingVisibility(false);
    }

    /**
     * Requires the inflated view. setupTabs runs last because the changeMenu call inside it uses
     * editButton, refresh and indexbarContentView, which must already be assigned here.
     */
    protected void initViews() {
        tabLayout = view.findViewById(R.id.tab_layout);
        futureTitleView = view.findViewById(com.talrotia.centaline.android.R.id.title);
        AppUtils.setTextSize(futureTitleView, 18f);
        refresh = view.findViewById(R.id.refresh);
        backButton = view.findViewById(R.id.back);
        refresh.setOnClickListener(buttonClickListener);
        backButton.setOnClickListener(buttonClickListener);
        indexbarContentView = view.findViewById(R.id.indexbar_content);
        editButton = view.findViewById(R.id.edit);
        backTitleButton = view.findViewById(R.id.back_title);
        // Same visibility rule as the one changeMenu applies on every switch.
        refresh.setVisibility((LoginSessionManager.isFutureSsRight()&&SettingLibHelper.updateType != 0)?View.GONE:View.VISIBLE);
        AppUtils.reSizeView(editButton, AuxiliaryUtil.titleIconSize, AuxiliaryUtil.titleIconSize);
        AppUtils.reSizeView(refresh, AuxiliaryUtil.titleIconSize, AuxiliaryUtil.titleIconSize);
        AppUtils.reSizeView(backButton, AuxiliaryUtil.titleIconSize, AuxiliaryUtil.titleIconSize);
        AppUtils.reSizeView(backTitleButton, AuxiliaryUtil.titleIconSize, AuxiliaryUtil.titleIconSize);
        editButton.setOnClickListener(buttonClickListener);
        mainContentView = view.findViewById(R.id.main_content);
        setupTabs();

        // This one-shot pre-draw listener reads the title's window position, then removes itself
        // so it runs only once. Returning false cancels that single drawing pass.
        futureTitleView.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener(){
                    @Override
                    public boolean onPreDraw(){
                        int[] location = new int[2];
                        futureTitleView.getLocationInWindow(location);
                        futureTitleView.getViewTreeObserver().removeOnPreDrawListener(this);
                        return false;
                    }
                }
        );
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Publishes this instance as AppUtils.mainFragment for code elsewhere.
        AppUtils.mainFragment = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initialized = true;
        // Inflated without a parent, so the root layout parameters come from the layout file
        // alone.
        view = inflater.inflate(R.layout.com_talrotia_future_main_bmp, null);
        initViews();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Child and index bar fragments are removed through AppUtils once the view is gone; only
        // the non-null ones are removed.
        if (indexbar != null) AppUtils.removeFragment(this, indexbar);
        if (childFM != null) AppUtils.removeFragment(this, childFM);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The shared orientation listener from AppUtils stays disabled while this fragment is
        // paused.
        AppUtils.getmOrientationEventListener().disable();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Either way, initialized ends up false after every resume. onCreateView sets it to true
        // each time the view is built.
        if (initialized || AppUtils.lastChartIndex != -1) {
            initialized = false;
        }
    }




}
