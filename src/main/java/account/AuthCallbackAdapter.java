/*
 * Forwards each system biometric prompt callback to an AuthenticationListener after letting the
 * platform base class run its own handling first. FingerprintAuthenticator wraps its encrypt or
 * decrypt listener in one of these and passes it to BiometricPrompt.authenticate.
 */
package account;

import android.hardware.biometrics.BiometricPrompt;

public class AuthCallbackAdapter extends BiometricPrompt.AuthenticationCallback {
    private AuthenticationListener listener;

    /**
     * The listener is stored as given. A null one would make every forwarded callback throw
     * NullPointerException. onAuthenticationCancelled is never forwarded from here.
     */
    public AuthCallbackAdapter(AuthenticationListener callback) {
        this.listener = callback;
    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
        super.onAuthenticationError(errorCode, errString);

        listener.onAuthenticationError(errorCode, errString);
    }

    @Override
    public void onAuthenticationFailed() {
        super.onAuthenticationFailed();
        listener.onAuthenticationFailed();
    }

    @Override
    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
        super.onAuthenticationHelp(helpCode, helpString);
        listener.onAuthenticationHelp(helpCode, helpString);
    }

    @Override
    public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
        super.onAuthenticationSucceeded(result);
        listener.onAuthenticationSucceeded(result);
    }
}
