/*
 * Decides from a server check whether the user must fill in a web form before a given action runs.
 * handleThenRun asks the check-status endpoint, and the result either runs the action at once or
 * opens the form in a WebViewDialog. That dialog closes itself when its page reaches the end path,
 * and the action runs from the dialog's dismiss listener. A request failure, a parse failure or a
 * missing field counts as no form needed.
 */
package app.webdialog;

import android.content.Context;
import android.content.DialogInterface;
import android.webkit.WebView;

import com.talrotia.centaline.vioo.AdvertisementHelper;
import com.talrotia.centaline.vioo.ViooWebpageUrlConstants;
import com.talrotia.centaline.vioo.ViooWebpageUrlConstants.Query.Language;
import com.talrotia.centaline.vioo.ViooWebpageUrlConstants.Query.LightDarkMode;
import com.talrotia.library.android.request.RequestCommand;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicReference;

import config.AdShowConfig;
import app.debugoptions.DebugFlags;
import app.log.Logger;

public class HkidrStatusChecker {
    public interface CheckingCallback {
        void onCheckingResult(boolean shouldDoVerification);
    }

    /**
     * Only isAccepted is read, and the Boolean wrapper keeps an absent field (null) apart from an
     * explicit false.
     */
    private static class StatusResponse implements Serializable {
        @SerializedName(value = "isAccepted")
        @Expose
        Boolean accepted;
    }

    /**
     * The holder class is loaded on the first getInstance call, so the single instance is created
     * lazily.
     */
    private static class SingletonHolder {
        private static final HkidrStatusChecker instance = new HkidrStatusChecker();
    }

    private HkidrStatusChecker() {}

    public static HkidrStatusChecker getInstance() {
        return HkidrStatusChecker.SingletonHolder.instance;
    }

    public void handleThenRun(Context context, Runnable r) {
        requestStatus((isDisplayForm) -> showFormOrRun(context, r, isDisplayForm));
    }

    private static void showFormOrRun(Context context, Runnable r, boolean needVerification) {
        if (DebugFlags.debugFlagI.isEnabled())
            Logger.d(DebugFlags.debugFlagI.tag, "Vioo Webpage: HKIDR Form is " + (needVerification ? "enabled" : "disabled"));

        if (needVerification) {
            String url = AdvertisementHelper.getContentPageUrl(
                    ViooWebpageUrlConstants.ContentPage.HKIDR_FORM, LightDarkMode.getCurrent(), Language.getCurrent());
            // The load callback must dismiss its own dialog, but the lambda is created before the
            // constructor returns; the AtomicReference gives it a holder that is filled in by this
            // same set call.
            AtomicReference<WebViewDialog> dialog = new AtomicReference<>();
            dialog.set(new WebViewDialog(context, url, -1, (view, currentUrl, isReady) ->
                    onUrlLoaded(dialog, view, currentUrl, isReady)));
            // The action waits for dismiss, so it runs once the form reaches its end page or the
            // dialog is closed in some other way.
            dialog.get().setOnDismissListener((di) -> runAfterDismiss(r, di));
            dialog.get().show();
        } else {
            r.run();
        }
    }

    private static void onUrlLoaded(AtomicReference<WebViewDialog> dialog, WebView view, String currentUrl, boolean isReady) {
        // Close the form once it has navigated to the end page
        if(currentUrl.contains(ViooWebpageUrlConstants.getDomain() + ViooWebpageUrlConstants.ContentPage.HKIDR_END.getPath())) {
            dialog.get().dismiss();
        }
    }

    private static void runAfterDismiss(Runnable r, DialogInterface dialogInterface) {
        r.run();
    }

    /**
     * Both the success and the error path end in exactly one onCheckingResult call.
     */
    private static void requestStatus(CheckingCallback onCheck) {
        String url = buildStatusUrl();
        RequestCommand.send4StringCommon(response -> parseStatusResponse(onCheck, response),
                error -> onStatusError(onCheck, error),
                url, "");
    }

    private static String buildStatusUrl() {
        ViooWebpageUrlConstants.QueryBuilder builder = new ViooWebpageUrlConstants.QueryBuilder()
                .append("serverToken", AdShowConfig.getInstance().getServerToken());

        // The server token goes in as the serverToken query parameter appended by the builder.
        String url = ViooWebpageUrlConstants.getDomain() + "/api/api/web/hkidr/check-status" + builder.toString();
        if(DebugFlags.debugFlagI.isEnabled())
            Logger.d(DebugFlags.debugFlagI.tag, "Vioo Webpage CheckAdvertisementStatus URL: " + url);
        return url;
    }

    private static void parseStatusResponse(CheckingCallback onCheck, String response) {
        if(DebugFlags.debugFlagI.isEnabled())
            Logger.d(DebugFlags.debugFlagI.tag, "Vioo Webpage: HKIDR check-status response: " + response);

        StatusResponse serverResponse;
        try {
            // Lenient parsing accepts loosely formed JSON, and only @Expose fields are bound; a
            // syntax error counts as no form needed.
            Gson gson = new GsonBuilder()
                    .setLenient()
                    .excludeFieldsWithoutExposeAnnotation()
                    .create();
            serverResponse = gson.fromJson(response, StatusResponse.class);
        } catch(JsonSyntaxException e) {
            onCheck.onCheckingResult(false);
            return;
        }

        // The form is only needed when the server explicitly reports it as not accepted
        if(serverResponse != null && serverResponse.accepted != null) {
            if(!serverResponse.accepted) {
                onCheck.onCheckingResult(true);
            } else {
                onCheck.onCheckingResult(false);
            }
        } else {
            onCheck.onCheckingResult(false);
        }
    }

    private static void onStatusError(CheckingCallback onCheck, VolleyError error) {
        // A network or server error skips the form, so the action runs directly.
        onCheck.onCheckingResult(false);
    }
}
