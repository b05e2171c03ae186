/*
 * Web view activity that opens the URL passed in the "url" extra and routes each navigation by its
 * form. Mail and phone links, one document path, external or PDF links, custom-scheme landing
 * links, other non-http schemes and Play Store links leave the page through intents or finish the
 * activity with a result code; all other links load in the same WebView. Back, next and close
 * buttons and the system back key move through the page history before closing. A configuration
 * change can switch the app's light or dark background and recreate the activity.
 */
package app.telsara;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.UrlQuerySanitizer;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsIntent;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.components.MyWebView;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.mq.bs.openacc.Common.TelsaRaAPI;
import com.talrotia.mq.setting.SettingHelper;

import app.log.Logger;

import java.util.List;

public class WebAdActivity extends AppCompatActivity {
    private View contentView;
    /**
     * Stays empty unless the starting intent carries a non-empty url extra; onCreate finishes the
     * activity when it is still empty.
     */
    private String pageUrl = "";

    private MyWebView webView;
    private ImageView backButton, closeButton, nextButton;

    /**
     * Sets up the web view and the toolbar buttons.
     */
    private void initView() {
        webView = contentView.findViewById(R.id.webview);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.debug("test_link", url + "");
                String className = "https://play.google.com/store/apps/details";
                // Parses the URL's query parameters; getValue gives null for a missing one, which
                // TextUtils.isEmpty treats as empty.
                UrlQuerySanitizer sanitizer = new UrlQuerySanitizer(url);
                // Mail links go to ACTION_SENDTO through the current activity; with no app to take
                // them a toast is shown instead of a crash.
                if (url.startsWith("mailto:")) {
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                    Activity curActivity = AuxiliaryUtil.getCurActivity();
                    try {
                        curActivity.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(WebAdActivity.this, AuxiliaryUtil.getString(R.string.no_related_app_msg), Toast.LENGTH_LONG).show();
                    }
                } else if (url.startsWith("tel:")) {
                    // Phone links open with ACTION_VIEW, with the same toast when nothing can open
                    // them.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        AuxiliaryUtil.getCurActivity().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(WebAdActivity.this, AuxiliaryUtil.getString(R.string.no_related_app_msg), Toast.LENGTH_LONG).show();
                    }
                } else if (url.contains("BrightSmart_Portal/BrightSmart_asp/Admin/Home/doc.asp")) {
                    // Links to this document path open outside the app with ACTION_VIEW; unlike
                    // the two branches above, no ActivityNotFoundException is caught here.
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    AuxiliaryUtil.getCurActivity().startActivity(intent);
                } else if (!TextUtils.isEmpty(sanitizer.getValue("external")) || url.contains("pdf")) {
                    CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
                    customTabsIntent.launchUrl(AuxiliaryUtil.getCurActivity(), Uri.parse(url));
                } else if (!TextUtils.isEmpty(url) && url.regionMatches(true, 0, "CentalineCN://", 0, "CentalineCN://".length())) {
                    try {
                        // Only landing links are acted on; other links in this scheme, and landing
                        // links with an unknown page value, are consumed with no effect.
                        if (url.contains("landing")) {
                            // Needs both ipo_id and ipo_ccy; when nobody is logged in they are
                            // saved as a query string, e.g. ipo_id=12&ipo_ccy=HKD, before result 4
                            // is returned, and when someone is logged in nothing happens.
                            if ("preIPOLogin".equalsIgnoreCase(sanitizer.getValue("page"))
                                    && !TextUtils.isEmpty(sanitizer.getValue("ipo_id"))
                                    && !TextUtils.isEmpty(sanitizer.getValue("ipo_ccy"))) {
                                if (!MainHelper.isLoginOn()) {
                                    TelsaRaAPI.preIpoLoginParams = "ipo_id=" + sanitizer.getValue("ipo_id") + "&ipo_ccy=" + sanitizer.getValue("ipo_ccy");
                                    setResult(4);
                                    finish();
                                }
                            } else if ("quote".equalsIgnoreCase(sanitizer.getValue("page"))) {
                                setResult(1);
                                finish();
                            } else if ("preipo".equalsIgnoreCase(sanitizer.getValue("page"))) {
                                // The code is saved only when it is all digits, so 1234 is stored
                                // and 12a is not, yet result 10 is returned in both cases.
                                String code = sanitizer.getValue("code");
                                if (!TextUtils.isEmpty(code) && TextUtils.isDigitsOnly(code)) {
                                    MainHelper.setPreIPOCode(code);
                                }
                                setResult(10);
                                finish();
                            } else if ("login".equalsIgnoreCase(sanitizer.getValue("page"))
                                    || "loginAddAccount".equalsIgnoreCase(sanitizer.getValue("page"))) {
                                // Result 2 carries whether the page was loginAddAccount and, when
                                // present, the number parameter.
                                Intent intent = new Intent();
                                intent.putExtra("loginAddAccount", "loginAddAccount".equalsIgnoreCase(sanitizer.getValue("page")));
                                if (!TextUtils.isEmpty(sanitizer.getValue("number"))) {
                                    intent.putExtra("number", sanitizer.getValue("number"));
                                }
                                setResult(2, intent);
                                finish();
                            } else if ("accopen".equalsIgnoreCase(sanitizer.getValue("page"))) {
                                // Account opening closes with result 3 only for a logged-out user.
                                if (!MainHelper.isLoginOn()) {
                                    setResult(3);
                                    finish();
                                }
                            } else if ("edda_deposit".equalsIgnoreCase(sanitizer.getValue("page"))) {
                                setResult(5);
                                finish();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (!url.toLowerCase().startsWith("http")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, 0);
                    boolean isIntentSafe = list.size() > 0;
                    if (isIntentSafe) {
                        startActivity(intent);
                    } else {
                        Toast.makeText(WebAdActivity.this, AuxiliaryUtil.getString(R.string.no_related_app_msg), Toast.LENGTH_LONG).show();
                    }
                } else if (url.toLowerCase().startsWith(className)) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } else {
                    // Ordinary http and https links load in this WebView and so join its back and
                    // forward history.
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // After each page load the next button shows only if forward history exists;
                // INVISIBLE keeps its space in the toolbar.
                if (nextButton != null) {
                    nextButton.setVisibility(webView.canGoForward() ? View.VISIBLE : View.INVISIBLE);
                }
            }
        });
        WebSettings webSettings = webView.getSettings();
        webSettings.setBlockNetworkImage(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setJavaScriptEnabled(true);
        webView.canGoBack();
        webView.setWebChromeClient(new WebChromeClient() {
        });
        // With mixed content never allowed, an https page cannot load http subresources.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        backButton = contentView.findViewById(R.id.back);
        nextButton = contentView.findViewById(R.id.next);
        closeButton = contentView.findViewById(R.id.close);
        // The next button starts hidden until onPageFinished finds forward history.
        nextButton.setVisibility(View.INVISIBLE);
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Back walks the page history first and closes the activity only when there is
                    // nothing to go back to.
                    if (webView != null && webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        finish();
                    }
                }
            });
        }
        if (nextButton != null) {
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Next does nothing without forward history.
                    if (webView != null && webView.canGoForward()) {
                        webView.goForward();
                    }
                }
            });
        }
        if (closeButton != null) {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Close finishes at once, whatever the history.
                    finish();
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // The system back key follows the same rule as the toolbar back button.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Following the system theme applies only above Android 9 and only when the "Follow
        // System" setting is on.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            if (SettingHelper.getSetupPref().getBoolean("Follow System", false)) {
                // Masking uiMode keeps only the night bits; a night value other than yes or no
                // leaves the theme alone.
                int currentNightMode = newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK;
                switch (currentNightMode) {
                    case Configuration.UI_MODE_NIGHT_NO: // 夜间模式不是Yes
                        // 浅色模式
                        if (SettingHelper.bgColor != SettingHelper.WHITE) {
                            // The background is changed and the activity recreated only when the
                            // current colour differs from the target, so a repeat of the same mode
                            // does not recreate it again.
                            SettingHelper.changeBgColor(0);
                            recreate();
                        }
                        break;
                    case Configuration.UI_MODE_NIGHT_YES:
                        // 深色模式
                        if (SettingHelper.bgColor != SettingHelper.DARK) {
                            SettingHelper.changeBgColor(2);
                            recreate();
                        }
                        break;
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The url extra must be present and non-empty to be used.
        if (getIntent() != null && getIntent().getExtras() != null
                && !TextUtils.isEmpty(getIntent().getExtras().getString("url"))) {
            pageUrl = getIntent().getExtras().getString("url");
        }
        // The theme is applied before the layout is inflated so the inflated views pick it up.
        AppUiHelper.setTheme(this, false);
        contentView = getLayoutInflater().inflate(R.layout.bs_webview_ad_activity_layout, null, false);
        // initView runs before the URL check, so the WebView is configured even when the activity
        // then finishes.
        initView();
        if (!TextUtils.isEmpty(pageUrl)) {
            Logger.debug("test_link", pageUrl + "");
            // Loading starts before setContentView; with no URL the activity finishes without ever
            // showing its content.
            webView.loadUrl(pageUrl);
            setContentView(contentView);
        } else {
            finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            // The WebView is paused and resumed together with the activity, so its page work stops
            // while the activity is in the background.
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
}
