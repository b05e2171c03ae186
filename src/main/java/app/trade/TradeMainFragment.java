/*
 * Builds the trade screen container. onCreateView finds the title icons and the ad web view, wires
 * listeners, sizes the icons, places a new TradeDashboardFragment in content_framelayout and
 * starts the banner ad check. Refresh, refresh-data, UI-message, loading and menu-dismiss calls
 * are forwarded to that dashboard. The banner web view stays hidden until its page loads
 * successfully. A static helper can show a centre popup ad for the trade screen.
 */
package app.trade;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.model.RefreshItem;
import app.webdialog.AdPopup;
import app.webdialog.PageLoadClient;
import app.debugoptions.DebugFlags;

import com.talrotia.centaline.android.R;
import com.talrotia.centaline.vioo.ViooWebpageUrlConstants;
import com.talrotia.centaline.vioo.AdvertisementHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.components.MyWebView;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.basefragments.BaseFragment;

import java.util.List;

public class TradeMainFragment extends BaseFragment implements View.OnClickListener{
	private ImageView notificationIcon,menuIcon;
	private MyWebView adWebView;
	TradeDashboardFragment tradeFragment;
	private void showTradeFragment(){
		// A new dashboard is created on each view creation and replaces whatever is in the frame.
		tradeFragment = new TradeDashboardFragment();
		AppUtils.switchFragment(this, R.id.content_framelayout, tradeFragment);
	}
	private void findViews(){
		refresh = (ImageView) view.findViewById(R.id.refresh);
		search = (ImageView) view.findViewById(R.id.search);
		notificationIcon = (ImageView) view.findViewById(R.id.notification);
		menuIcon = (ImageView) view.findViewById(R.id.menu_icon);
		adWebView = view.findViewById(R.id.webview_ad);
	}
	private void resizeTitleIcons(){
		AppUtils.reSizeView(refresh, AuxiliaryUtil.titleIconSize, AuxiliaryUtil.titleIconSize);
		AppUtils.reSizeView(search, AuxiliaryUtil.titleIconSize, AuxiliaryUtil.titleIconSize);
	}
	private void setListeners(){
		refresh.setOnClickListener(this);
		search.setOnClickListener(this);
		// The menu and notification icons are looked up with a null check, while refresh and
		// search are used without one.
		if(menuIcon!=null){
			setMenuClick(menuIcon);
		}
		if(notificationIcon!=null){
			setNotificationClick(notificationIcon);
		}
	}
	@Override
	public void onClick(View v) {
		int i = v.getId();
		if (i == R.id.refresh) {
			refresh();
		} else if (i == R.id.search) {
			showPopupBar(true);
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.com_talrotia_cl_trade_main, null, false);
		findViews();
		setListeners();
		resizeTitleIcons();
		showTradeFragment();
		initAdWebView();
		return view;
	}

	@Override
	public void _refresh(List<RefreshItem> refreshItems) {
		// Empty lists are not forwarded, and nothing is forwarded before the dashboard exists.
		if (refreshItems.size() != 0 && tradeFragment != null) {
			tradeFragment._refresh(refreshItems);
		}
	}

	@Override
	public void refresh() {
		if (tradeFragment != null) {
			// Passes true only when updateType equals 1.
			tradeFragment.performRequest(SettingLibHelper.updateType == 1);
		}
	}

	@Override
	public void _refreshUI(Message msg) {
		tradeFragment._refreshUI(msg);
	}

	@Override
	public void dismissAllLoading() {
		if(tradeFragment!=null){
			tradeFragment.setLoadingVisibility(false);
		}
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The listener is removed when the view is torn down and attached again in onResume.
		refresh.setOnClickListener(null);
		AuxiliaryUtil.setArgumentsNull(this);
	}
	@Override
	public void onResume() {
		super.onResume();
		refresh.setOnClickListener(this);
		refreshAd();
	}

	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String code = "";
		if (data != null) {
			code = data.getStringExtra("code");
		}
		// onChange runs only when the result intent carries a non-empty "code" extra.
		if (!StringUtil.isEmpty(code))
			onChange(code);
	}

	@Override
	public void onMenuDismiss() {
		if (tradeFragment != null) {
			tradeFragment.checkSecondaryPageJumping();
		}
	}
	@Override
	public void changeMenu(int cmd) {
		super.changeMenu(cmd);
	}
	@Override
	public void refreshBaseAndScrollTop() {
		super.refreshBaseAndScrollTop();
	}

	/**
	 * No ad in Trade dashboard
	 */
	private void refreshAd(){
		// Passing null to updateAD means no ad is shown on this screen.
		AppUtils.getMenuChangedCallback().updateAD(null);
	}
	/**
	 * Init the ad webView
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initAdWebView(){
		// The web view starts hidden. PageLoadClient shows it on success and hides it again on
		// failure.
		adWebView.setVisibility(View.GONE);
		adWebView.setBackgroundColor(Color.TRANSPARENT);
		adWebView.setScrollingEnabled(false);
		// The ad page gets JavaScript and DOM storage, which is why the lint warning is
		// suppressed.
		adWebView.getSettings().setJavaScriptEnabled(true);
		adWebView.getSettings().setDomStorageEnabled(true);
		adWebView.getSettings().setLoadWithOverviewMode(true);
		adWebView.setWebViewClient(new PageLoadClient(requireContext(), new PageLoadClient.LoadCallback() {
			@Override
			public void onSuccess() {adWebView.setVisibility(View.VISIBLE);}
			@Override
			public void onFailure(String reason) {adWebView.setVisibility(View.GONE);}
		}));
		// The helper calls back with the banner URL for the trade screen, and that URL goes to
		// loadAdContent.
		AdvertisementHelper.checkIsAdvertisementRequired(ViooWebpageUrlConstants.Query.Type.BANNER, ViooWebpageUrlConstants.Query.Screen.TRADE, url ->{
			loadAdContent(url);
		});
	}
	/**
	 * Handle the loadWebView string/url according debug flag
	 * @param content ads url
	 */
	private void loadAdContent(String content){
		// Null or empty content stops any load in progress. When debugFlagC is enabled, the
		// content is loaded through DebugFlags as page data instead of as a URL.
		if(content != null &&!content.equals("")){
			if(DebugFlags.debugFlagC.isEnabled()){
				DebugFlags.webViewLoadString(adWebView, content);
			}else{
				adWebView.loadUrl(content);
			}
		}else{
			adWebView.stopLoading();
		}
	}
	/**
	 * Init the center popout ads
	 * @param context activity reference to show popout dialog
	 */
	public static void initCenterWebViewAd(Context context){
		AdvertisementHelper.checkIsAdvertisementRequired(ViooWebpageUrlConstants.Query.Type.CENTER, ViooWebpageUrlConstants.Query.Screen.TRADE, url ->{
			showCenterAd(context, url);
		});
	}

	/**
	 * Show ads in popup center dialog
	 * @param context context used to show the ad
	 * @param url ads url
	 */
	private static void showCenterAd(Context context, String url){
		// A null URL shows no popup.
		if(url != null){
			AdPopup.showAd(context, 0, url);
		}
	}
}
