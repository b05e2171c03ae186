package com.telletro.biometric.r2fas.uap.authservice;

/**
 * Stand-in for the r2fas biometric SDK (com.telletro) reply type StartQuickLoginDataReceive; no registry serves the
 * SDK. The app reads nothing of it beyond the StandardDataReceive error fields.
 */
public class StartQuickLoginDataReceive extends StandardDataReceive {
}
