/*
 * Shows a page from the short-sell URL string resource in a WebView inside a refreshable fragment.
 * sendRequest posts the load to mHandler, links open in the same view, a finished page hides the
 * loading indicator, and onResume and onPause are forwarded to the WebView.
 */
package app.market2;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.components.MyWebView;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;

public class ShortSellFragment extends RefreshContentFragment {
	private MyWebView webView;
	private String shortSellUrl;

	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * JavaScript is on and zoom controls and wide viewport are off. The URL is read here once, so
	 * sendRequest's null check skips loading until this has run.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView(View v) {
		webView = (MyWebView) v.findViewById(R.id.mywebview);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setUseWideViewPort(false);
		webView.setWebViewClient(new WebViewClient() {
			
			public void onPageFinished(WebView view, String url) {
				setLoadingVisibility(false);

			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);

			}

			// Returning true after loadUrl keeps every followed link inside this WebView.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});

		shortSellUrl = AppUtils.getString(R.string.com_talrotia_market_short_sell_url);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.com_talrotia_market_short_sell,null);
		initWebView(v);
		return  createView(v);
	}
	@Override
	public void onResume() {
		super.onResume();
		if(webView != null) webView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (webView != null) {
			webView.onPause();
		}
	}

	@Override
	public void _refreshUI(Message msg) {
	}
 
	/**
	 * Returns false and does nothing when the page is already at the top; otherwise it scrolls up,
	 * reloads through performRequest(true) and returns true.
	 */
	@Override
	public boolean refreshChildAndScrollTop() {
		if(webView.getScrollY() == 0) return false;
		webView.scrollTo(0, 0);
		performRequest(true);
		return true;
	}
	@Override
	public void sendRequest(boolean isRequestInit) {
		// The load is posted to mHandler; webView must already exist from onCreateView.
		mHandler.post(new Runnable() {
			public void run() {
				if (shortSellUrl != null) {
					webView.loadUrl(shortSellUrl);
				}
			}
		});
	}
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

}
