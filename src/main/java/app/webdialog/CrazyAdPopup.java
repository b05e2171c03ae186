/*
 * Shows a web ad dialog at most once per process, with back and forward arrows over the WebView
 * history and a close control revealed after a countdown. showIfHasntBeenShown checks a static
 * flag, builds a CrazyAdDialog, attaches the caller's dismiss listener and shows it. The
 * constructor binds the views, wires the arrows and loads the URL right away. Each finished page
 * updates the arrows and scrolling, and the first one starts the countdown. Link navigations go to
 * external apps, a main-frame load error dismisses, and dismiss cancels the timer, closes the
 * dialog and then destroys and clears the WebView.
 */
package app.webdialog;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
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

import androidx.appcompat.app.AlertDialog;

import com.talrotia.centaline.android.R;
import com.talrotia.centaline.android.ScrollDisabledWebView;

import app.log.StatusBarUtil;

public class CrazyAdPopup {
    /**
     * The flag is static, so it lasts for the process; it is set before the dialog is built and
     * never cleared in this class.
     */
    private static boolean shown = false;

    public static void showIfHasntBeenShown(Context context, int countDown, String url, DialogInterface.OnDismissListener listener) {
        // A repeat call returns before any listener is attached, so a caller waiting on onDismiss
        // gets no callback from it.
        if(shown) return;
        shown = true;
        CrazyAdDialog dialog = new CrazyAdDialog(context, countDown, url);
        dialog.setOnDismissListener(listener);
        dialog.show();
    }

    /**
     * The arrow fields back the history controls, and a null WebView field marks a dismissed
     * dialog.
     */
    public static class CrazyAdDialog extends AlertDialog {
        private TextView closeText;
        private ImageView closeButton;
        private ImageView backButton;
        private ImageView nextButton;
        private ScrollDisabledWebView webView;
        private CountDownTimer countDownTimer;

        public CrazyAdDialog(Context context, int countDown, String url) {
            super(context, android.R.style.Theme_Black_NoTitleBar);

            View adContainer = LayoutInflater.from(context).inflate(R.layout.com_talrotia_crazy_ad_pop, null);

            this.setView(adContainer);

            // Bind UI elements
            bindViews(adContainer);
            // bindButtons needs the arrow fields that bindViews sets, so the order matters.
            // setupWebView then starts loading the URL during construction, before show.
            bindButtons();
            setupWebView(context, url, countDown);

            this.setCancelable(false);
            this.setCanceledOnTouchOutside(false);
            StatusBarUtil.setDialogColor(this);
        }

        private void bindButtons() {
            // The arrows call the guarded goBack and goForward, which do nothing when there is no
            // history or dismiss has cleared the WebView.
            backButton.setOnClickListener(this::goBack);
            nextButton.setOnClickListener(this::goForward);
        }

        private void bindViews(View adContainer) {
            closeText = (TextView) adContainer.findViewById(R.id.close_tv);
            closeButton = (ImageView)adContainer.findViewById(R.id.close_btn);
            backButton = (ImageView) adContainer.findViewById(R.id.back);
            nextButton = (ImageView) adContainer.findViewById(R.id.next);
            webView = (ScrollDisabledWebView) adContainer.findViewById(R.id.crazy_ad_wv);
        }

        @SuppressLint("SetJavaScriptEnabled")
        private void setupWebView(Context context, String url, int countDown) {
            webView.setBackgroundColor(Color.TRANSPARENT);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setAllowFileAccess(true);
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);

            webView.setWebViewClient(new CrazyAdWebViewClient(context, countDown));

            webView.loadUrl(url);
        }

        private class CrazyAdWebViewClient extends WebViewClient {
            Context context;
            private int countDown;

            public CrazyAdWebViewClient(Context context, int countDown) {
                this.context = context;
                this.countDown = countDown;
            }

            /**
             * With a context it returns true, so the WebView skips the link even if no app opened
             * it; with a null context it returns false and the WebView loads the link.
             */
            private boolean openExternal(WebView view, String url) {
                if (context == null) return false;
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No app handles this link; stay on the current page.
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // INVISIBLE hides an arrow but keeps its space, so the layout does not shift as
                // the history changes.
                if(backButton != null) backButton.setVisibility((view.canGoBack()) ? View.VISIBLE : View.INVISIBLE);
                if(nextButton != null) nextButton.setVisibility((view.canGoForward()) ? View.VISIBLE : View.INVISIBLE);
                // Scrolling is only allowed once there is history to navigate
                webView.setScrollingEnabled((webView.canGoBack() || webView.canGoForward()));
                // The timer is built only on the first finished page; later pages still refresh
                // the arrows and scrolling above.
                if (closeText != null && countDownTimer == null) {
                    closeButton.setVisibility(View.GONE);
                    // countDown is in milliseconds; a value of 1 or less reveals the close button
                    // without a timer.
                    if (countDown > 1) {
                        // Show the remaining seconds, then reveal the close button
                        countDownTimer = new CountDownTimer(countDown, 1000) {
                            @Override
                            public void onFinish() {
                                if (closeText != null && closeButton != null) {
                                    closeText.setVisibility(View.GONE);
                                    closeButton.setVisibility(View.VISIBLE);
                                    closeButton.setOnClickListener(v -> dismissOnClick(v));
                                }
                            }

                            @Override
                            public void onTick(long millisUntilFinished) {
                                if (closeText != null) {
                                    closeText.setVisibility(View.VISIBLE);
                                    closeText.setText(String.valueOf(millisUntilFinished / 1000 + 1));
                                }
                            }

                            private void dismissOnClick(View v) {
                                dismiss();
                            }
                        };
                        countDownTimer.start();
                    } else if (closeText != null && closeButton != null){
                        closeText.setVisibility(View.GONE);
                        closeButton.setVisibility(View.VISIBLE);
                        closeButton.setOnClickListener(v -> dismissOnClick(v));
                    }
                }
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // A load error on the main page closes the whole ad, and the dismiss listener runs.
                if (request != null && request.isForMainFrame()) {
                    dismiss();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url;
                if(request != null) {
                    url = request.getUrl().toString();
                } else {
                    url = "";
                }
                // Redirects get no special case here, so they go to openExternal like any other
                // navigation.
                return openExternal(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return openExternal(view, url);
            }

            private void dismissOnClick(View v) {
                dismiss();
            }
        }

        /**
         * The null check covers arrow clicks that arrive after dismiss has cleared the field.
         */
        private void goBack(View v) {
            if(webView != null && webView.canGoBack()) {
                webView.goBack();
            }
        }

        private void goForward(View v) {
            if(webView != null && webView.canGoForward()) {
                webView.goForward();
            }
        }

        @Override
        public void dismiss() {
            if (this.getWindow() != null) {
                this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
            }

            if (countDownTimer != null) {
                countDownTimer.cancel();
            }

            // After the dialog closes, the WebView is stopped and destroyed, and the field is
            // nulled so goBack, goForward and a repeated dismiss skip it.
            super.dismiss();

            if (webView != null) {
                webView.stopLoading();
                webView.destroy();
                webView = null;
            }
        }

        @Override
        public void show() {
            if (this.getWindow() != null) {
                this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            }

            super.show();
        }
    }
}
