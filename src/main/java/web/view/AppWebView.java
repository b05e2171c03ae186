/*
 * A WebView with JavaScript enabled that hands page navigations and file-input requests to the app
 * instead of handling them itself. Its chrome client answers a file input by asking the
 * PhotoPicker given through setiPhotoHandler for a photo, saving the photo to the media store and
 * passing its URI back to the page. Its view client intercepts every navigation and sends it, by
 * scheme or query parameter, to the dialer, a mail app, the ExampleBroker handler, an in-app or
 * Custom Tab browser, another app, or back into this view. Set the picker before a page opens a
 * file input; until then the chooser is declined.
 */
package web.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.net.Uri;
import android.net.UrlQuerySanitizer;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabsIntent;

import app.log.Logger;

import com.talrotia.centaline.android.R;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.mq.basefragments.ThemeAwareActivity;
import com.talrotia.library.mq.bs.openacc.Common.TelsaRaAPI;

import app.telsara.WebAdActivity;

import java.io.ByteArrayOutputStream;

class AppWebView extends WebView {

    /**
     * Stays null until setiPhotoHandler is called; while it is null, onShowFileChooser returns
     * false.
     */
    private ThemeAwareActivity.PhotoPicker photoHandler = null;

    public AppWebView(Context context) {
        super(context);
        // Renders the view on a hardware layer, using a new Paint.
        this.setLayerType(LAYER_TYPE_HARDWARE, new Paint());
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        // Lets scripts open windows without a user gesture.
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLoadWithOverviewMode(true);
        settings.setAllowFileAccess(true);
        // Lets media play without a user gesture.
        settings.setMediaPlaybackRequiresUserGesture(false);
        this.setWebChromeClient(new WebChromeClient() {
                                    @Override
                                    public Bitmap getDefaultVideoPoster() {
                                        // The default poster can be null; the system alert icon is
                                        // used instead so a bitmap is always returned.
                                        Bitmap bitmap = super.getDefaultVideoPoster();
                                        if (bitmap == null) {
                                            bitmap = BitmapFactory.decodeResource(getResources(), android.R.drawable.ic_dialog_alert);
                                        }
                                        return bitmap;
                                    }

                                    @Override
                                    public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                                        if (photoHandler != null) {
                                            // Request code 4161 must match the check in
                                            // onPhotoResult; a result with any other code is
                                            // answered with an empty array.
                                            photoHandler.pickPhoto(4161, new ThemeAwareActivity.CameraCallback() {
                                                @Override
                                                public void onICameraReady(ThemeAwareActivity.PhotoPicker photoHandler) {
                                                }

                                                @Override
                                                public void onPhotoResult(int requestCode, Bitmap bitmap) {
                                                    // Every path calls onReceiveValue exactly once: with
                                                    // one URI, or with an empty array when the bitmap is
                                                    // null, the code differs or the save fails.
                                                    Uri[] result = null;
                                                    if (bitmap != null && 4161 == requestCode) {
                                                        result = new Uri[1];
                                                        result[0] = saveBitmapToUri(getContext(), bitmap);
                                                        if (result[0] == null) {
                                                            result = new Uri[0];
                                                        }
                                                    } else {
                                                        result = new Uri[0];
                                                    }
                                                    filePathCallback.onReceiveValue(result);
                                                }
                                            });
                                            // True tells the WebView the app owns filePathCallback
                                            // and will answer it; false leaves the request
                                            // unhandled.
                                            return true;
                                        }
                                        return false;
                                    }
                                }
        );
        this.setWebViewClient(new WebViewClient() {

                                  private void handleUrl(String url) {
                                      if (!TextUtils.isEmpty(url)) {
                                          // The external query parameter is read for every URL up
                                          // front but used only by its own branch further down.
                                          UrlQuerySanitizer sanitizer = new UrlQuerySanitizer(url);
                                          String external = null;
                                          if (sanitizer.getValue("external") != null) {
                                              external = sanitizer.getValue("external");
                                          }
                                          if (url.toLowerCase().startsWith("tel:")) {
                                              Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                                              // NEW_TASK is set for the dialer intent only.
                                              intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                              try {
                                                  // Every launch uses the activity returned by
                                                  // AuxiliaryUtil.getCurActivity, not this view's
                                                  // context; a missing dialer shows a toast.
                                                  AuxiliaryUtil.getCurActivity().startActivity(intent);
                                              } catch (ActivityNotFoundException e) {
                                                  Toast.makeText(AuxiliaryUtil.getCurActivity(), AuxiliaryUtil.getString(R.string.no_related_app_msg), Toast.LENGTH_LONG).show();
                                              }
                                          } else if (url.toLowerCase().startsWith("mailto:")) {
                                              Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                                              try {
                                                  AuxiliaryUtil.getCurActivity().startActivity(intent);
                                              } catch (ActivityNotFoundException e) {
                                                  Toast.makeText(AuxiliaryUtil.getCurActivity(), AuxiliaryUtil.getString(R.string.no_related_app_msg), Toast.LENGTH_LONG).show();
                                              }
                                          } else if (!TextUtils.isEmpty(url) && url.regionMatches(true, 0, "ExampleBroker://", 0, "ExampleBroker://".length())) {
                                              Logger.debug("testCode", url);
                                              try {
                                                  // Only URLs containing "landing" anywhere are
                                                  // passed, with their parsed query, to
                                                  // TelsaRaAPI.LandingHandle. Other URLs of this
                                                  // scheme are consumed with no action, and exceptions
                                                  // are only printed.
                                                  if (url.contains("landing")) {
                                                      TelsaRaAPI.LandingHandle(getContext(), sanitizer);
                                                  }
                                              } catch (Exception e) {
                                                  e.printStackTrace();
                                              }
                                          } else if (external != null) {
                                              // external=false in any case opens WebAdActivity
                                              // with request code 8900; any other value opens a
                                              // Custom Tab.
                                              if ("false".equalsIgnoreCase(external)) {
                                                  Intent intent = new Intent(AuxiliaryUtil.getCurActivity(), WebAdActivity.class);
                                                  intent.putExtra("url", url);
                                                  AuxiliaryUtil.getCurActivity().startActivityForResult(intent, 8900);
                                              } else {
                                                  CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                                                  CustomTabsIntent customTabsIntent = builder.build();
                                                  customTabsIntent.launchUrl(AuxiliaryUtil.getCurActivity(), Uri.parse(url));
                                              }
                                          } else if (url.contains("pdf")) {
                                              CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                                              CustomTabsIntent customTabsIntent = builder.build();
                                              customTabsIntent.launchUrl(AuxiliaryUtil.getCurActivity(), Uri.parse(url));
                                          } else if (!url.toLowerCase().startsWith("http")) {
                                              Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                              // Checks for a resolving activity before starting
                                              // it, so an unknown scheme shows a toast instead of
                                              // throwing.
                                              boolean isIntentSafe = AuxiliaryUtil.getCurActivity().getPackageManager().queryIntentActivities(intent, 0).size() > 0;
                                              if (isIntentSafe) {
                                                  AuxiliaryUtil.getCurActivity().startActivity(intent);
                                              } else {
                                                  Toast.makeText(AuxiliaryUtil.getCurActivity(), AuxiliaryUtil.getString(R.string.no_related_app_msg), Toast.LENGTH_LONG).show();
                                              }
                                          } else if (url.toLowerCase().startsWith("https://play.google.com/store/apps/details")) {
                                              // Opens Play Store detail links with ACTION_VIEW,
                                              // with no fallback if nothing handles the intent.
                                              Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                              AuxiliaryUtil.getCurActivity().startActivity(intent);
                                          } else {
                                              // All other http(s) URLs load into this same view.
                                              loadUrl(url);
                                          }
                                      }
                                  }

                                  @Override
                                  public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                      // Each overload acts only on its own API range, so a URL is
                                      // handled once: below N this String overload, and from N on
                                      // the request overload.
                                      super.shouldOverrideUrlLoading(view, url);
                                      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                                          handleUrl(url);
                                      }
                                      // Always true, so the WebView never navigates by itself;
                                      // handleUrl alone decides what happens.
                                      return true;
                                  }

                                  @Override
                                  public boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest request) {
                                      super.shouldOverrideUrlLoading(view, request);
                                      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                          handleUrl(request.getUrl().toString());
                                      }
                                      return true;
                                  }

                              }
        );
    }

    private Uri saveBitmapToUri(Context context, Bitmap bitmap) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        // insertImage stores the bitmap under the title "IMG_" plus the current milliseconds and
        // returns the new content URI as a string, or null on failure.
        String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "IMG_" + System.currentTimeMillis(), null);
        // A null path becomes a null Uri, which onPhotoResult turns into an empty array.
        return path == null ? null : Uri.parse(path);
    }

    /**
     * Replaces the picker; the new one is used from the next file chooser on.
     */
    public void setiPhotoHandler(ThemeAwareActivity.PhotoPicker photoHandler) {

        this.photoHandler = photoHandler;
    }
}
