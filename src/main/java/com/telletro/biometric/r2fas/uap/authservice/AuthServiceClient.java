package com.telletro.biometric.r2fas.uap.authservice;

import android.util.Log;

import app.log.Logger;

import com.talrotia.android.iq.util.TradeLoginManager;
import com.telletro.biometric.r2fas.uap.util.CommonUtil;
import com.telletro.biometric.r2fas.uap.util.JsonUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

public final class AuthServiceClient {

    public static final String AUTH_FUN_startRegistration = "AuthServiceClient.startRegistration()";
    public static final String AUTH_FUN_continueRegistration = "AuthServiceClient.continueRegistration()";
    public static final String AUTH_FUN_startLogin = "AuthServiceClient.startLogin()";
    public static final String AUTH_FUN_continueLogin = "AuthServiceClient.continueLogin()";
    public static final String AUTH_FUN_startQuickLogin = "AuthServiceClient.startQuickLogin()";
    public static final String AUTH_FUN_continueQuickLogin = "AuthServiceClient.continueQuickLogin()";
    public static final String AUTH_FUN_verifyUser = "AuthServiceClient.verifyUser()";
    public static final String AUTH_FUN_continueLogin2 = "AuthServiceClient.continueLogin2()";
    public static final String AUTH_FUN_continueSecondLogin = "AuthServiceClient.continueSecondLogin()";
    public static final String AUTH_FUN_continueSecondLogin2 = "AuthServiceClient.continueSecondLogin2()";

    private static final String CONTENT_TYPE_JSON = "application/json";

    private static final String LOG_TAG = "auth_log";

    private static HttpURLConnection prepareConnection(String httpMethod, String urlSuffix, boolean doOutput, String contentType) throws IOException {
        URL url = new URL("https://" + TradeLoginManager.loginAuthType + "/r2fas" + urlSuffix);
        Logger.debug("url",url.toString());
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod(httpMethod);
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(30000);
        conn.setUseCaches(false);
        conn.setDoOutput(doOutput);
        conn.setRequestProperty("Content-Type", contentType);
        return conn;

    }


    /**
     * Performs one POST and returns the reply body decoded as UTF-8. The body is read from the
     * normal stream only when the status equals okResponseCode, and from the error stream
     * otherwise. As a result, a non-OK reply's body comes back as text rather than as the
     * IOException that getInputStream raises for error statuses.
     */
    private static String sendToAuthServicePost(String urlSuffix, String reqData, String contentType, int okResponseCode) throws IOException {
        HttpURLConnection conn = null;
        try {
            conn = prepareConnection("POST", urlSuffix, true, contentType);
            conn.connect();

            OutputStreamWriter writer = null;
            try {
                writer = new OutputStreamWriter(conn.getOutputStream(), Charset.forName("UTF-8"));
                writer.write(reqData);
                writer.flush();
            } finally {
                // Closing the writer also closes the request stream, which completes the body
                // before getResponseCode waits for the reply.
                if (writer != null) {
                    writer.close();
                }
            }

            InputStream respStream;
            if (conn.getResponseCode() == okResponseCode) {
                respStream = conn.getInputStream();
            } else {
                // When the error reply has no body this stream is null, which is treated as an
                // empty body.
                respStream = conn.getErrorStream();
            }
            if (respStream == null) {
                return "";
            }

            InputStreamReader reader = null;
            try {
                reader = new InputStreamReader(respStream, Charset.forName("UTF-8"));

                StringBuilder builder = new StringBuilder();

                // Reads at most 1024 chars per call until -1 and appends only numRead chars each
                // time. For example, a 2500-char body might arrive as 1024, 1024 and 452, so
                // appending the whole buffer would add stale chars.
                char[] buffer = new char[1024];
                int numRead = reader.read(buffer);
                while (numRead != -1) {
                    builder.append(buffer, 0, numRead);
                    numRead = reader.read(buffer);
                }

                return builder.toString();
            } finally {
                if (reader != null) {
                    reader.close();
                }
            }
        } finally {
            // Runs whether writing, reading or decoding threw, so the connection is always
            // released.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Returns null without any network call when sendObj is null or serializes to blank JSON. An
     * empty reply also yields null, because convertToObject returns null for blank text. Only
     * payload lengths are logged, never their content. The HTTP status is not checked here, so an
     * error body is parsed into recvClazz like any other reply.
     */
    private static <T> T sendToAuthServicePostJson(String urlSuffix, Object sendObj, Class<T> recvClazz, int okResponseCode) throws AuthServiceException, IOException {
        if (sendObj == null) {
            return null;
        }

        String reqJsonData = JsonUtil.convertFromObject(sendObj);
        if (CommonUtil.isBlank(reqJsonData)) {
            return null;
        }

        Log.d(LOG_TAG, "[DEST] " + urlSuffix);

        Log.d(LOG_TAG, "send begin >>>");
        Log.d(LOG_TAG, "length=" + reqJsonData.length());
        Log.d(LOG_TAG, "<<< send end");

        String recvJsonData = sendToAuthServicePost(urlSuffix, reqJsonData, CONTENT_TYPE_JSON, okResponseCode);

        Log.d(LOG_TAG, "receive begin >>>");
        Log.d(LOG_TAG, "length=" + recvJsonData.length());
        Log.d(LOG_TAG, "<<< receive end");

        T retObj = JsonUtil.convertToObject(recvJsonData, recvClazz);

        // instanceof is false for null, so an empty reply passes through as null instead of
        // throwing.
        if (retObj instanceof StandardDataReceive) {
            StandardDataReceive stdRecv = (StandardDataReceive) retObj;
            if (stdRecv.isError()) {
                throw new AuthServiceException(stdRecv.getErrorCode(), stdRecv.getErrorMessage());
            }
        }

        return retObj;
    }


    /**
     * Each operation below POSTs to its own /public/api/v1 path and treats status 200 as the only
     * success code.
     */
    @SuppressWarnings({"unused"})

    public static ContinueLoginDataReceive continueLogin(ContinueLoginDataSend sendObj) throws AuthServiceException, IOException {
        return sendToAuthServicePostJson("/public/api/v1/contLogin", sendObj, ContinueLoginDataReceive.class, 200);
    }

    public static ContinueLogin2DataReceive continueLogin2(ContinueLogin2DataSend sendObj) throws AuthServiceException, IOException {
        return sendToAuthServicePostJson("/public/api/v1/contLogin2", sendObj, ContinueLogin2DataReceive.class, 200);
    }

    public static ContinueQuickLoginDataReceive continueQuickLogin(ContinueQuickLoginDataSend sendObj) throws AuthServiceException, IOException {
        return sendToAuthServicePostJson("/public/api/v1/contQuickLogin", sendObj, ContinueQuickLoginDataReceive.class, 200);
    }

    public static ContinueRegistrationDataReceive continueRegistration(ContinueRegistrationDataSend sendObj) throws AuthServiceException, IOException {
        return sendToAuthServicePostJson("/public/api/v1/contReg", sendObj, ContinueRegistrationDataReceive.class, 200);
    }

    @SuppressWarnings({"unused"})
    public static ContinueSecondLoginOutData continueSecondLogin(ContinueSecondLoginInData sendObj) throws AuthServiceException, IOException {
        return sendToAuthServicePostJson("/public/api/v1/contSecondLogin", sendObj, ContinueSecondLoginOutData.class, 200);
    }


    /**
     * Uses the same reply type as continueLogin2, although it has its own request type and
     * endpoint.
     */
    public static ContinueLogin2DataReceive continueSecondLogin2(ContinueSecondLoginIn2Data sendObj) throws AuthServiceException, IOException {
        return sendToAuthServicePostJson("/public/api/v1/contSecondLogin2", sendObj, ContinueLogin2DataReceive.class, 200);
    }

    @SuppressWarnings({"unused"})
    public static void init() {
        JsonUtil.init();
    }

    public static StartLoginDataReceive startLogin(StartLoginDataSend sendObj) throws AuthServiceException, IOException {
        return sendToAuthServicePostJson("/public/api/v1/startLogin", sendObj, StartLoginDataReceive.class, 200);
    }


    public static StartQuickLoginDataReceive startQuickLogin(StartQuickLoginDataSend sendObj) throws AuthServiceException, IOException {
        return sendToAuthServicePostJson("/public/api/v1/startQuickLogin", sendObj, StartQuickLoginDataReceive.class, 200);
    }


    public static StartRegistrationDataReceive startRegistration(StartRegistrationDataSend sendObj) throws AuthServiceException, IOException {
        return sendToAuthServicePostJson("/public/api/v1/startReg", sendObj, StartRegistrationDataReceive.class, 200);
    }

    @SuppressWarnings({"unused"})

    public static VerifyUserDataReceive verifyUser(VerifyUserDataSend sendObj) throws AuthServiceException, IOException {
        return sendToAuthServicePostJson("/public/api/v1/verifyUser", sendObj, VerifyUserDataReceive.class, 200);
    }


}
