/*
 * Hosts an AppWebView that opens the account-opening page with token parameters and a device
 * identifier appended. It replaces AppWebView's navigation client with its own, in which
 * ExampleBroker landing links finish the activity with a result code for the caller. As a
 * CameraCallback, it hands a photo picker to the web view, so file inputs on the page can take
 * photos. The web view is destroyed in onDestroy.
 */
package web.view;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.UrlQuerySanitizer;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabsIntent;

import app.log.Logger;

import com.talrotia.centaline.android.R;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.mq.basefragments.ThemeAwareActivity;
import com.talrotia.library.mq.bs.openacc.Common.TelsaRaAPI;

import app.telsara.WebAdActivity;

public class BrokerWebActivity extends ThemeAwareActivity implements ThemeAwareActivity.CameraCallback {

    private View rootView;
    private FrameLayout frameLayout;
    private AppWebView webView = null;
    /**
     * Remembers the picker from onICameraReady, so a web view created later still receives it.
     */
    private PhotoPicker pendingPhotoHandler = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The web view is created only if none exists yet, and the remembered picker is applied to
        // it straight away.
        if (null == webView) {
            webView = new AppWebView(this);
        }
        if (pendingPhotoHandler != null) {
            webView.setiPhotoHandler(pendingPhotoHandler);
        }
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        String uid;
        // The telephony device ID is used only below Android Q and only when READ_PHONE_STATE is
        // granted; otherwise ANDROID_ID is used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && getPackageManager().checkPermission(Manifest.permission.READ_PHONE_STATE, getPackageName()) == PackageManager.PERMISSION_GRANTED) {
            TelephonyManager tManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            uid = tManager.getDeviceId();
        } else {
            uid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        // String.concat throws on null, so a missing ID becomes an empty string and yields "UID="
        // with no value.
        if (null == uid) {
            uid = "";
        }

        if (this.webView != null) {
            // The URL is accountOpenUrl, then the token parameters for "0", then "&App=et&UID="
            // and the device ID.
            this.webView.loadUrl(TelsaRaAPI.accountOpenUrl.concat(TelsaRaAPI.getTokenParamsToBSServer("0")).concat("&App=et&UID=").concat(uid));
        }

        // Replaces the client AppWebView installed, so this activity's routing runs instead of
        // handleUrl; AppWebView's chrome client and file chooser stay in place.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!TextUtils.isEmpty(url)) {
                    Logger.debug("testURL", url);
                    // Unlike AppWebView, the external, pdf and Play Store checks here apply only
                    // to http(s) URLs, in the final else branch.
                    if (url.toLowerCase().startsWith("tel:")) {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            AuxiliaryUtil.getCurActivity().startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(BrokerWebActivity.this, AuxiliaryUtil.getString(R.string.no_related_app_msg), Toast.LENGTH_LONG).show();
                        }
                    } else if (url.toLowerCase().startsWith("mailto:")) {
                        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                        try {
                            AuxiliaryUtil.getCurActivity().startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(BrokerWebActivity.this, AuxiliaryUtil.getString(R.string.no_related_app_msg), Toast.LENGTH_LONG).show();
                        }
                    } else if (!TextUtils.isEmpty(url) && url.regionMatches(true, 0, "ExampleBroker://", 0, "ExampleBroker://".length())) {
                        try {
                            if (url.contains("landing")) {
                                UrlQuerySanitizer sanitizer = new UrlQuerySanitizer(url);
                                if ("preIPOLogin".equalsIgnoreCase(sanitizer.getValue("page")) && !TextUtils.isEmpty(sanitizer.getValue("ipo_id")) && !TextUtils.isEmpty(sanitizer.getValue("ipo_ccy"))) {
                                    if (!MainHelper.isLoginOn()) {
                                        // Produces, for example, "ipo_id=A&ipo_ccy=HKD", left in a
                                        // static field for the caller to read after result 4.
                                        TelsaRaAPI.preIpoLoginParams = "ipo_id=" + sanitizer.getValue("ipo_id") + "&ipo_ccy=" + sanitizer.getValue("ipo_ccy");
                                        setResult(4);
                                        finish();
                                    }
                                } else if ("quote".equalsIgnoreCase(sanitizer.getValue("page"))) {
                                    setResult(1);
                                    finish();
                                } else if ("preipo".equalsIgnoreCase(sanitizer.getValue("page"))) {
                                    String bsAppcode = sanitizer.getValue("code");
                                    // An empty or non-numeric code is not stored, but the activity
                                    // still finishes with 10.
                                    if (!TextUtils.isEmpty(bsAppcode) && TextUtils.isDigitsOnly(bsAppcode)) {
                                        MainHelper.setPreIPOCode(bsAppcode);
                                    }
                                    setResult(10);
                                    finish();
                                } else if ("login".equalsIgnoreCase(sanitizer.getValue("page")) || "loginAddAccount".equalsIgnoreCase(sanitizer.getValue("page"))) {
                                    Intent intent = new Intent();
                                    // The boolean extra tells the caller which of the two login
                                    // pages was hit; "number" is added only when it is present.
                                    intent.putExtra("loginAddAccount", "loginAddAccount".equalsIgnoreCase(sanitizer.getValue("page")));
                                    if (!TextUtils.isEmpty(sanitizer.getValue("number"))) {
                                        intent.putExtra("number", sanitizer.getValue("number"));
                                    }
                                    setResult(2, intent);
                                    finish();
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
                        // Checks for a resolving activity first, so an unknown scheme shows a
                        // toast instead of throwing.
                        boolean isIntentSafe = getPackageManager().queryIntentActivities(intent, 0).size() > 0;
                        if (isIntentSafe) {
                            startActivity(intent);
                        } else {
                            Toast.makeText(BrokerWebActivity.this, AuxiliaryUtil.getString(R.string.no_related_app_msg), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        UrlQuerySanitizer sanitizer = new UrlQuerySanitizer(url);
                        String external = null;
                        if (sanitizer.getValue("external") != null) {
                            external = sanitizer.getValue("external");
                        }
                        if (external != null) {
                            if ("false".equalsIgnoreCase(external)) {
                                Intent intent = new Intent(BrokerWebActivity.this, WebAdActivity.class);
                                intent.putExtra("url", url);
                                // Request code 8900, the same as AppWebView uses.
                                startActivityForResult(intent, 8900);
                            } else {
                                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                                CustomTabsIntent customTabsIntent = builder.build();
                                customTabsIntent.launchUrl(BrokerWebActivity.this, Uri.parse(url));
                            }
                        } else if (url.contains("pdf")) {
                            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                            CustomTabsIntent customTabsIntent = builder.build();
                            customTabsIntent.launchUrl(BrokerWebActivity.this, Uri.parse(url));
                        } else if (url.toLowerCase().startsWith("https://play.google.com/store/apps/details")) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                        } else {
                            // Loads into the WebView passed to the callback, which is this
                            // activity's web view.
                            view.loadUrl(url);
                        }
                    }
                }
                // Always true, so every URL goes through the branches above and the WebView never
                // navigates on its own.
                return true;
            }
        });

        rootView = getLayoutInflater().inflate(R.layout.framing_activity_layout, null, false);
        frameLayout = (FrameLayout) rootView.findViewById(R.id.frame_layout);
        // The web view fills frame_layout, and the back view finishes the activity.
        frameLayout.addView(webView);
        rootView.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setContentView(rootView);
        // Passes photoPicker, a field this class does not declare and so takes from
        // ThemeAwareActivity, through onICameraReady so the web view's file chooser can use it.
        onICameraReady(photoPicker);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Destroys the web view and clears the field, so later code sees null instead of a
        // destroyed view.
        if (this.webView != null) {
            this.webView.destroy();
            this.webView = null;
        }
    }

    @Override
    public void onICameraReady(PhotoPicker photoHandler) {
        this.pendingPhotoHandler = photoHandler;
        if (webView != null) {
            webView.setiPhotoHandler(photoHandler);
        }
    }

    @Override
    public void onPhotoResult(int reqCode, Bitmap bitmap) {

    }
}
