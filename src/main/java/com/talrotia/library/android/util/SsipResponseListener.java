package com.talrotia.library.android.util;

import com.android.volley.Response;

import java.util.HashMap;

class SsipResponseListener implements Response.Listener<String> {

    final HashMap loginResult;
    final String sessionKey;
    /**
     *
     * @param result loginResult
     * @param requestSessionId session id got from login
     */
    SsipResponseListener(final HashMap result, final String requestSessionId) {
        loginResult=result;
        sessionKey=requestSessionId;
    }
    @Override
    public void onResponse(String response) {

        //connect on a separate thread
        new SsipConnectThread(this,response).start();

    }


}
