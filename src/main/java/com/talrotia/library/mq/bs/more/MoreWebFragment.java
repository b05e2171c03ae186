/*
 * Shows one web page in a MyWebView, chosen by the integer "type" argument that newInstance
 * stores. onViewCreated sets up the WebView and its client, then calls _refreshUI, which posts a
 * task that turns the type into a URL through getUrl and loads it; an empty URL loads nothing. The
 * WebViewClient keeps ordinary http(s) pages in the WebView and sends mailto, tel, app-scheme,
 * "external" and other links to activities or custom tabs. Pause, resume and destroy are forwarded
 * to the WebView, and back presses walk the WebView history first. A photo picker from the host
 * activity is stored and handed to the WebView whenever both exist.
 */
package com.talrotia.library.mq.bs.more;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.UrlQuerySanitizer;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabsIntent;

import com.talrotia.centaline.android.R;
import com.talrotia.centaline.vioo.AdvertisementHelper;
import com.talrotia.centaline.vioo.ViooWebpageUrlConstants;
import com.talrotia.library.android.util.AePushUtil;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.components.MyWebView;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;
import com.talrotia.library.mq.basefragments.ThemeAwareActivity;
import com.talrotia.library.mq.bs.openacc.Common.TelsaRaAPI;

import java.util.List;

import app.telsara.WebAdActivity;

public class MoreWebFragment extends RefreshContentFragment implements ThemeAwareActivity.CameraCallback {
    /**
     * Set in onViewCreated and null before that; the lifecycle methods check it for null before
     * use.
     */
    MyWebView webView;
    private View rootView;
    /**
     * onICameraReady may run before or after the view exists, so the picker is kept here and
     * onViewCreated hands it over if it came first.
     */
    private ThemeAwareActivity.PhotoPicker photoHandler = null;
	private FrameLayout videoContainer;

	/**
	 * The message argument is ignored. The loading indicator is shown here and hidden again in
	 * onPageFinished. URL lookup and loadUrl run later, inside a Runnable posted to rootView.
	 */
	@Override
	public void _refreshUI(Message paramMessage) {
		if (rootView != null) {
			if (isShowLoading()) {
				setLoadingVisibility(true);
			}

			rootView.post(new Runnable() {
				@Override
				public void run() {
					if (rootView != null) {
						String url = getUrl(getType());

						if (TextUtils.isEmpty(url)) return;

						if (webView != null) {
							Log.w("MoreChildFM", "URL Load : " + url);
							webView.loadUrl(url);
						}
					}
				}
			});
		}
	}

	/**
	 * Returns "" for any type not listed and for login-gated types when MainHelper.isLoginOn() is
	 * false; _refreshUI then loads nothing. For example, type 0, the default when "type" is
	 * missing, gives "".
	 */
	protected String getUrl(int position) {
        String resultUrl = "";
        switch (position) {
            case 1016:
                resultUrl = "http://www.ppshk.com/";
                break;
            case 1021:
                resultUrl = AppUtils.getString(R.string.warrant_education);
                break;
            case 5001:
                // The push redirect URL is read first and the AePushUtil flags are cleared right
                // after, on every resolution of type 5001, repeated refreshes included.
                resultUrl = AePushUtil.getAePushRedirectUrl();
                AePushUtil.clearFlags();
                break;
            case 100262:
                resultUrl = AdvertisementHelper.getContentPageUrl(ViooWebpageUrlConstants.ContentPage.ADD_ACCOUNT);
                break;
            case 10135:
                // Most remaining cases follow this shape: a content-page URL from
                // AdvertisementHelper only while logged in, "" otherwise.
                if(MainHelper.isLoginOn()){
                    resultUrl = AdvertisementHelper.getContentPageUrl(ViooWebpageUrlConstants.ContentPage.FUNDAPP);
                }
                break;
            case 10137:
                if(MainHelper.isLoginOn()){
                    resultUrl = AdvertisementHelper.getContentPageUrl(ViooWebpageUrlConstants.ContentPage.TECHNICAL_ANALYSIS);
                }
                break;
            case 10136:
                if(MainHelper.isLoginOn()){
                    resultUrl = AdvertisementHelper.getContentPageUrl(ViooWebpageUrlConstants.ContentPage.INFO_UPDATE);
                }
                break;

            case 100252:
                if(MainHelper.isLoginOn()){
                    resultUrl = AdvertisementHelper.getContentPageUrl(ViooWebpageUrlConstants.ContentPage.FEES);
                }
                break;
            case 100251:
                if(MainHelper.isLoginOn()){
                    resultUrl = AdvertisementHelper.getContentPageUrl(ViooWebpageUrlConstants.ContentPage.MY_FEES);
                }
                break;
            case 100253:
                if(MainHelper.isLoginOn()){
                    resultUrl = AdvertisementHelper.getContentPageUrl(ViooWebpageUrlConstants.ContentPage.STATEMENT);
                }
                break;
            case 100261:
                // No page is loaded for this type.
                MainHelper.isLoginOn();
                break;
            case 100851:
                if (MainHelper.isLoginOn()) {
                    resultUrl = AdvertisementHelper.getContentPageUrl(ViooWebpageUrlConstants.ContentPage.STOCK_DEPOSIT);
                }
                break;
            case 100852:
                if (MainHelper.isLoginOn()) {
                    resultUrl = AdvertisementHelper.getContentPageUrl(ViooWebpageUrlConstants.ContentPage.STOCK_WITHDRAW);
                }
                break;
            case 100691:
                if(MainHelper.isLoginOn()){
                    resultUrl = AdvertisementHelper.getContentPageUrl(ViooWebpageUrlConstants.ContentPage.DEPOSIT_FORM);
                }
                break;
            case 100694:
                if(MainHelper.isLoginOn()){
                    resultUrl = AdvertisementHelper.getContentPageUrl(ViooWebpageUrlConstants.ContentPage.WITHDRAW_FORM);
                }
                break;
            case 100692:
                if(MainHelper.isLoginOn()){
                    resultUrl = AdvertisementHelper.getContentPageUrl(ViooWebpageUrlConstants.ContentPage.INTER_ACCOUNT_EXCHANGE_FORM);
                }
                break;
            case 100693:
                if(MainHelper.isLoginOn()){
                    resultUrl = AdvertisementHelper.getContentPageUrl(ViooWebpageUrlConstants.ContentPage.CURRENCY_EXCHANGES_FORM);
                }
                break;
            case 21001:
                if (MainHelper.isLoginOn()) {
                    // The base URL and the token parameter string are joined directly; no
                    // separator is added here.
                    resultUrl = TelsaRaAPI.apiEddaUrl + TelsaRaAPI.getTokenParamsToBSServer();
                }
                break;
            case 21002:
                if (MainHelper.isLoginOn()) {
                    resultUrl = TelsaRaAPI.apiEddiUrl + TelsaRaAPI.getTokenParamsToBSServer();
                }
                break;
        }

        return resultUrl;
    }

	@Override
	public boolean onBackPressed() {
		// Returns true, consuming the back press, while the WebView has history; otherwise the
		// base fragment decides.
		if (webView != null && webView.canGoBack()) {
        	webView.goBack();
        	return true;
        }else{
        	return super.onBackPressed();
        }
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflating with a null parent means the container's layout params are not applied to the
		// root. rootView is kept for _refreshUI.
		return createView(rootView = inflater.inflate(R.layout.com_talrotia_more_framing, null));
	}


	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// super.onDestroyView runs first, then the WebView is destroyed; the webView field keeps
		// its reference.
		if (webView != null) webView.destroy();
	}

    @Override
    public void onICameraReady(ThemeAwareActivity.PhotoPicker p) {
        photoHandler = p;

        if (webView != null) webView.setiPhotoHandler(photoHandler);
    }

	/**
	 * No request is sent here; page loading goes through _refreshUI.
	 */
	@Override
	public void performRequest(boolean hasshowed) {
	}

	@Override
	public void sendRequest(boolean hasShowed) {
	}

	@Override
	public void onPause() {
		super.onPause();
		if (webView != null)
			webView.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (webView != null) {
			webView.onResume();
		}

		// reloadOnResume is a static flag. It reloads the current URL once and is reset right
		// away, so only the first of these fragments resumed after it was set reloads.
		if (webView != null && AppUiHelper.reloadOnResume) {
			webView.loadUrl(webView.getUrl());
			AppUiHelper.reloadOnResume = false;
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The cast needs the layout's mywebview element to be a MyWebView.
		webView = (MyWebView) view.findViewById(R.id.mywebview);
		// Transparent, so the fragment background shows through the page.
		webView.setBackgroundColor(Color.TRANSPARENT);

        // Covers a picker that arrived through onICameraReady before this view was created.
        if (photoHandler != null)
            webView.setiPhotoHandler(photoHandler);

		videoContainer = (FrameLayout) view.findViewById(R.id.videoContainer);

		// This returns false only for ordinary http(s) links, so the WebView loads those itself.
		// Every other link is handed to another app or handled here. Branch order matters:
		// mailto and tel come first, the "external" query parameter wins over the "pdf" match, and
		// the non-http test comes before the Play Store test.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView v, String url) {
				// getValue returns null when the query has no "external" parameter, so
				// externalOpen is non-null only when that parameter is present.
				UrlQuerySanitizer sanitizedQuery = new UrlQuerySanitizer(url);
				String externalOpen = null;
				if (sanitizedQuery.getValue("external") != null)
					externalOpen = sanitizedQuery.getValue("external");

				// mailto links use ACTION_SENDTO; if no app handles them a toast is shown, and the
				// link is consumed either way.
				if (url.startsWith("mailto:")) {
					Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
							Uri.parse(url));
					try {
						AuxiliaryUtil.getCurActivity().startActivity(emailIntent);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(AuxiliaryUtil.getCurActivity(), AuxiliaryUtil.getString(R.string.no_related_app_msg), Toast.LENGTH_LONG).show();
					}
				} else if (url.startsWith("tel:")) {
					Intent dialIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					try {
						AuxiliaryUtil.getCurActivity().startActivity(dialIntent);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(AuxiliaryUtil.getCurActivity(), AuxiliaryUtil.getString(R.string.no_related_app_msg), Toast.LENGTH_LONG).show();
					}
                } else if (url.contains("ExampleBroker_Portal/ExampleBroker_asp/Admin/Home/doc.asp")) {
                    Intent docIntent = new Intent();
                    docIntent.setAction(Intent.ACTION_VIEW);
                    docIntent.setData(Uri.parse(url));
                    AuxiliaryUtil.getCurActivity().startActivity(docIntent);
                } else if (!TextUtils.isEmpty(url) && url.regionMatches(true, 0, "ExampleAppCN://", 0, "ExampleAppCN://".length())) {
                    try {
                        if (url.contains("landing")) {
                            TelsaRaAPI.LandingHandle(getContext(), sanitizedQuery);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (externalOpen != null){
					// external=false (any case) opens the app's WebAdActivity with request code
					// 8900; any other value, e.g. "true" or "1", opens a custom tab.
					if ("false".equalsIgnoreCase(externalOpen)) {
						Intent intent = new Intent(AuxiliaryUtil.getCurActivity(), WebAdActivity.class);
						intent.putExtra("url", url);
						AuxiliaryUtil.getCurActivity().startActivityForResult(intent, 8900);
					} else {
                        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
						customTabsIntent.launchUrl(AuxiliaryUtil.getCurActivity(), Uri.parse(url));
					}
				} else if (url.contains("pdf")) {
                    CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
					customTabsIntent.launchUrl(AuxiliaryUtil.getCurActivity(), Uri.parse(url));
				} else if (!url.toLowerCase().startsWith("http")){
                    Intent waIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    PackageManager packageManager = AuxiliaryUtil.getCurActivity().getPackageManager();
                    List<ResolveInfo> list = packageManager.queryIntentActivities(waIntent, 0);
                    boolean isIntentSafe = list.size() > 0;
                    if (isIntentSafe) {
                        startActivity(waIntent);
                    } else {
                        Toast.makeText(AuxiliaryUtil.getCurActivity(), AuxiliaryUtil.getString(R.string.no_related_app_msg), Toast.LENGTH_LONG).show();
                    }
                } else if (url.toLowerCase().startsWith("https://play.google.com/store/apps/details")) {
					Intent appstoreIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(appstoreIntent);
				} else {
					// false lets the WebView load the link itself.
					return false;
				}
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Hides the indicator only when loading was turned on by newInstance.
				if (isShowLoading()) {
					setLoadingVisibility(false);
				}
			}
		});

		WebSettings webSettings = webView.getSettings();
		webSettings.setBlockNetworkImage(false);
        // Wide viewport together with overview mode lays the page out at its own width and fits it
        // on screen.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setDomStorageEnabled(true);
        // Built-in zoom with hidden controls leaves pinch zoom without on-screen buttons.
        webSettings.setBuiltInZoomControls(true);
		webSettings.setDisplayZoomControls(false);
		webSettings.setJavaScriptEnabled(true);
		webView.canGoBack();
		// Compatibility mode lets an https page load some http resources instead of blocking all
		// of them.
		webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		// Runs after the client and settings are set, so the first load already uses them.
		_refreshUI(null);
		Activity curActivity = AuxiliaryUtil.getCurActivity();
		if (null != curActivity && curActivity.getWindow() != null) {
			// With adjust-resize the window shrinks when the soft keyboard opens, so page inputs
			// are not covered. This applies to whatever activity is current.
			curActivity.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}
	}

	/**
	 * Defaults to showing the loading indicator.
	 */
	public static MoreWebFragment newInstance(int typenum){
		return newInstance(typenum, true);
	}

	public static MoreWebFragment newInstance(int typenum, boolean showLoading) {
		MoreWebFragment newsChild = new MoreWebFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("type", typenum);
		bundle.putBoolean("isShowLoading",showLoading);
		newsChild.setArguments(bundle);
		return newsChild;
	}

    /**
     * Returns "big5" unless SettingLibHelper.checkLan(SettingLibHelper.SC) holds, in which case it returns "gb".
     */
    protected static String getLang(){
        String lang = "big5";
        if(SettingLibHelper.checkLan(SettingLibHelper.SC)){
            lang = "gb";
        }
        return lang;
    }

	protected int getType() {
		// Needs arguments set by newInstance; without them getArguments() returns null. A missing
		// "type" key reads as 0.
		return getArguments().getInt("type");
	}

	protected boolean isShowLoading(){
		return getArguments().getBoolean("isShowLoading");
	}


    @Override
    public void onPhotoResult(int requestCode, Bitmap bitmap) {

    }
}
