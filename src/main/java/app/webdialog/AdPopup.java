/*
 * Shows a full-screen web ad in a dialog that cannot be cancelled, with a close control that
 * appears only after a countdown. showAd builds an AdDialog, whose constructor inflates the
 * layout, binds the views and registers a one-shot layout listener. That listener sizes the
 * WebView and only then configures it and loads the URL. The WebView client starts the countdown
 * on the first finished page, keeps redirects inside the WebView, hands other link navigations to
 * external apps and dismisses on a main-frame load error. dismiss cancels the timer and destroys
 * the WebView, so a dismissed dialog cannot load pages again.
 */
package app.webdialog;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.talrotia.centaline.android.R;
import com.talrotia.library.external.utils.AuxiliaryUtil;

import app.log.StatusBarUtil;

public class AdPopup {
    /**
     * countDown goes straight to CountDownTimer as its total length, so it is in milliseconds; the
     * URL is not loaded here but after the dialog's first layout pass.
     */
    public static void showAd(Context context, int countDown, String url) {
        AdDialog dialog = new AdDialog(context, countDown, url);
        dialog.show();
    }

    /**
     * The views and the timer are fields so the WebView client, the countdown callbacks and
     * dismiss can all reach them; a non-null timer also marks that the countdown has already been
     * started.
     */
    public static class AdDialog extends AlertDialog {
        private TextView closeText;
        private ImageView closeButton;
        private WebView webView;
        private CountDownTimer countDownTimer;

        public AdDialog(Context context, int countDown, String url) {
            super(context, android.R.style.Theme_Black_NoTitleBar);

            RelativeLayout adContainer = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.com_talrotia_center_ad_popup, null);

            this.setView(adContainer);

            // Bind UI elements
            bindViews(adContainer);

            // Must run after bindViews, because the layout listener it registers writes the
            // WebView's size and loads the page through the bound field.
            setupLayout(context, url, countDown);

            // Neither the back key nor an outside tap closes the ad; it closes only through
            // dismiss, which is reached from the close button or a main-frame load error.
            this.setCancelable(false);
            this.setCanceledOnTouchOutside(false);
            StatusBarUtil.setDialogColor(this);
        }

        private void bindViews(View adContainer) {
            closeText = (TextView) adContainer.findViewById(R.id.close_tv);
            closeButton = (ImageView)adContainer.findViewById(R.id.close_btn);
            webView = (WebView) adContainer.findViewById(R.id.crazy_ad_wv);
        }

        /**
         * JavaScript, DOM storage, file access and autoplay without a user tap are all enabled
         * here. The client is attached before loadUrl, so the first navigation already goes
         * through its callbacks.
         */
        @SuppressLint("SetJavaScriptEnabled")
        private void setupWebView(Context context, String url, int countDown) {
            webView.setBackgroundColor(Color.TRANSPARENT);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setAllowFileAccess(true);
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);

            webView.setWebViewClient(new AdWebViewClient(context, countDown));

            webView.loadUrl(url);
        }

        /**
         * Carries the countdown length into the page callbacks, while the dialog's views and timer
         * are read through the enclosing dialog instance.
         */
        private class AdWebViewClient extends WebViewClient {
            Context context;
            private int countDown;

            public AdWebViewClient(Context context, int countDown) {
                this.context = context;
                this.countDown = countDown;
            }

            /**
             * When a context exists it returns true, so the WebView does not load the link, even
             * if no app could open it; with a null context it returns false and the WebView loads
             * the link itself.
             */
            private boolean openExternal(WebView view, String url) {
                if (context == null) return false;
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No installed app handles this link; stay on the current page.
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The null-timer check starts the countdown only on the first finished page; later
                // finishes, such as after a redirect, leave the running or finished timer alone.
                if (closeText != null && countDownTimer == null) {
                    closeButton.setVisibility(View.GONE);
                    // countDown is in milliseconds; a value of 1 or less skips the timer and shows
                    // the close button at once.
                    if (countDown > 1) {
                        // Show the remaining seconds, then reveal the close button
                        countDownTimer = new CountDownTimer(countDown, 1000) {
                            @Override
                            public void onFinish() {
                                // The click listener is set only when the button is revealed, so
                                // the ad cannot be closed through it before the countdown ends.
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
                // A load error on the main page closes the whole ad.
                if (request != null && request.isForMainFrame()) {
                    // dismiss also cancels the countdown and destroys the WebView.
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
                // Server-side redirects load in the WebView.
                if (request != null && request.isRedirect()) {
                    return false;
                }
                // All other navigations are offered to external apps; openExternal decides whether
                // the WebView still loads them.
                return openExternal(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // This older-style callback gets only a URL with no redirect information, so every
                // navigation it sees goes to openExternal.
                return openExternal(view, url);
            }

            private void dismissOnClick(View v) {
                dismiss();
            }
        }

        private void setupLayout(Context context, String url, int countDown) {
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);

            Window window = this.getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();

            // Wrap-content is only the starting size; the layout listener then sets the WebView's
            // own size from the decor view's width.
            wlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(wlp);

            window.getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Density is multiplied by 0, so the margin is always 0 and the WebView spans
                    // the full decor width.
                    int margin = (int) (AuxiliaryUtil.getDensity() * 0);
                    int width = window.getDecorView().getWidth() - (margin * 2);
                    // Keep a 6:7 width to height ratio
                    int height = (int) (width / (6f / 7f));
                    RelativeLayout.LayoutParams webLayoutParams = new RelativeLayout.LayoutParams(width, height);
                    webLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
                    webView.setLayoutParams(webLayoutParams);

                    // The page loads only once the size is set, so it first lays out at that size.
                    // Removing the listener right after keeps later layout passes from configuring
                    // and reloading the WebView again.
                    setupWebView(context, url, countDown);

                    // Remove listener
                    window.getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }

        @Override
        public void dismiss() {
            // Undoes the pan soft-input mode that show sets.
            if (this.getWindow() != null) {
                this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
            }

            // Cancelling first stops onTick and onFinish from touching the views after the dialog
            // is gone.
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }

            // The WebView is destroyed but the field is kept, so this dialog instance cannot load
            // pages again.
            if (webView != null) {
                webView.stopLoading();
                webView.destroy();
            }

            super.dismiss();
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
