/*
 * Drives a three-page IPO subscription flow inside one ViewFlipper: page 0 lists enquiry results,
 * page 1 shows a disclaimer that must be accepted, and page 2 holds the subscription form run by
 * EipoSubscriptionController. Gateway requests carry the sessionId taken from TradeLoginManager,
 * and each callback clears the loading indicator in onResponseBeforeHandling before its success or
 * error branch runs. Enquiry results travel through a LiveData in EipoViewModel, and its observer
 * fills the list adapter. Fetching IPO details moves to page 1, the disclaimer's confirm button
 * moves to page 2, and a successful subscription returns to page 0, which fetches the list again.
 */
package com.talrotia.library.mq.eipo;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;

import tradeparams.IpoDetailsParams;
import tradeparams.IpoEnquiryParams;
import tradeparams.SubscribeIpoParams;
import app.trade.request.GatewayRequest;
import app.trade.request.IpoDetailsRequest;
import app.trade.request.IpoEnquiryRequest;
import tradeapi.SubscribeIpoRequest;

import account.LoginPrefs;

import com.talrotia.android.iq.trade.api.response.IpoDetailsResponse;
import com.talrotia.android.iq.trade.api.response.IpoEnquiryResponse;
import com.talrotia.android.iq.trade.api.response.SubscribeIpoResponse;
import com.talrotia.android.iq.util.TradeLoginManager;
import com.talrotia.centaline.android.R;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.TradeMsgDialog;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;
import com.android.volley.VolleyError;
import com.talrotia.mq.setting.SettingHelper;

import executor.ThreadExecutors;

/**
 * Works out which request to send from the displayed ViewFlipper child, so showPage and
 * onBackPressed are the only places that change which page a refresh or timer refetches.
 */
public class EipoSubscriptionFragment extends RefreshContentFragment {
//    Data
    private EipoViewModel viewModel;

//    Holders
    private SubscriptionHolder subscriptionHolder;
    private DisclaimerHolder disclaimerHolder;
    private ContentHolder contentHolder;

    /**
     * Root view returned from onCreateView; its displayed child index (0, 1 or 2) is the page
     * state the rest of the class branches on.
     */
    private ViewFlipper viewFlipper;

    /**
     * Fetches the IPO list for page 0; the result is not applied directly but posted to
     * viewModel.enquiryResult, whose observer updates the adapter.
     */
    private void requestEnquiry() {
        setLoadingVisibility(true);
        IpoEnquiryRequest.getInstance().request(
                new GatewayRequest.GatewayCallback<IpoEnquiryResponse>() {
                    @Override
                    public void onSuccess(IpoEnquiryResponse response) {
                        // Hops to the main thread before posting, and every failure branch below
                        // also uses the main thread because it touches views.
                        ThreadExecutors.onMainThread().execute(() -> postEnquiryResult(response));
                    }

                    @Override
                    public void onError(IpoEnquiryResponse response, String errorMessage) {
                        ThreadExecutors.onMainThread().execute(() -> showEmptyViewOnError());
                    }

                    @Override
                    public void onBadServerResponse() {
                        ThreadExecutors.onMainThread().execute(() -> showEmptyView());
                    }

                    @Override
                    public void onErrorResponse(VolleyError e) {
                        ThreadExecutors.onMainThread().execute(() -> showEmptyViewOnErrorResponse());
                    }

                    @Override
                    public boolean onResponseBeforeHandling(IpoEnquiryResponse response) {
                        // Runs before the success and error branches, so the spinner is hidden and
                        // a pull-to-refresh started by onSubscriptionRefresh is finished whatever
                        // the outcome.
                        setLoadingVisibility(false);
                        if (isRefreshing) {
                            isRefreshing = false;
                            subscriptionHolder.refreshLayout.refreshFinish(0);
                        }
                        return super.onResponseBeforeHandling(response);
                    }

                    private void postEnquiryResult(IpoEnquiryResponse response) {
                        viewModel.enquiryResult.postValue(response);
                    }

                    private void showEmptyViewOnError() {
                        subscriptionHolder.noDataView.setVisibility(View.VISIBLE);
                    }

                    private void showEmptyView() {
                        subscriptionHolder.noDataView.setVisibility(View.VISIBLE);
                    }

                    private void showEmptyViewOnErrorResponse() {
                        subscriptionHolder.noDataView.setVisibility(View.VISIBLE);
                    }
                },
                new IpoEnquiryParams(TradeLoginManager.getValue("sessionId"), "", "")
        );
    }

    /**
     * Callback target given to the controller in initContent; the controller collects the form
     * values and passes them here as strings.
     */
    private void subscribeIpo(String ipoId, String exchange, String stockCode, String qty, String subscribeAmt, String ctrMargin, String marginRatio){
        setLoadingVisibility(true);
        SubscribeIpoRequest.getInstance().request(new GatewayRequest.GatewayCallback<SubscribeIpoResponse>() {
            @Override
            public void onSuccess(SubscribeIpoResponse response) {
                // Success shows a confirm-only dialog, and confirming it returns to page 0, which
                // also calls requestEnquiry again.
                TradeMsgDialog dialog = new TradeMsgDialog(TradeMsgDialog.NOLY_CONFIRM_BTN);
                dialog.setTitle(AuxiliaryUtil.getString(R.string.eipoalert_title_subsuccess));
                dialog.showMsg(AuxiliaryUtil.getString(R.string.eipoalert_message_success));
                dialog.setConfirmListener(this::returnToFirstPage);
            }
            @Override
            public void onError(SubscribeIpoResponse response, String errorMessage) {
                showErrorDialog(errorMessage);
            }

            @Override
            public void onBadServerResponse() {
                showErrorDialog(AuxiliaryUtil.getString(R.string.RTN00002));
            }

            @Override
            public void onErrorResponse(VolleyError e) {
                showErrorDialog(AuxiliaryUtil.getString(R.string.RTN00002));
            }

            @Override
            public boolean onResponseBeforeHandling(SubscribeIpoResponse response) {
                setLoadingVisibility(false);
                return super.onResponseBeforeHandling(response);
            }

            private void returnToFirstPage() {
                showPage(0);
            }
        }, new SubscribeIpoParams(TradeLoginManager.getValue("sessionId"), ipoId, exchange, stockCode, LoginPrefs.getAccountIdCentaline(), qty, subscribeAmt, ctrMargin, marginRatio, ""));
    }

    @Override
    public void sendRequest(boolean isTimer) {
        // Page 0 refetches the list and page 2 refetches charge details; page 1 (the disclaimer)
        // has nothing to load, so the spinner is just cleared.
        if(viewFlipper.getDisplayedChild() == 0) {
            requestEnquiry();
        } else if (viewFlipper.getDisplayedChild() == 2) {
            contentHolder.controller.requestApiIpoChargesDetails();
        } else {
            setLoadingVisibility(false);
        }
    }

    @Override
    public void _refreshUI(Message msg) {

    }


    /**
     * Pull-to-refresh handler for page 2; isRefreshing is set first so handleContentLoading knows
     * to stop the refresh animation when loading ends.
     */
    private void refreshContent() {
        isRefreshing = true;
        contentHolder.controller.requestApiIpoChargesDetails();
    }

    /**
     * Passed to the controller as its loading callback. When it reports loading after a
     * pull-to-refresh, the refresh layout is closed and the flag is reset, so later calls leave
     * the layout alone.
     */
    private void handleContentLoading(boolean isLoading) {
        setLoadingVisibility(isLoading);

        if(isRefreshing) {
            isRefreshing = false;
            contentHolder.refreshLayout.refreshFinish(0);
        }
    }

    /**
     * Pull-to-refresh handler for page 0; requestEnquiry's onResponseBeforeHandling clears
     * isRefreshing and closes the layout.
     */
    private void onSubscriptionRefresh() {
        isRefreshing = true;
        requestEnquiry();
    }

    /**
     * Checks the checkbox again even though onAgreementChanged already disables the button while
     * it is unchecked.
     */
    private void onConfirmClick(View view) {
        if(disclaimerHolder.agreementCheckBox.isChecked()) {
            showPage(2);
        }
    }

    private void initViewModel() {
        // Scoped to this fragment, so the enquiryResult LiveData and its last value belong to this
        // fragment's ViewModel store.
        viewModel = ViewModelProviders.of(this).get(EipoViewModel.class);
        // Bound to the view lifecycle owner so that updates stop when the view is destroyed; it
        // must run after initViews because onEnquiryResponse reads subscriptionHolder.
        viewModel.enquiryResult.observe(getViewLifecycleOwner(), this::onEnquiryResponse);
    }

    /**
     * The empty view depends on the adapter count after setData, so an enquiry that returns no
     * rows shows the no-data text instead of an empty list.
     */
    private void onEnquiryResponse(IpoEnquiryResponse response) {
        subscriptionHolder.adapter.setData(response);
        subscriptionHolder.noDataView.setVisibility(subscriptionHolder.adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Used by the list's more-info action: the details are shown in an EipoInfoDialog first, and
     * the flow moves to the disclaimer only when that dialog is confirmed.
     */
    private void requestIpoDetails(String ipoCode) {
        setLoadingVisibility(true);
        IpoDetailsRequest.getInstance().request(
                new GatewayRequest.GatewayCallback<IpoDetailsResponse>() {
                    @Override
                    public void onSuccess(IpoDetailsResponse response) {
                        new EipoInfoDialog(
                                getContext(),
                                response,
                                () -> handleDetailsConfirmed(response)
                        ).show();
                    }

                    @Override
                    public void onError(IpoDetailsResponse response, String errorMessage) {
                        showErrorDialog(errorMessage);
                    }

                    @Override
                    public void onBadServerResponse() {
                        showErrorDialog(AuxiliaryUtil.getString(R.string.RTN00002));
                    }

                    @Override
                    public void onErrorResponse(VolleyError e) {
                        showErrorDialog(AuxiliaryUtil.getString(R.string.RTN00002));
                    }

                    @Override
                    public boolean onResponseBeforeHandling(IpoDetailsResponse response) {
                        setLoadingVisibility(false);
                        return super.onResponseBeforeHandling(response);
                    }

                    // Loads the details into the page 2 controller before moving to the
                    // disclaimer, so the form already holds this IPO's data once the user accepts.
                    private void handleDetailsConfirmed(IpoDetailsResponse response) {
                        contentHolder.controller.processIpoDetailsResponse(response);
                        showPage(1);
                    }
                },
                new IpoDetailsParams(TradeLoginManager.getValue("sessionId"), ipoCode)
        );
    }

    /**
     * Show error dialog for {@link #requestIpoDetails(String)} or {@link #subscribeIpo(String, String, String, String, String, String, String)}
     * @param message error message
     */
    private void showErrorDialog(String message) {
        // Shared by every failure branch in this class; server errors pass their own message,
        // while bad responses and network errors pass the RTN00002 string resource.
        TradeMsgDialog dialog = new TradeMsgDialog(TradeMsgDialog.NOLY_CONFIRM_BTN);
        dialog.setTitle(AuxiliaryUtil.getString(R.string.eipoalert_title_fail));

        dialog.showMsg(message);
    }


    /**
     * Switches the flipper to pages 0 and 2 with push animations and to page 1 without one; values
     * outside 0 to 2 do nothing.
     */
    private void showPage(int pageNumber) {
        switch (pageNumber) {
            case 0:
                viewFlipper.setInAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.push_up_in));
                viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.push_down_out));
                viewFlipper.setDisplayedChild(0);
                requestEnquiry();
                break;
            case 1:
                // Clears any earlier acceptance on each visit, and the checked-change listener
                // then disables the confirm button again, so the disclaimer must be ticked anew
                // for every subscription.
                disclaimerHolder.agreementCheckBox.setChecked(false);
                viewFlipper.setInAnimation(null);
                viewFlipper.setOutAnimation(null);
                viewFlipper.setDisplayedChild(1);
                break;
            case 2:
                viewFlipper.setInAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.push_up_in));
                viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.push_down_out));
                viewFlipper.setDisplayedChild(2);
                break;
        }
    }

    /**
     * Confirm is enabled and drawn in black only while the agreement is ticked; unticking disables
     * it and greys it out.
     */
    private void onAgreementChanged(CompoundButton view, boolean checked) {
        if (checked) {
            disclaimerHolder.confirmButton.setEnabled(true);
            disclaimerHolder.confirmButton.setTextColor(getResources().getColor(R.color.black));
        } else {
            disclaimerHolder.confirmButton.setEnabled(false);
            disclaimerHolder.confirmButton.setTextColor(getResources().getColor(R.color.gray));
        }
    }

    @Override
    public boolean onBackPressed() {
        // Open spinners in the form take the first back press, so closing a dropdown never leaves
        // the page.
        if (contentHolder.controller.closeSpinners()) {
            return true;
        }
        // Pages 1 and 2 go straight back to the list here, without the animations or the
        // requestEnquiry call that showPage(0) makes, so the list keeps the data it had.
        if (viewFlipper.getDisplayedChild() == 2) {
            viewFlipper.setDisplayedChild(0);
            return true;
        } else if (viewFlipper.getDisplayedChild() == 1) {
            viewFlipper.setDisplayedChild(0);
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout's root is a ViewFlipper, and its three children are the pages
        // indexed throughout the class.
        viewFlipper = (ViewFlipper) inflater.inflate(R.layout.com_talrotia_eipo_subscription, null);
        // Views and holders must exist before initViewModel registers the observer that writes
        // into them.
        initViews();
        initViewModel();
        return createView(viewFlipper);
    }

//    Init

    private void initViews() {
        initSubscriptionList();
        initDisclaimer();
        initContent();
    }

    private void initSubscriptionList() {
        subscriptionHolder = new SubscriptionHolder();

        subscriptionHolder.noDataView = viewFlipper.findViewById(R.id.no_data_eipo_tab_sub);
        subscriptionHolder.listView = viewFlipper.findViewById(R.id.sub_list_view);

        subscriptionHolder.adapter = new IpoSubscriptionAdapter();
        subscriptionHolder.adapter.setCallback(new IpoSubscriptionAdapter.Callback() {
            // Subscribe goes straight from the details response to the disclaimer page, with no
            // info dialog in between.
            @Override
            public void onSubscriptionClick(final String ipoCode,final String ipostocknameen,final String brokerreference) {
                setLoadingVisibility(true);
                IpoDetailsRequest.getInstance().request(new GatewayRequest.GatewayCallback<IpoDetailsResponse>() {
                    @Override
                    public void onSuccess(IpoDetailsResponse response) {
                        contentHolder.controller.processIpoDetailsResponse(response);
                        showPage(1);
                    }

                    @Override
                    public void onError(IpoDetailsResponse response, String errorMessage) {
                        showErrorDialog(errorMessage);
                    }

                    @Override
                    public void onBadServerResponse() {
                        showErrorDialog(AuxiliaryUtil.getString(R.string.RTN00002));
                    }

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        showErrorDialog(AuxiliaryUtil.getString(R.string.RTN00002));
                    }

                    @Override
                    public boolean onResponseBeforeHandling(IpoDetailsResponse response) {
                        setLoadingVisibility(false);
                        return super.onResponseBeforeHandling(response);
                    }
                }, new IpoDetailsParams(TradeLoginManager.getValue("sessionId"), ipoCode));
            }

            @Override
            public void onMoreInfoClick(String ipoCode,final String ipostocknameen,final String brokerreference) {
                requestIpoDetails(ipoCode);
            }

            // Scrolls the list so the tapped row comes into view.
            @Override
            public void onViewClick(int position) {
                subscriptionHolder.listView.smoothScrollToPosition(position);
            }
        });

        subscriptionHolder.listView.setAdapter(subscriptionHolder.adapter);

        subscriptionHolder.refreshLayout = viewFlipper.findViewById(R.id.sub_list_pull_to_refresh_layout);
        // The method reference keeps the refresh flag and enquiry logic in one place shared with
        // the page 0 refresh.
        subscriptionHolder.refreshLayout.setOnRefreshListener(this::onSubscriptionRefresh);
    }

    private void initDisclaimer() {
        disclaimerHolder = new DisclaimerHolder();

        disclaimerHolder.webView = viewFlipper.findViewById(R.id.eipodisclaimer_textview_content);
        disclaimerHolder.agreementCheckBox = viewFlipper.findViewById(R.id.eipodisclaimer_agreement_checkBox);
        disclaimerHolder.confirmButton = viewFlipper.findViewById(R.id.eipodisclaimer_confirm);

        disclaimerHolder.webView.setScrollbarFadingEnabled(false);
        // The disclaimer HTML comes from a string resource, with a dark-theme variant picked when
        // SettingHelper.bgColor equals SettingHelper.DARK; it is chosen once at view creation.
        disclaimerHolder.webView.loadDataWithBaseURL(null, SettingHelper.bgColor == SettingHelper.DARK ? getString(R.string.eipodisclaimer_webview_content_dark) : getString(R.string.eipodisclaimer_webview_content), "text/html", "utf-8", null);
        disclaimerHolder.agreementCheckBox.setOnCheckedChangeListener(this::onAgreementChanged);
        disclaimerHolder.confirmButton.setOnClickListener(this::onConfirmClick);
        // Starts disabled because the checkbox starts unticked and the change listener only runs
        // when the state changes.
        disclaimerHolder.confirmButton.setEnabled(false);
    }

    private void initContent() {
        contentHolder = new ContentHolder();

        // The controller gets the whole flipper to find its own page 2 views, and reports back
        // through two callbacks: loading state, and the values to submit.
        contentHolder.controller = new EipoSubscriptionController(viewFlipper, this::handleContentLoading, this::subscribeIpo);
        contentHolder.refreshLayout = viewFlipper.findViewById(R.id.eipo_subscription_content);
        contentHolder.refreshLayout.setOnRefreshListener(this::refreshContent);
    }

//    Classes

    public static class EipoViewModel extends ViewModel {
        /**
         * Filled only through postValue from the enquiry callback.
         */
        MutableLiveData<IpoEnquiryResponse> enquiryResult = new MutableLiveData<>();
    }

    /**
     * View references for page 0, the enquiry list.
     */
    private static class SubscriptionHolder {
        PullToRefreshLayout refreshLayout;
        TextView noDataView;
        ListView listView;
        IpoSubscriptionAdapter adapter;
    }

    /**
     * View references for page 1; only the checkbox state gates moving on to page 2.
     */
    private static class DisclaimerHolder {
        WebView webView;
        CheckBox agreementCheckBox;
        Button confirmButton;
    }

    /**
     * View references for page 2; the controller owns the form logic and the charge-details
     * request.
     */
    private static class ContentHolder {
        PullToRefreshLayout refreshLayout;
        EipoSubscriptionController controller;
    }
}
