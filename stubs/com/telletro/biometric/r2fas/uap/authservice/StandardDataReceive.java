package com.telletro.biometric.r2fas.uap.authservice;

/**
 * Stand-in for the r2fas biometric SDK's (com.telletro) common reply of the auth service: an error
 * flag with code and message. Only the members the app calls.
 */
public class StandardDataReceive {
    private boolean error;
    private String errorCode;
    private String errorMessage;

    public boolean isError() {
        return error;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
