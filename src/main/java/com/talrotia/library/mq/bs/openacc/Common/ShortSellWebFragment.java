/*
 * Fragment that shows a page in a MyWebView. It takes the address from the static initialUrl when
 * it is constructed, then loads it when the view is created and again whenever sendRequest asks
 * for a refresh. Loading is always posted to the root view, so it runs on the UI thread. The
 * host's photo picker may arrive before or after the web view exists, so it is stored and handed
 * over by onICameraReady or onViewCreated, whichever finds both present. Links open inside the
 * same view, and downloads are passed to another app through ACTION_VIEW.
 */
package com.talrotia.library.mq.bs.openacc.Common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talrotia.centaline.android.R;
import com.talrotia.library.components.MyWebView;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;
import com.talrotia.library.mq.basefragments.ThemeAwareActivity;

public class ShortSellWebFragment extends RefreshContentFragment implements ThemeAwareActivity.CameraCallback {
    private MyWebView webView;
    /**
     * Each constructor reads this once, so set it before creating a fragment; later changes do not
     * reach existing instances.
     */
    public static String initialUrl = "";
    private String url;
    private View rootView;
    private ThemeAwareActivity.PhotoPicker photoHandler = null;

    public ShortSellWebFragment() {
        synchronized (ShortSellWebFragment.class) {
            url = initialUrl;
        }
    }

    @Override
    public void _refreshUI(Message msg) {
        View view = rootView;
        if (view != null) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    if (rootView != null) {
                        // The url field is read when the task runs, not when it was posted, and an
                        // empty or null URL loads nothing.
                        String url = ShortSellWebFragment.this.url;
                        if (TextUtils.isEmpty(url)) {
                            return;
                        } else {
                            if (null != webView) {
                                Log.w(ShortSellWebFragment.class.getName(), "URL Load : " + url);
                                webView.loadUrl(url);
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated with no parent, and what the framework receives is whatever
        // createView builds around it.
        rootView = inflater.inflate(R.layout.com_talrotia_market_short_sell, null);
        return createView(rootView);
    }

    @Override
    public void onICameraReady(ThemeAwareActivity.PhotoPicker ithis) {
        // Kept so that onViewCreated can pass it on if the web view does not exist yet.
        this.photoHandler = ithis;
        if (webView != null) {
            webView.setiPhotoHandler(ithis);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.webView = view.findViewById(R.id.mywebview);

        ThemeAwareActivity.PhotoPicker iithis = this.photoHandler;
        // Covers the case where onICameraReady ran before the view was created.
        if (iithis != null) {
            webView.setiPhotoHandler(iithis);
        }

        this.webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        this.webView.getSettings().setBuiltInZoomControls(false);
        this.webView.getSettings().setJavaScriptEnabled(true); //Enable JS
        this.webView.getSettings().setUseWideViewPort(false);
        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Hides the loading indicator once a page finishes loading.
                setLoadingVisibility(false);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation, whatever its scheme, is loaded in this same view rather than
                // handed to another app.
                view.loadUrl(url);
                return true;
            }
        });

        this.webView.setDownloadListener(new DownloadListener() { //WebView can not open file. Let other apps handle those files.
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                // If no app can handle the URL, nothing is opened and the activity is not
                // finished.
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    return;
                }
                // Runs only after another app has accepted the download, and then closes the
                // hosting activity.
                Activity currentActivity = getActivity();
                if (currentActivity != null) {
                    currentActivity.finish();
                }
            }

        });
        // Loads the initial URL now that the web view is configured.
        _refreshUI(null);

        //Change the Keyboard is not overlapping with the webview content.
        Activity act = AuxiliaryUtil.getCurActivity();
        if (act != null && act.getWindow() != null) {
            act.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    /**
     * Behaves the same as the constructor, so the new fragment picks up the current value of
     * initialUrl.
     */
    public static ShortSellWebFragment newInstance() {
        return new ShortSellWebFragment();
    }

    @Override
    public boolean onBackPressed() {
        return super.onBackPressed();
    }

    @Override
    public void onPhotoResult(int requestCode, Bitmap img) {
    }

    @Override
    public void sendRequest(boolean isAlert) {
        // A refresh request reloads the stored URL.
        _refreshUI(null);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

}
