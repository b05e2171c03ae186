/*
 * Reports each page load to a LoadCallback as a success or a failure, and sends link navigations
 * to external apps. onPageStarted clears the recorded error, the error callbacks fill it in while
 * the page loads, and onPageFinished turns what was recorded into onSuccess or onFailure. All of
 * this rests on a single lastError string, so the outcome reflects the last error recorded since
 * the most recent page start.
 */
package app.webdialog;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.debugoptions.DebugFlags;
import app.log.Logger;

public class PageLoadClient extends WebViewClient {
    private Context context;
    private LoadCallback callback;
    /**
     * null means no error since the last onPageStarted; otherwise it holds the message passed to
     * onFailure.
     */
    private String lastError = null;
    private String firstUrl = null;

    public PageLoadClient(Context context, LoadCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * With a context it returns true, so the WebView does not load the URL even when no app opened
     * it; with a null context it returns false and the WebView loads the URL.
     */
    private boolean launchExternal(WebView view, String url) {
        if(context == null) return false;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No app handles this URL; the navigation is dropped.
        }
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (DebugFlags.debugFlagI.isEnabled()) {
            Logger.d(DebugFlags.debugFlagI.tag, "-----> DeltaAsiaWebViewClient: onPageFinished");
            Logger.d(DebugFlags.debugFlagI.tag, "arg-> url: " + url);
            Logger.d(DebugFlags.debugFlagI.tag, "sta-> " + ((lastError == null) ? "success" : lastError));
        }
        // For example, a main page answered with 404 "Not Found" ends in onFailure("Error 404: Not
        // Found"). A null callback is tolerated on both branches.
        if(lastError != null) {
            if (callback != null) callback.onFailure(lastError);
        } else {
            if (callback != null) callback.onSuccess();
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Only the first load sets firstUrl; later page starts leave it unchanged.
        if(firstUrl == null) firstUrl = url;
        // Clearing here keeps an error from an earlier page from failing this one.
        lastError = null;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // This older overload records every error it receives, with no main-frame filter.
        this.lastError = "Error " + errorCode + ": " + description;
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
        // Only the main page counts; a failed image or script leaves the page a success.
        if(request != null && !request.isForMainFrame()) return;
        if(errorResponse != null) {
            this.lastError = "Error " + errorResponse.getStatusCode() + ": " + errorResponse.getReasonPhrase();
        } else {
            this.lastError = "Unknown HTTP Error";
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return launchExternal(view, url);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        // Errors from subresources are ignored here, just as for HTTP errors.
        if(request != null && !request.isForMainFrame()) return;
        if(error != null) {
            this.lastError = "Error " + error.getErrorCode() + ": " + error.getDescription();
        } else {
            this.lastError = "Unknown Error";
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
        // Every navigation that reaches this overload, redirects included, goes through
        // launchExternal.
        return launchExternal(view, url);
    }

    public interface LoadCallback {
        void onSuccess();
        void onFailure(String errorMessage);
    }
}
