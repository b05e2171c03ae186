/*
 * Worker started by SsipResponseListener with the ssip response body. A body under 100 characters
 * that contains a colon is split into LoginSessionManager.ssip/ssport, after which connection 0 is
 * opened, the 108 data is resent and finishLogin runs with the listener's login result and session
 * key. An invalid body or a failed connection ends in notifyLoginFailed.
 */
package com.talrotia.library.android.util;

import app.chart2.ConnectionUtils;
import app.log.Logger;

class SsipConnectThread extends Thread {

    final SsipResponseListener owner;
    final String responseBody;
    /**
     * @param aThis listener holding the login result and session id
     * @param response ssip response body
     */
    SsipConnectThread(SsipResponseListener aThis, String response) {
        super();
        owner=aThis;
        responseBody=response;
    }

    public void run() {
        // The split is at the first colon: "host:9000" gives "host" and "9000".
        if (responseBody.length() < 100 && responseBody.contains(":")) {
            LoginSessionManager.ssip = responseBody.substring(0, responseBody.indexOf(":"));
            LoginSessionManager.ssport = responseBody.substring(responseBody.indexOf(":") + 1);
            ConnectionUtils.initController();

            if(!ConnectionUtils.buildTcpConnection(0)){
                ConnectionUtils.closeTcpConnection();
                Logger.debug("fail","us ss fail");
                LoginSessionManager.notifyLoginFailed();
            }else{

                //after connecting to SS, send 108 again
                try {
                    Bmp108Manager.initSs108DataInThread(Bmp108Manager.getBmpBrokerSender());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                LoginSessionManager.finishLogin(owner.loginResult, owner.sessionKey);
            }
        } else {
            Logger.debug("fail"," ssip invalid");
            LoginSessionManager.notifyLoginFailed();
        }
    }
}
