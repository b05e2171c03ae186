/*
 * Decides whether a Vioo web advertisement should be shown, and builds the URLs for ad, content
 * and order-type pages. checkIsAdvertisementRequired asks the server through sendStatusRequest,
 * whose Volley callbacks feed onStatusChecked. That method then calls the caller's ResultCallback
 * with either a page URL or null. For CENTER ads, the AdShowConfig status table is shared state:
 * once an ad is reported enabled for an access/screen pair, later checks for that pair return null
 * without a request. All URL builders take the domain and query pieces from
 * ViooWebpageUrlConstants.
 */
package com.talrotia.centaline.vioo;

import androidx.annotation.NonNull;

import app.log.Logger;
import config.AdShowConfig;
import app.debugoptions.DebugFlags;
import com.talrotia.library.android.request.RequestCommand;
import com.android.volley.VolleyError;

public class AdvertisementHelper {

    /**
     * Reads the current access and language once, at call time, so the URL handed back later uses
     * these values even if they change while the request is in flight.
     */
    public static void checkIsAdvertisementRequired(ViooWebpageUrlConstants.Query.Type type, @NonNull ViooWebpageUrlConstants.Query.Screen screen, @NonNull ResultCallback resultCallback) {
        ViooWebpageUrlConstants.Query.Access access = ViooWebpageUrlConstants.Query.Access.getCurrent();
        ViooWebpageUrlConstants.Query.Language language = ViooWebpageUrlConstants.Query.Language.getCurrent();

        if (ViooWebpageUrlConstants.Query.Type.CENTER.equals(type)) {
            // The table is keyed by access and screen only, not language, so a CENTER ad shown in
            // TC also suppresses it in SC.
            Boolean isAdShowed = (Boolean) AdShowConfig.getInstance().getCenterAdShowStatusTable().getCell(access, screen);
            if (null != isAdShowed && isAdShowed) {
                // when center Ad is showed, do not check it again
                resultCallback.onResult(null);
                return;
            }
        }

        // The result arrives asynchronously through the callback, after this method has already
        // returned.
        sendStatusRequest(type, screen, access, isEnabled ->
                onStatusChecked(type, screen, access, language, resultCallback, isEnabled));
    }

    private static void sendStatusRequest(ViooWebpageUrlConstants.Query.Type type, @NonNull ViooWebpageUrlConstants.Query.Screen screen,
                                          @NonNull ViooWebpageUrlConstants.Query.Access access, @NonNull CheckingCallback checkingCallback) {
        // Any request failure reaches onStatusFailure and becomes "disabled", so the caller gets
        // null rather than an error.
        RequestCommand.send4StringCommon(
                response -> onStatusSuccess(checkingCallback, response),
                error -> onStatusFailure(checkingCallback, error),
                getCheckAdvertisementStatusUrl(type, screen, access),
                "");
    }

    private static void onStatusChecked(ViooWebpageUrlConstants.Query.Type type, @NonNull ViooWebpageUrlConstants.Query.Screen screen, @NonNull ViooWebpageUrlConstants.Query.Access access, ViooWebpageUrlConstants.Query.Language language,
                                        @NonNull ResultCallback resultCallback, boolean isEnabled) {
        if (DebugFlags.debugFlagI.isEnabled()) {
            Logger.debug(DebugFlags.debugFlagI.tag, "Vioo Webpage Advertisement: " + type.getQueryValue() + " "
                    + screen.getQueryValue() + " " + access.getQueryValue() + " "
                    + language.getQueryValue() + " is " + (isEnabled ? "enabled" : "disabled"));
        }
        // The CENTER cell is marked only here, so a failed or disabled check leaves the pair
        // eligible on the next call.
        if (isEnabled) {
            if (ViooWebpageUrlConstants.Query.Type.CENTER.equals(type)) {
                // when center Ad is showed, do not check it again
                AdShowConfig.getInstance().getCenterAdShowStatusTable().setCell(access, screen, true);
            }

            resultCallback.onResult(getAdvertisementPageUrl(type, screen, access, language));
        } else {
            resultCallback.onResult(null);
        }
    }

    public static String getAdvertisementPageUrl(ViooWebpageUrlConstants.Query.Type type, @NonNull ViooWebpageUrlConstants.Query.Screen screen, @NonNull ViooWebpageUrlConstants.Query.Access access,
                                                 ViooWebpageUrlConstants.Query.Language language) {

        // For example, CENTER, HOME, public access and TC give domain +
        // "/adv?serverToken=<token>&type=CENTER&screen=HOME&access=PUBLIC&lang=TC". A null server
        // token drops that pair.
        String url = ViooWebpageUrlConstants.getDomain()
                + "/adv"
                + new ViooWebpageUrlConstants.QueryBuilder()
                .append("serverToken", AdShowConfig.getInstance().getServerToken())
                .append(type.getQueryKey(), type.getQueryValue())
                .append(screen.getQueryKey(), screen.getQueryValue())
                .append(access.getQueryKey(), access.getQueryValue())
                .append(language.getQueryKey(), language.getQueryValue())
                .toString();
        if (DebugFlags.debugFlagI.isEnabled()) {
            Logger.debug(DebugFlags.debugFlagI.tag, "Vioo Webpage AdvertisementPage URL: " + url);
        }
        return url;
    }

    public static String getCheckAdvertisementStatusUrl(ViooWebpageUrlConstants.Query.Type type, @NonNull ViooWebpageUrlConstants.Query.Screen screen, @NonNull ViooWebpageUrlConstants.Query.Access access) {
        // Unlike the page URL, this carries no server token or language, so the status check
        // depends only on type, screen and access.
        String url = ViooWebpageUrlConstants.getDomain()
                + "/api/api/web/advertisement/check-adv"
                + new ViooWebpageUrlConstants.QueryBuilder()
                .append(type.getQueryKey(), type.getQueryValue())
                .append(screen.getQueryKey(), screen.getQueryValue())
                .append(access.getQueryKey(), access.getQueryValue())
                .toString();
        if (DebugFlags.debugFlagI.isEnabled()) {
            Logger.debug(DebugFlags.debugFlagI.tag, "Vioo Webpage CheckAdvertisementStatus URL: " + url);
        }
        return url;
    }

    /**
     * Convenience overload that fills in the current theme and language.
     */
    public static String getContentPageUrl(ViooWebpageUrlConstants.ContentPage page) {
        return getContentPageUrl(page, ViooWebpageUrlConstants.Query.LightDarkMode.getCurrent(), ViooWebpageUrlConstants.Query.Language.getCurrent());
    }

    public static String getOrderTypesInfoUrl(String securityCode) {
        return getOrderTypesInfoUrl(ViooWebpageUrlConstants.Query.LightDarkMode.getCurrent(), ViooWebpageUrlConstants.Query.Language.getCurrent(), securityCode);
    }

    public static String getContentPageUrl(
            ViooWebpageUrlConstants.ContentPage page,
            ViooWebpageUrlConstants.Query.LightDarkMode lightDarkMode,
            ViooWebpageUrlConstants.Query.Language language
    ) {

        String url = ViooWebpageUrlConstants.getDomain()
                + page.getPath()
                + new ViooWebpageUrlConstants.QueryBuilder()
                .append("serverToken", AdShowConfig.getInstance().getServerToken())
                .append(lightDarkMode.getQueryKey(), lightDarkMode.getQueryValue())
                .append(language.getQueryKey(), language.getQueryValue())
                .toString();

        if (DebugFlags.debugFlagI.isEnabled())
            Logger.debug(DebugFlags.debugFlagI.tag, "Vioo Webpage Content URL: " + url);
        return url;
    }

    public static String getOrderTypesInfoUrl(
            ViooWebpageUrlConstants.Query.LightDarkMode lightDarkMode,
            ViooWebpageUrlConstants.Query.Language language,
            String securityCode) {

        // securityCode must not be null. Only the exact string "US" selects the US page; any other
        // code gets the general one.
        String url = ViooWebpageUrlConstants.getDomain() +
                (securityCode.equals("US") ? "/ordertypesus" : "/ordertypes") +
                new ViooWebpageUrlConstants.QueryBuilder()
                        .append(lightDarkMode.getQueryKey(), lightDarkMode.getQueryValue())
                        .append(language.getQueryKey(), language.getQueryValue())
                        .toString();

        if (DebugFlags.debugFlagI.isEnabled()) {
            Logger.debug(DebugFlags.debugFlagI.tag, "Vioo Webpage getOrderTypesInfoUrl: " + url);
        }
        return url;
    }

    /**
     * Receives the ad page URL, or null when no ad should be shown: the ad is disabled, the check
     * failed, or a CENTER ad was already shown.
     */
    public interface ResultCallback {
        void onResult(String advertisementUrl);
    }

    private interface CheckingCallback {
        void onCheckingResult(boolean isEnabled);
    }

    /**
     * Any successful response is reported as enabled, and the response text is not read.
     */
    private static void onStatusSuccess(CheckingCallback checkingCallback, String response) {
        boolean resultStatus = true;
        checkingCallback.onCheckingResult(resultStatus);
    }

    /**
     * Network and server errors are treated the same as a disabled ad.
     */
    private static void onStatusFailure(CheckingCallback checkingCallback, VolleyError error) {
        checkingCallback.onCheckingResult(false);
    }
}
