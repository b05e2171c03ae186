package com.talrotia.library.android.interfaces;

/**
 * Receives the start-up progress flags of Bmp108Manager (bit 1 app data, 2 108 data, 4 login).
 */
public interface HandlerInterface {
    void handleMessage(int type);
}
