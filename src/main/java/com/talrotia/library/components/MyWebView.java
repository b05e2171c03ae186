/*
 * A WebView subclass that routes every link itself instead of letting the WebView navigate. Dial
 * and mail links, app-scheme links, external or PDF links, other schemes and the Play Store are
 * sent to matching activities. Anything else is loaded back into this view. The file-chooser
 * request is answered by a photo picker, if one is set, and the picked bitmap is saved to
 * MediaStore. Scroll position controls whether an attached pull-to-refresh layout may pull.
 */
package com.talrotia.library.components;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.UrlQuerySanitizer;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabsIntent;

import app.telsara.WebAdActivity;
import app.log.Logger;

import com.talrotia.centaline.android.R;
import com.talrotia.centaline.android.ScrollDisabledWebView;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.mq.basefragments.ThemeAwareActivity;
import com.talrotia.library.mq.bs.openacc.Common.TelsaRaAPI;

import java.io.ByteArrayOutputStream;

public class MyWebView extends ScrollDisabledWebView {

    private PullToRefreshLayout swipeLayout;
    private WebChromeClient chromeClient;
    private OnLoadCallback loadCallback;
    private ThemeAwareActivity.PhotoPicker photoHandler = null;

    public interface OnLoadCallback {
    }



    private Uri saveBitmapToUri(Context context, Bitmap bitmap) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        // The image is inserted into the shared images collection with the title IMG_ plus the
        // current time in ms. If the insert returns null, null is returned instead of a Uri.
        String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "IMG_" + System.currentTimeMillis() , null);

        return path == null ? null : Uri.parse(path);
    }


    @SuppressLint("SetJavaScriptEnabled")
    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSettings();
    }
    @SuppressWarnings("deprecation")
    private void initSettings() {
        setScrollingEnabled(true);
        // Forces a hardware layer for the whole view.
        this.setLayerType(View.LAYER_TYPE_HARDWARE, new android.graphics.Paint());
        WebSettings webSettings = this.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setMediaPlaybackRequiresUserGesture(false); // Allow autoplay

        chromeClient = new WebChromeClient() {
            @Override
            public Bitmap getDefaultVideoPoster() {
                // When the system gives no default poster, the platform alert icon is used
                // instead.
                Bitmap bitmap = super.getDefaultVideoPoster();
                if (bitmap == null) {
                    bitmap = BitmapFactory.decodeResource(MyWebView.this.getResources(), android.R.drawable.ic_dialog_alert);
                }
                return bitmap;
            }


            @Override
            public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback,
                                             WebChromeClient.FileChooserParams fileChooserParams) {
                // Returns true only when a picker is set, meaning the callback will be answered.
                // With no picker the callback is never called here.
                if(photoHandler!=null) {
                    photoHandler.pickPhoto(4161, new ThemeAwareActivity.CameraCallback() {
                        @Override
                        public void onICameraReady(ThemeAwareActivity.PhotoPicker pp) {}

                        @Override
                        public void onPhotoResult(int requestCode, Bitmap result) {
                            // Every result calls filePathCallback exactly once. A null bitmap, a
                            // different request code or a failed save all deliver an empty array,
                            // so the page's chooser finishes without a file.
                            Uri[] file = new Uri[0];
                            if(result != null && 4161 ==requestCode) {

                                Uri uri = saveBitmapToUri(getContext(), result);
                                file = uri != null ? new Uri[]{uri} : new Uri[0];

                                filePathCallback.onReceiveValue(file);

                            } else {

                                filePathCallback.onReceiveValue(file);

                            }
                        }
                    });
                }
                return photoHandler != null;
            }
        };

        setWebChromeClient(this.chromeClient);
        this.setWebViewClient(new WebViewClient() {
            private void handleUrl(String url){
                if (TextUtils.isEmpty(url)) return;

                UrlQuerySanitizer sanitizer = new UrlQuerySanitizer(url);
                // The external query parameter is read before any branch, but it is only used if
                // no earlier branch matched.
                String external=null;

                if(sanitizer.getValue("external")!=null){
                    external=sanitizer.getValue("external");
                }

                if (url.toLowerCase().startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        AuxiliaryUtil.getCurActivity().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(AuxiliaryUtil.getCurActivity(), AuxiliaryUtil.getString(R.string.no_related_app_msg), Toast.LENGTH_LONG).show();
                    }
                }else if (url.toLowerCase().startsWith("mailto:")) {
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                    try {
                        AuxiliaryUtil.getCurActivity().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(AuxiliaryUtil.getCurActivity(), AuxiliaryUtil.getString(R.string.no_related_app_msg), Toast.LENGTH_LONG).show();
                    }
                }else if(!TextUtils.isEmpty(url) && url.regionMatches(true, 0, "CentalineCN://", 0, "CentalineCN://".length())){
                    Logger.debug("testCode",url);

                    try {
                        if(url.contains("landing")){
                            TelsaRaAPI.LandingHandle(getContext(),sanitizer);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }else if (external!=null) {
                    // external=false opens the URL in WebAdActivity with request code 8900. Any
                    // other value opens it in a Custom Tab.
                    if("false".equalsIgnoreCase(external)){
                        Intent intent=new Intent(AuxiliaryUtil.getCurActivity(), WebAdActivity.class);
                        intent.putExtra("url",url);
                        AuxiliaryUtil.getCurActivity().startActivityForResult(intent, 8900);
                    }else{
                        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
                        customTabsIntent.launchUrl(AuxiliaryUtil.getCurActivity(), Uri.parse(url));
                    }
                }else if(url.contains("pdf")){
                    CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
                    customTabsIntent.launchUrl(AuxiliaryUtil.getCurActivity(), Uri.parse(url));
                }else if (!url.toLowerCase().startsWith("http")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    if (AuxiliaryUtil.getCurActivity().getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
                        AuxiliaryUtil.getCurActivity().startActivity(intent);
                    } else {
                        Toast.makeText(AuxiliaryUtil.getCurActivity(), AuxiliaryUtil.getString(R.string.no_related_app_msg), Toast.LENGTH_LONG).show();
                    }
                }else if(url.toLowerCase().startsWith("https://play.google.com/store/apps/details")){
                    AuxiliaryUtil.getCurActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }else{
                    // Only URLs that reach this final branch load inside this view.
                    MyWebView.this.loadUrl(url);

                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Both overloads return true, so the WebView never navigates on its own. The API
                // check makes exactly one overload run handleUrl on each Android version: the
                // string form before N, the request form from N on.
                super.shouldOverrideUrlLoading(view, url);
                if (Build.VERSION.SDK_INT<Build.VERSION_CODES.N) {
                    handleUrl(url);
                }
                return true;
            }

            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                super.shouldOverrideUrlLoading(view, request);
                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
                    handleUrl(request.getUrl().toString());
                }
                return true;
            }

        });
    }


    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (swipeLayout != null) {
            try {
                // Pulling is allowed only when the page is scrolled to the very top. Errors from
                // the layout are printed and ignored.
                swipeLayout.setPullable(getScrollY() == 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // On ACTION_DOWN the same check runs with the current scroll, so pullability is refreshed
        // before each gesture even without a scroll.
        if (event.getAction() == MotionEvent.ACTION_DOWN)
            onScrollChanged(getScrollX(), getScrollY(), getScrollX(), getScrollY());
        return super.onTouchEvent(event);
    }

    @Override
    public void setOverScrollMode(int mode) {
        // Any Throwable from the superclass is printed and swallowed, so this method never throws.
        try {
            super.setOverScrollMode(mode);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public void setOnLoadCallback(OnLoadCallback mCallback) {
        loadCallback = mCallback;
    }

    public void setSwipe(PullToRefreshLayout swipelayout) {
        swipeLayout = swipelayout;
    }


    /**
     * Passing null turns off photo picking for file choosers.
     */
    public void setiPhotoHandler(ThemeAwareActivity.PhotoPicker iPhotoHandler){
        photoHandler=iPhotoHandler;
    }
}
