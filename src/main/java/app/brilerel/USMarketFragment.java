/*
 * Builds the US market quote page as a scrolling column of collapsible sections: indices,
 * industries and four exchange rank lists, each driven by its own section object that sends and
 * removes quote requests. Tapping a header runs toggleSection, which animates the content, arrow
 * and more button, then either sends that section's request with its code or removes it once the
 * animation ends. Expand states are static (0 expanded, 1 collapsed), so they outlive the view,
 * and initViews reapplies them each time. Quote, sort and UI callbacks reach only sections whose
 * state is 0, and handler messages with what 100002 to 100005 come back to the exchange section
 * that sent that code.
 */
package app.brilerel;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talrotia.centaline.android.R;
import com.talrotia.centaline.vioo.AdvertisementHelper;
import com.talrotia.centaline.vioo.ViooWebpageUrlConstants;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.components.MyScrollView;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.mq.basefragments.BaseRefreshFragment;
import com.talrotia.library.mq.market.cnapp.ExpandCollapseAnimation;
import com.talrotia.library.storage.struct.QuoteStruct;

import java.util.HashMap;

import sort.SortResult;

/**
 *
 * US Market fragment
 *
 */
public class USMarketFragment extends BaseRefreshFragment {
    /**
     * Null until onCreateView runs initViews, which is why refreshChildAndScrollTop checks it
     * before scrolling.
     */
    private MyScrollView scrollView;
    /**
     * Each section object is created once per fragment and bound to its content layout in
     * initViews; the four rank parts differ only by the index 0 to 3 passed to initView and
     * initBtn.
     */
    UsIndexPart indexSection = new UsIndexPart();
    UsIndustryFragment industrySection = new UsIndustryFragment();
    USRankPart nasdaqSection = new USRankPart();
    USRankPart nyseSection = new USRankPart();
    USRankPart nyseMktSection = new USRankPart();
    USRankPart nyseArcaSection = new USRankPart();
    /**
     * True means a header tap is accepted; toggleSection sets it false while a 200 ms expand or
     * collapse runs and back to true in onAnimationEnd, so a second tap during the animation is
     * dropped.
     */
    private boolean animating = true;

    /**
     * Shared by every instance of this fragment, so a recreated view keeps the user's choice: NYSE
     * MKT, NYSE ARCA and NASDAQ start collapsed (1), industry and NYSE start expanded (0).
     */
    private static int nyseMktState = 1;
    private static int nyseArcaState = 1;
    private static int industryState = 0;
    private static int nyseState = 0;
    private static int nasdaqState = 1;

    private LinearLayout indexButton, industryButton, nasdaqButton, nyseButton, nyseMktButton, nyseArcaButton;
    private LinearLayout indexContent, industryContent, nasdaqContent, nyseContent, nyseMktContent, nyseArcaContent;

    private ImageView moreIndex, moreIndustry,moreNasdaq, moreNyse, moreNyseMkt, moreNyseArca;
    private ImageView arrowIndustry,arrowNasdaq, arrowNyse, arrowNyseMkt,arrowNyseArca;

    TransTextView remarkText;
    private View rootView;

    /*The More button function for US market page*/
    View.OnClickListener moreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each more button sets the pending title before opening the common activity with its
            // own code; for the four exchanges it also publishes the section's row index in
            // AppUtils.selectedRowIndex and stores it in that section.
            int id = v.getId();
            if (id == R.id.more_index) {
                AppUiHelper.pendingTitle = AppUtils.getString(R.string.com_talrotia_market_us_index);
                AppUiHelper.startCommonAct(65);
            }
            if (id == R.id.more_industry) {
                AppUiHelper.pendingTitle = AuxiliaryUtil.getString(R.string.com_talrotia_market_hk_industry);
                AppUiHelper.startCommonAct(66);
            }
            if (id == R.id.more_NASDAQ) {
                AppUiHelper.pendingTitle = AuxiliaryUtil.getString(R.string.com_talrotia_market_NASDAQ);
                AppUtils.selectedRowIndex = USRankPart.nasdaqIndex;
                nasdaqSection.setLastIndex(AppUtils.selectedRowIndex);
                AppUiHelper.startCommonAct(60);
            }
            if (id == R.id.more_NYSE) {
                AppUiHelper.pendingTitle = AuxiliaryUtil.getString(R.string.com_talrotia_market_NYSE);
                AppUtils.selectedRowIndex = USRankPart.nyseIndex;
                nyseSection.setLastIndex(AppUtils.selectedRowIndex);
                AppUiHelper.startCommonAct(61);
            }
            if (id == R.id.more_NYSE_MKT) {
                AppUiHelper.pendingTitle = AuxiliaryUtil.getString(R.string.com_talrotia_market_NYSE_MKT);
                AppUtils.selectedRowIndex = USRankPart.nyseMIndex;
                nyseMktSection.setLastIndex(AppUtils.selectedRowIndex);
                AppUiHelper.startCommonAct(62);
            }
            if (id == R.id.more_NYSE_ARCA) {
                AppUiHelper.pendingTitle = AuxiliaryUtil.getString(R.string.com_talrotia_market_NYSE_ARCA);
                AppUtils.selectedRowIndex = USRankPart.arcaIndex;
                nyseArcaSection.setLastIndex(AppUtils.selectedRowIndex);
                AppUiHelper.startCommonAct(63);
            }
        }
    };

    /*The listener for clicking the index, industry ,nanday and nyse */
   View.OnClickListener sectionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Ignores taps while an earlier section is still animating.
            if (!animating) return;
            if (v.getId() == R.id.ll_industry) {
                // The new state is read from current visibility rather than flipped: visible
                // content gives 1 (collapse), hidden gives 0 (expand), so the static field cannot
                // drift from what is on screen.
                industryState = (industryContent.getVisibility() == View.VISIBLE)? 1 : 0;
                toggleSection(industrySection, 0, industryContent, industryState, arrowIndustry, moreIndustry);
            }
            if (v.getId() == R.id.ll_NASDAQ) {
                nasdaqState = (nasdaqContent.getVisibility() == View.VISIBLE)? 1 : 0;
                // The request code passed here is the message what that _refreshUI later matches
                // to route results back to this section, for example 100002 for NASDAQ.
                toggleSection(nasdaqSection, 100002, nasdaqContent, nasdaqState, arrowNasdaq, moreNasdaq);
            }
            if (v.getId() == R.id.ll_NYSE) {
                nyseState = (nyseContent.getVisibility() == View.VISIBLE)? 1 : 0;
                toggleSection(nyseSection, 100003, nyseContent, nyseState, arrowNyse, moreNyse);
            }
            if (v.getId() == R.id.ll_NYSE_MKT) {
                nyseMktState = (nyseMktContent.getVisibility() == View.VISIBLE)? 1 : 0;
                toggleSection(nyseMktSection, 100004, nyseMktContent, nyseMktState, arrowNyseMkt, moreNyseMkt);
            }
            if (v.getId() == R.id.ll_NYSE_ARCA) {
                nyseArcaState = (nyseArcaContent.getVisibility() == View.VISIBLE) ? 1 : 0;
                toggleSection(nyseArcaSection, 100005, nyseArcaContent, nyseArcaState, arrowNyseArca, moreNyseArca);
            }
        }
    };
/**
 * expand or hide each section when we click the button.
 * An expandState of 0 expands the section and sends its request, otherwise it collapses and removes the request.
 */
    private void toggleSection(final QuoteRequestBase request, final int requestCode, final View content, final int expandState, final ImageView arrow, final ImageView more) {
        // Re-checks the gate because toggleSection can be called directly, not only from the
        // header listener.
        if (!animating) return;

        animating = false;
        // The listener is set after startAnimation, but the animation first runs on the next
        // frame, so onAnimationEnd still fires.
        final Animation animation = new ExpandCollapseAnimation(content, expandState);
        animation.setDuration(200);
        content.startAnimation(animation);

        animation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {}
            public void onAnimationRepeat(Animation animation) {}
            // The request is sent or removed only after the motion ends, so content grows before
            // rows arrive; for example, expanding NYSE sends code 100003 and makes its more button
            // clickable again.
            public void onAnimationEnd(Animation animation) {
                animating = true;
                if (expandState == 0) {
                    more.setClickable(true);
                    request.sendRequest(requestCode, mHandler, commandType, false);
                } else {
                    more.setClickable(false);
                    request.removeRequest();
                }
            }
        });

        ObjectAnimator anim1, anim2;
        // Arrow at 0 degrees and an opaque more button mark an expanded section; -90 degrees and
        // alpha 0 mark a collapsed one, matching the poses collapseSection sets instantly.
        if (expandState == 0) {
            anim1 = ObjectAnimator.ofFloat(arrow, "rotation", -90, 0).setDuration(200);
            anim2 = ObjectAnimator.ofFloat(more, "alpha", 0, 1).setDuration(200);
        } else {
            anim1 = ObjectAnimator.ofFloat(arrow, "rotation", 0, -90).setDuration(200);
            anim2 = ObjectAnimator.ofFloat(more, "alpha", 1, 0).setDuration(200);
        }
        anim1.start();
        anim2.start();
    }


    /**
     * Puts a section straight into its collapsed pose with no animation: zero-duration animators
     * snap the arrow to -90 degrees and hide the more button, and GONE removes the content from
     * layout.
     */
    private void collapseSection(ImageView arrow, ImageView more, LinearLayout content) {
        content.setVisibility(View.GONE);
        ObjectAnimator anim1 = ObjectAnimator.ofFloat(arrow, "rotation", 0, -90).setDuration(0);
        ObjectAnimator anim2 = ObjectAnimator.ofFloat(more, "alpha", 1, 0).setDuration(0);
        more.setClickable(false);
        anim1.start();
        anim2.start();
    }
/**
 * init view
 */
    private void initViews() {
        scrollView = (MyScrollView) rootView.findViewById(R.id.scrollview);
        // initPullToRefresh must run before swipe is read on the next line.
        initPullToRefresh(rootView);
        // The scroll view is told about the swipe only when pulling is allowed.
        if(swipe.getPullable()) {
            scrollView.setSwipe(swipe);
        }

        indexButton = (LinearLayout) rootView.findViewById(R.id.ll_index);
        industryButton = (LinearLayout) rootView.findViewById(R.id.ll_industry);
        nasdaqButton = (LinearLayout) rootView.findViewById(R.id.ll_NASDAQ);
        nyseButton = (LinearLayout) rootView.findViewById(R.id.ll_NYSE);
        nyseMktButton = (LinearLayout) rootView.findViewById(R.id.ll_NYSE_MKT);
        nyseArcaButton = (LinearLayout) rootView.findViewById(R.id.ll_NYSE_ARCA);

        indexContent = (LinearLayout) rootView.findViewById(R.id.layout_index);
        industryContent = (LinearLayout) rootView.findViewById(R.id.layout_industry);
        nasdaqContent = (LinearLayout) rootView.findViewById(R.id.layout_NASDAQ);
        nyseContent = (LinearLayout) rootView.findViewById(R.id.layout_NYSE);
        nyseMktContent = (LinearLayout) rootView.findViewById(R.id.layout_NYSE_MKT);
        nyseArcaContent = (LinearLayout) rootView.findViewById(R.id.layout_NYSE_ARCA);

        // Only the index section receives the handler here; the others receive it later through
        // sendRequest.
        indexSection.initView(indexContent, mHandler);
        industrySection.initView(industryContent);
        nasdaqSection.initView(nasdaqContent, 0);
        nyseSection.initView(nyseContent, 1);
        nyseMktSection.initView(nyseMktContent, 2);
        nyseArcaSection.initView(nyseArcaContent, 3);

        indexButton.setOnClickListener(sectionClickListener);
        industryButton.setOnClickListener(sectionClickListener);
        nasdaqButton.setOnClickListener(sectionClickListener);
        nyseButton.setOnClickListener(sectionClickListener);
        nyseMktButton.setOnClickListener(sectionClickListener);
        nyseArcaButton.setOnClickListener(sectionClickListener);

        moreIndex = (ImageView)rootView.findViewById(R.id.more_index);
        moreIndustry = (ImageView) rootView.findViewById(R.id.more_industry);
        moreNasdaq = (ImageView) rootView.findViewById(R.id.more_NASDAQ);
        moreNyse = (ImageView) rootView.findViewById(R.id.more_NYSE);
        moreNyseMkt = (ImageView) rootView.findViewById(R.id.more_NYSE_MKT);
        moreNyseArca = (ImageView) rootView.findViewById(R.id.more_NYSE_ARCA);

        arrowIndustry = (ImageView) rootView.findViewById(R.id.arrow_industry);
        arrowNasdaq = (ImageView) rootView.findViewById(R.id.arrow_NASDAQ);
        arrowNyse = (ImageView) rootView.findViewById(R.id.arrow_NYSE);
        arrowNyseMkt = (ImageView) rootView.findViewById(R.id.arrow_NYSE_MKT);
        arrowNyseArca = (ImageView) rootView.findViewById(R.id.arrow_NYSE_ARCA);

        AppUtils.reSizeView(moreIndex, AppUtils.paddingXLarge, 0);
        AppUtils.reSizeView(moreIndustry, AppUtils.paddingXLarge, 0);
        AppUtils.reSizeView(moreNasdaq, AppUtils.paddingXLarge, 0);
        AppUtils.reSizeView(moreNyse, AppUtils.paddingXLarge, 0);
        AppUtils.reSizeView(moreNyseMkt, AppUtils.paddingXLarge, 0);
        AppUtils.reSizeView(moreNyseArca, AppUtils.paddingXLarge, 0);

        AppUtils.reSizeView(arrowIndustry, AppUtils.paddingLarge, AppUtils.paddingLarge);
        AppUtils.reSizeView(arrowNasdaq, AppUtils.paddingLarge, AppUtils.paddingLarge);
        AppUtils.reSizeView(arrowNyse, AppUtils.paddingLarge, AppUtils.paddingLarge);
        AppUtils.reSizeView(arrowNyseMkt, AppUtils.paddingLarge, AppUtils.paddingLarge);
        AppUtils.reSizeView(arrowNyseArca, AppUtils.paddingLarge, AppUtils.paddingLarge);

        moreIndex.setOnClickListener(moreClickListener);
        moreIndustry.setOnClickListener(moreClickListener);
        moreNasdaq.setOnClickListener(moreClickListener);
        moreNyse.setOnClickListener(moreClickListener);
        moreNyseMkt.setOnClickListener(moreClickListener);
        moreNyseArca.setOnClickListener(moreClickListener);

        // Restores collapsed sections from the static state so a new view matches what the user
        // last chose; expanded ones keep their layout visibility.
        if(industryState == 1){
            collapseSection(arrowIndustry, moreIndustry, industryContent);
        }
        if(nasdaqState == 1){
            collapseSection(arrowNasdaq, moreNasdaq, nasdaqContent);
        }
        if(nyseState == 1){
            collapseSection(arrowNyse, moreNyse, nyseContent);
        }
        if(nyseMktState == 1){
            collapseSection(arrowNyseMkt, moreNyseMkt, nyseMktContent);
        }
        if(nyseArcaState == 1){
            collapseSection(arrowNyseArca, moreNyseArca, nyseArcaContent);
        }

        TransTextView usIndexTitle = (TransTextView) rootView.findViewById(R.id.us_index_title);
        remarkText = (TransTextView) rootView.findViewById(R.id.remark);
        //init US market text according to diff quotation type.
        if(ConfigurationUtils.isUSQuoteTypeDL()){
            usIndexTitle.setText(AppUtils.getString(R.string.com_talrotia_market_us_index));
            remarkText.setText(AppUtils.getString(R.string.com_talrotia_tip_dashboard_hk_stock));
        }else if(ConfigurationUtils.isUSQuoteTypeRT()){
            usIndexTitle.setText(AppUtils.getString(R.string.com_talrotia_market_us_index) +"#");
            remarkText.setText(AppUtils.getString(R.string.com_talrotia_market_tip));
        }else if(ConfigurationUtils.isUSQuoteTypeSs()){
            usIndexTitle.setText(AppUtils.getString(R.string.com_talrotia_market_us_index) +"#");
            remarkText.setText("#" + AppUtils.getString(R.string.com_talrotia_tip_dashboard_hk_stock));
        }
    }

    @Override
    public void _refreshUI(Message msg) {
        super._refreshUI(msg);
        // Codes 100002 to 100005 are the request codes each rank section was sent with, so each
        // result reaches the section that asked for it; 100001 only ends the pull-to-refresh and
        // hides loading.
        switch (msg.what) {
            case 100002:
                nasdaqSection.handleCode((String) msg.obj);
                break;
            case 100003:
                nyseSection.handleCode((String) msg.obj);
                break;
            case 100004:
                nyseMktSection.handleCode((String) msg.obj);
                break;
            case 100005:
                nyseArcaSection.handleCode((String) msg.obj);
                break;
            case 100001:
                compeleteRefresh();
                setLoadingVisibility(false);
            default: break;
        }
    }
    @Override
    public void handleQuoteStruct(QuoteStruct quoteStruct, HashMap<String, Object> handleModeMap) {
        //only expanded sections handle the update
        if(industryState == 0){
            industrySection.handleQuoteStruct(quoteStruct , handleModeMap);
        }
        if(nasdaqState == 0){
            nasdaqSection.handleQuoteStruct(quoteStruct , handleModeMap);
        }
        if(nyseState == 0){
            nyseSection.handleQuoteStruct(quoteStruct , handleModeMap);
        }
        if(nyseMktState == 0){
            nyseMktSection.handleQuoteStruct(quoteStruct , handleModeMap);
        }
        if(nyseArcaState == 0){
            nyseArcaSection.handleQuoteStruct(quoteStruct , handleModeMap);
        }
        // Collects the dirty flags of every section, collapsed ones included, into the refresh
        // flag, which is true when any one of them is set.
        isNeedRefresh = indexSection.needRefresh || industrySection.upDirty || industrySection.downDirty
                || nasdaqSection.needRefresh || nyseSection.needRefresh || nyseMktSection.needRefresh || nyseArcaSection.needRefresh;

    }

    @Override
    public void handleSortStruct(SortResult sortResult, HashMap<String, Object> handleModeMap) {
        // Sort results are matched by sequence number to the request that produced them; the
        // industry section keeps separate up and down request ids and passes true for the up list,
        // false for the down list.
        if (industrySection.upSortRequestId == sortResult.getSeqNo())
            industrySection.sendLeadingIndustry(true, sortResult.getList());
        if (industrySection.downSortRequestId == sortResult.getSeqNo())
            industrySection.sendLeadingIndustry(false, sortResult.getList());
        if (nasdaqSection.requestId == sortResult.getSeqNo())
            nasdaqSection.handleSortStruct(sortResult, handleModeMap);
        if (nyseSection.requestId == sortResult.getSeqNo())
            nyseSection.handleSortStruct(sortResult, handleModeMap);
        if (nyseMktSection.requestId == sortResult.getSeqNo())
            nyseMktSection.handleSortStruct(sortResult, handleModeMap);
        if (nyseArcaSection.requestId == sortResult.getSeqNo())
            nyseArcaSection.handleSortStruct(sortResult, handleModeMap);
    }
    @Override
    public void handleUI(HashMap<String, Object> handleModeMap) {
        // Hides loading and ends the pull-to-refresh before redrawing, then redraws only expanded
        // sections.
        setLoadingVisibility(false);
        compeleteRefresh();
        if(industryState == 0){
            industrySection.handleUI(handleModeMap);
        }
        if(nasdaqState == 0){
            nasdaqSection.refreshAdapter();
        }
        if(nyseState == 0){
            nyseSection.refreshAdapter();
        }
        if(nyseMktState == 0){
            nyseMktSection.refreshAdapter();
        }
        if(nyseArcaState == 0){
            nyseArcaSection.refreshAdapter();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent; createView receives the root after initViews has wired every
        // section.
        rootView = inflater.inflate(R.layout.com_talrotia_market_us_layout, null);
        initViews();
        return createView(rootView);
    }

    @Override
    public void onResume() {
        // Each rank section's buttons are set up with its index 0 to 3, the same index passed to
        // its initView, before the base onResume runs.
        nasdaqSection.initBtn(0);
        nyseSection.initBtn(1);
        nyseMktSection.initBtn(2);
        nyseArcaSection.initBtn(3);
        super.onResume();
    }

    @Override
    public boolean refreshChildAndScrollTop() {
        if (scrollView != null)
            scrollView.scrollTo(0, 0);
        // The base class decides the returned value; this override only scrolls to the top first.
        return super.refreshChildAndScrollTop();
    }

    @Override
    public void removeRequest() {
        // Section requests are removed here only when the US quote type is Ss; in other modes they
        // stay in place.
        if(ConfigurationUtils.isUSQuoteTypeSs()){
            industrySection.removeRequest();
            nasdaqSection.removeRequest();
            nyseSection.removeRequest();
            nyseMktSection.removeRequest();
            nyseArcaSection.removeRequest();
        }
    }

    @Override
    public void sendRequest(boolean showLoading) {
        // Only sections whose state is 0 send requests; industry uses code 0, and the rank
        // sections use the codes that _refreshUI routes back.
        if(industryState == 0){
            industrySection.sendRequest(0, mHandler, commandType, showLoading);
        }
        if(nyseState == 0){
            nyseSection.sendRequest(100003, mHandler, commandType, showLoading);
        }
        if(nyseMktState == 0){
            nyseMktSection.sendRequest(100004, mHandler, commandType, showLoading);
        }
        if(nyseArcaState == 0){
            nyseArcaSection.sendRequest(100005, mHandler, commandType, showLoading);
        }
        if(nasdaqState == 0){
            nasdaqSection.sendRequest(100002, mHandler, commandType, showLoading);
        }
        // Refresh and loading indicators are cleared right after the requests are sent, without
        // waiting for replies.
        compeleteRefresh();
        setLoadingVisibility(false);
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // When the page becomes visible, the refresh control is shown in every quote mode
            // except Ss, and the banner advertisement check runs for the quotes screen.
            setRefreshVisibility(!ConfigurationUtils.isUSQuoteTypeSs());
            AdvertisementHelper.checkIsAdvertisementRequired(ViooWebpageUrlConstants.Query.Type.BANNER, ViooWebpageUrlConstants.Query.Screen.QUOTES, AppUtils.getMenuChangedCallback()::updateAD);
        }
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
