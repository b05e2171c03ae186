/*
 * Full-screen dialog that loads one URL in a JavaScript-enabled WebView with back and forward
 * arrows and a close control. The inner DialogWebViewClient drives it: each finished page
 * refreshes the arrows. The first finished page sets up closing from autoCloseInSeonds: closing is
 * hidden, a countdown ends by showing the close button, or the button shows at once. History
 * updates go to an optional HistoryListener, loads can be claimed by UrlInterceptor instances, and
 * a main-frame error dismisses.
 */
package app.webdialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrotia.centaline.android.R;
import app.log.StatusBarUtil;

public class WebViewDialog extends Dialog {
    private WebView webView;
    private CountDownTimer cdtimer;
    private ImageView closeBtn;
    private TextView close_tv;
    private ImageView back, next;

    /**
     * autoCloseInSeonds of -1 hides all close controls, above 1 counts down that many seconds,
     * anything else shows the close button at once. The dialog is not cancelable, so the back key
     * and outside taps do not close it.
     */
    public WebViewDialog(Context context, String url, int autoCloseInSeonds, HistoryListener historyListener) {
        super(context, android.R.style.Theme_Black_NoTitleBar);
        View v = LayoutInflater.from(context).inflate(R.layout.com_talrotia_webview_dialog, null);
        setContentView(v);
        // Views are bound first because the listener and WebView setup use them.
        bindViews(v);
        bindNavigationListeners();
        setupWebView(context, url, autoCloseInSeonds, historyListener);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        StatusBarUtil.setDialogColor(this);
    }

    private void bindNavigationListeners() {
        back.setOnClickListener(v -> goBack(v));
        next.setOnClickListener(v -> goForward(v));
    }
    private void bindViews(View v) {
        close_tv = v.findViewById(R.id.close_tv);
        closeBtn = v.findViewById(R.id.close_btn);
        back = v.findViewById(R.id.back);
        next = v.findViewById(R.id.next);
        webView = v.findViewById(R.id.webview);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView(Context context, String url, int autoCloseInSeonds, HistoryListener historyListener, UrlInterceptor... interceptors) {
        // Colour 0 is transparent, so the dialog layout shows behind the page.
        webView.setBackgroundColor(0);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        // The client is attached before loadUrl so it gets the first page's callbacks.
        webView.setWebViewClient(new DialogWebViewClient(autoCloseInSeonds, historyListener, interceptors));
        webView.loadUrl(url);
    }

    public interface UrlInterceptor {
        /**
         * Prevent internal url load
         *
         * @param view the webView
         * @param url  the url to be loaded
         * @return return true to prevent the internal load by the webView
         */
        public boolean shouldIntercept(WebView view, String url);
    }

    public interface HistoryListener {
        /**
         * Listener for webView.doUpdateVisitedHistory
         *
         * @param view        webView
         * @param url         url
         * @param isReload    isReload
         */
        void onDoUpdateVisitedHistory(WebView view, String url, boolean isReload);
    }
    /**
     * Does nothing without history in that direction; onPageFinished also hides the arrow then.
     */
    private void goBack(View view) {
        if (webView != null) {
            if (webView.canGoBack()) {
                webView.goBack();
            }
        }
    }
    private void goForward(View view) {
        if (webView != null) {
            if (webView.canGoForward()) {
                webView.goForward();
            }
        }
    }
    private class DialogWebViewClient extends WebViewClient {
        private int autoCloseInSeonds;
        HistoryListener historyListener;
        UrlInterceptor[] interceptors;

        public DialogWebViewClient(int autoCloseInSeonds, HistoryListener historyListener, UrlInterceptor... interceptors) {
            this.autoCloseInSeonds = autoCloseInSeonds;
            this.historyListener = historyListener;
            this.interceptors = interceptors;
        }


        /**
         * Returns true at the first interceptor that claims the URL, which keeps the WebView from
         * loading it; with none, the load goes on.
         */
        private boolean runInterceptors(WebView view, String url){
            if(interceptors == null){
                return false;
            }
            for(UrlInterceptor i : interceptors){
                if(i.shouldIntercept(view, url)){
                    return true; // prevent internal load
                }
            }
            return false;
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            if (historyListener != null) {
                historyListener.onDoUpdateVisitedHistory(view, url, isReload);
            }
            super.doUpdateVisitedHistory(view, url, isReload);
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            // INVISIBLE keeps the arrows' layout space when hidden.
            if (back != null) {
                back.setVisibility(view.canGoBack() ? View.VISIBLE : View.INVISIBLE);
            }
            if (next != null) {
                next.setVisibility(view.canGoForward() ? View.VISIBLE : View.INVISIBLE);
            }
            if (close_tv != null) {
                // cdtimer stays null until a countdown starts, so a countdown is set up only once
                // and later pages just refresh the arrows.
                if (cdtimer == null) {
                    closeBtn.setVisibility(View.GONE);
                    // Returns before the super call and leaves both close controls hidden.
                    if (autoCloseInSeonds == -1) {
                        close_tv.setVisibility(View.GONE);
                        return;
                    } else if (autoCloseInSeonds > 1) {
                        // Shown number is whole seconds left plus one: with 5 seconds, 4,990 ms
                        // left shows 5 and 990 ms shows 1.
                        cdtimer = new CountDownTimer(autoCloseInSeonds * 1000L, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                if (close_tv != null) {
                                    close_tv.setVisibility(View.VISIBLE);
                                    close_tv.setText(String.valueOf(millisUntilFinished / 1000 + 1));
                                }
                            }

                            // When the count ends the number gives way to the close button, whose
                            // click dismisses.
                            @Override
                            public void onFinish() {
                                if (close_tv != null && closeBtn != null) {
                                    close_tv.setVisibility(View.GONE);
                                    closeBtn.setVisibility(View.VISIBLE);
                                    closeBtn.setOnClickListener(v -> dismissDialog(v));
                                }
                            }

                            private void dismissDialog(View view) {
                                dismiss();
                            }
                        };

                        cdtimer.start();
                    } else {
                        // 0, 1 and negatives other than -1 show the close button straight away.
                        if (close_tv != null && closeBtn != null) {
                            close_tv.setVisibility(View.GONE);
                            closeBtn.setVisibility(View.VISIBLE);
                            closeBtn.setOnClickListener(v -> onCloseClick(v));
                        }
                    }

                }
            }
            super.onPageFinished(view, url);
        }

        private void onCloseClick(View v) {
            dismiss();
        }

        /**
         * The request-based callback fires for failed subresources too, so only a main-frame
         * failure closes the dialog.
         */
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            if (request.isForMainFrame()) {
                dismiss();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest url) {
            // Both overloads go through the interceptors, so URL handling is the same whichever
            // one the platform calls.
            return runInterceptors(view, url != null ? url.getUrl().toString(): "");
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return runInterceptors(view, url);
        }
    }


    @Override
    public void show() {
        if(getWindow() != null) {
            // The window pans for the soft keyboard while shown; dismiss switches this to no
            // adjustment.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
        super.show();
    }

    @Override
    public void dismiss() {
        if(getWindow() != null) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        }
        // Cancelling keeps a pending countdown from calling onTick or onFinish after dismissal.
        if (cdtimer != null) {
            cdtimer.cancel();
        }
        super.dismiss();
    }
}
