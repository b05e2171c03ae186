package com.talrotia.library.android.interfaces;

/**
 * Result of registering or unregistering the device for push notifications.
 */
public interface GCMRegistOrUnRegistInterface {
    void registOrUnRegistResult(boolean isSuccess);
}
