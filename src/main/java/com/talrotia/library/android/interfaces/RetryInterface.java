package com.talrotia.library.android.interfaces;

/**
 * Implemented by screens with a retry bar: show it, hide it, and move it above the bottom bar.
 */
public interface RetryInterface {
    void retry();

    void retryFinish();

    void setMargin(int margin);
}
