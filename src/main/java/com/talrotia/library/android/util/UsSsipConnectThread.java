package com.talrotia.library.android.util;

import app.chart2.ConnectionUtils;

class UsSsipConnectThread extends Thread {

    final UsSsipResponseListener owner;
    final String responseBody;
    /**
     * @param aThis listener holding the login result and session id
     * @param response us ssip response body
     */
    UsSsipConnectThread(UsSsipResponseListener aThis, String response) {
        super();
        owner=aThis;
        responseBody=response;
    }

    public void run() {
        LoginSessionManager.ssipUS = responseBody;
        LoginSessionManager.ssportUS = "443";
        ConnectionUtils.initController();
        if(!ConnectionUtils.buildTcpConnection(1)){
            ConnectionUtils.closeTcpConnection();
            ConfigurationUtils.usQuoteType = 1;
        }
        LoginSessionManager.finishLogin(owner.loginResult, owner.sessionKey);
    }
}
