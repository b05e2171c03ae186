package com.talrotia.library.android.util;

import com.android.volley.Response;

import java.util.HashMap;

class UsSsipResponseListener implements Response.Listener<String> {

    final HashMap loginResult;
    final String sessionKey;

    /**
     *
     * @param result loginResult by login
     * @param requestSessionId session id from login
     */
    UsSsipResponseListener(final HashMap result, final String requestSessionId) {
        loginResult=result;
        sessionKey=requestSessionId;
    }
    @Override
    public void onResponse(String response) {
        //connect on a separate thread
        new UsSsipConnectThread(this,response).start();

    }


}
