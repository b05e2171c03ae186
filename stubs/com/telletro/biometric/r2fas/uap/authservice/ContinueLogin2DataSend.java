package com.telletro.biometric.r2fas.uap.authservice;

/**
 * Stand-in for the r2fas biometric SDK (com.telletro) request type ContinueLogin2DataSend; no registry serves the
 * SDK. The app only passes it through to JSON.
 */
public class ContinueLogin2DataSend {
}
