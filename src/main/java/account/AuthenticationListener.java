/*
 * Receives biometric prompt outcomes: four methods mirror BiometricPrompt.AuthenticationCallback,
 * while cancellation arrives separately.
 */
package account;

import android.hardware.biometrics.BiometricPrompt;

interface AuthenticationListener {

    /**
     * Called directly by FingerprintAuthenticator's negative button, not through
     * AuthCallbackAdapter.
     */
    void onAuthenticationCancelled();

    void onAuthenticationError(int errorCode, CharSequence errString);

    void onAuthenticationFailed();

    void onAuthenticationHelp(int helpCode, CharSequence helpString);

    void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result);

}
