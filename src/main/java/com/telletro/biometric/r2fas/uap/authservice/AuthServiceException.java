/*
 * Carries the error code and message that the auth service returns in a failed StandardDataReceive
 * reply.
 */
package com.telletro.biometric.r2fas.uap.authservice;

import com.telletro.biometric.r2fas.uap.util.CommonUtil;

public final class AuthServiceException extends Exception {

    private String errorCode;
    private String errorMessage;

    AuthServiceException(String errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    /**
     * Builds the message from the code and message, for example "(E100) Bad input". A blank
     * message gives "(E100) ... no error message ...".
     */
    @Override
    public String getMessage() {
        if (CommonUtil.isBlank(errorMessage)) {
            return "("+errorCode+") ... no error message ...";
        } else {
            return "(" + errorCode + ") " + errorMessage;
        }
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
