package com.telletro.biometric.r2fas.uap.authservice;

/**
 * Stand-in for the r2fas biometric SDK (com.telletro) request type ContinueRegistrationDataSend; no registry serves the
 * SDK. The app only passes it through to JSON.
 */
public class ContinueRegistrationDataSend {
}
