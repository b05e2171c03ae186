/*
 * Ties fingerprint authentication to an AES key kept in the Android keystore. startAuth stores the
 * fingerprint manager and builds a cipher, in encrypt mode when saving and in decrypt mode
 * otherwise; authenticate then passes a cipher as a CryptoObject to FingerprintManagerCompat. The
 * key requires user authentication, so a cipher becomes usable only through that fingerprint
 * check. The IV is shared through LoginPrefs: encrypt mode saves a new IV, decrypt mode reads the
 * last one, and a key is generated only while no IV is stored. Results reach the caller's
 * AuthCallback through the BaseAuthCallback subclasses, each tagged with the mode flag.
 */
package account;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;

public class FingerprintAuthHelper extends FingerprintManager.AuthenticationCallback {
    private KeyStore keyStore;
    private KeyGenerator keyGenerator;
    private FingerprintManagerCompat fingerprintManager;
    private CancellationSignal cancellationSignal;
    private Context context;
    /**
     * Static, so the mode passed to the most recently constructed helper is the one that every
     * instance and inner callback reports.
     */
    private static boolean isSavingPassword;
    AuthCallback callback;
    /**
     * Holds the message of the last keystore setup failure, which is also written to the log.
     */
    private String initError;

    public FingerprintAuthHelper(Context context, AuthCallback callback, boolean isSavingPassword) {
        this.context = context;
        this.callback = callback;
        FingerprintAuthHelper.isSavingPassword = isSavingPassword;
    }

    /**
     * Any failure while building the cipher or starting the sensor is caught here and reported
     * through the wrapper's callback, so savePassword and getPassword never throw.
     */
    private void authenticate(@NonNull CancellationSignal cancellationSignal, @NonNull BaseAuthCallback baseAuthCallback, int cipherFlag) {
        try {
            Cipher cipher = createCipher(cipherFlag);
            FingerprintManagerCompat.CryptoObject cryptoObject = new FingerprintManagerCompat.CryptoObject(cipher);
            // Passes flags 0 and a null handler; the cancellation signal lets
            // onAuthenticationFailed stop the session.
            fingerprintManager.authenticate(cryptoObject, 0, cancellationSignal, baseAuthCallback, null);
        } catch (Throwable throwable) {
            baseAuthCallback.getCallback().onFailure(isSavingPassword, "An error occurred: " + throwable.getMessage());
        }
    }

    private Cipher createCipher(int cipherFlag) throws NoSuchPaddingException, NoSuchAlgorithmException, UnrecoverableKeyException, KeyStoreException, InvalidKeyException, InvalidAlgorithmParameterException {

        initKeyStore();
        // The transformation is AES/CBC/PKCS7Padding, which matches the block mode and padding the
        // key was built with; a keystore key restricted to these refuses any other combination at
        // init.
        final Cipher cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                + KeyProperties.BLOCK_MODE_CBC + "/"
                + KeyProperties.ENCRYPTION_PADDING_PKCS7);
        Key secretKey = keyStore.getKey("FINGERPRINT_KEY", null);
        // When no key exists under the alias, the method returns null instead of throwing.
        if (secretKey == null) {
            return null;
        }
        // Encrypt mode lets the cipher pick its own IV and stores it, because CBC decryption must
        // use the same IV that encryption used; decrypt mode reads that stored IV back.
        if (cipherFlag == Cipher.ENCRYPT_MODE) {
            cipher.init(cipherFlag, secretKey);
            LoginPrefs.saveIv(cipher.getIV());
        } else {
            byte[] lastIv = LoginPrefs.getLastIv();
            cipher.init(cipherFlag, secretKey, new IvParameterSpec(lastIv));
        }
        return cipher;
    }

    /**
     * The key can encrypt and decrypt, but only with CBC and PKCS7 padding; because user
     * authentication is required and no validity period is set, each use of the key needs a fresh
     * fingerprint match.
     */
    private KeyGenParameterSpec buildKeySpec() {
        KeyGenParameterSpec keyGenParameterSpec = new KeyGenParameterSpec.Builder(
                "FINGERPRINT_KEY",
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                .setUserAuthenticationRequired(true)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                .build();
        return keyGenParameterSpec;
    }

    private boolean initKeyStore() {
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            // The Android keystore has to be loaded, with null parameters, before keys can be read
            // from it.
            keyStore.load(null);
            // Generating a key under the same alias would replace the current one, so a key is
            // made only while no IV is stored, that is, before the first encrypt-mode cipher has
            // been set up.
            if (LoginPrefs.getLastIv() == null) {
                KeyGenParameterSpec keySpec = buildKeySpec();
                keyGenerator.init(keySpec);
                keyGenerator.generateKey();
            }

            return true;
        } catch (Throwable throwable) {
            logInitError("Failed init of keyStore & keyGenerator: " + throwable.getMessage());
        }

        return false;
    }

    private void logInitError(String message) {
        initError = message;
        Log.w("FingerPrintAuthHelper", message);
    }

    public void startAuth(FingerprintManagerCompat fingerprintManager) {

        this.fingerprintManager = fingerprintManager;
        // A fresh signal is made for each session, because onAuthenticationFailed cancels it and a
        // cancelled signal stays cancelled.
        cancellationSignal = new CancellationSignal();

        if (isSavingPassword) {
            try {
                // This cipher is not kept; authenticate builds another one, so in encrypt mode the
                // IV saved by this call is replaced by the one saved there.
                createCipher(Cipher.ENCRYPT_MODE);
                savePassword(cancellationSignal, callback);
            } catch (NoSuchPaddingException e1) {
                callback.onFailure(isSavingPassword, "An error occurred: " + e1.getMessage());
            } catch (NoSuchAlgorithmException e1) {
                callback.onFailure(isSavingPassword, "An error occurred: " + e1.getMessage());
            } catch (UnrecoverableKeyException e1) {
                callback.onFailure(isSavingPassword, "An error occurred: " + e1.getMessage());
            } catch (KeyStoreException e1) {
                callback.onFailure(isSavingPassword, "An error occurred: " + e1.getMessage());
            } catch (InvalidKeyException e1) {
                callback.onFailure(isSavingPassword, "An error occurred: " + e1.getMessage());
            } catch (InvalidAlgorithmParameterException e1) {
                callback.onFailure(isSavingPassword, "An error occurred: " + e1.getMessage());
            }
        } else {
            try {
                // Read mode needs a stored IV to exist already, because the decrypt cipher is
                // initialised with it.
                createCipher(Cipher.DECRYPT_MODE);
                getPassword(cancellationSignal, callback);
            } catch (NoSuchPaddingException e1) {
                callback.onFailure(isSavingPassword, "An error occurred: " + e1.getMessage());
            } catch (NoSuchAlgorithmException e1) {
                callback.onFailure(isSavingPassword, "An error occurred: " + e1.getMessage());
            } catch (UnrecoverableKeyException e1) {
                callback.onFailure(isSavingPassword, "An error occurred: " + e1.getMessage());
            } catch (KeyStoreException e1) {
                callback.onFailure(isSavingPassword, "An error occurred: " + e1.getMessage());
            } catch (InvalidKeyException e1) {
                callback.onFailure(isSavingPassword, "An error occurred: " + e1.getMessage());
            } catch (InvalidAlgorithmParameterException e1) {
                callback.onFailure(isSavingPassword, "An error occurred: " + e1.getMessage());
            }
        }
    }

    public void getPassword(@NonNull CancellationSignal cancellationSignal, @NonNull AuthCallback callback) {
        authenticate(cancellationSignal, new GetPasswordCallback(callback), Cipher.DECRYPT_MODE);
    }

    public void savePassword(@NonNull CancellationSignal cancellationSignal, @NonNull AuthCallback callback) {
        authenticate(cancellationSignal, new SavePasswordCallback(callback), Cipher.ENCRYPT_MODE);
    }

    /**
     * Shared handling for both modes. Errors are reported, a rejected finger ends the session, and
     * help text is passed through.
     */
    protected class BaseAuthCallback extends FingerprintManagerCompat.AuthenticationCallback {
        protected final AuthCallback callback;


        public BaseAuthCallback(@NonNull AuthCallback callback) {
            this.callback = callback;
        }

        public AuthCallback getCallback() {
            return callback;
        }

        @Override
        public void onAuthenticationError(int errMsgId, CharSequence errString) {
            // The cancel after a rejected finger was reported by onAuthenticationFailed already.
            if (cancellationSignal != null && cancellationSignal.isCanceled()) {
                return;
            }
            callback.onFailure(isSavingPassword, String.valueOf(errString));
        }

        /**
         * A single rejected finger ends the session instead of letting the sensor retry, and
         * reports a fixed failure message.
         */
        @Override
        public void onAuthenticationFailed() {
            if (cancellationSignal != null) {
                cancellationSignal.cancel();
            }
            callback.onFailure(isSavingPassword, "Authentication failed");
        }

        @Override
        public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
            // Help text from the sensor is passed on as a plain string along with its id.
            callback.onHelp(helpMsgId, helpString.toString());
        }
    }

    private class SavePasswordCallback extends BaseAuthCallback {
        public SavePasswordCallback(@NonNull AuthCallback callback) {
            super(callback);
        }

        @Override
        public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
            // Success reports only the mode flag; GetPasswordCallback does the same.
            callback.onSuccess(isSavingPassword);
        }
    }

    protected class GetPasswordCallback extends BaseAuthCallback {
        public GetPasswordCallback(@NonNull AuthCallback callback) {
            super(callback);
        }

        @Override
        public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
            callback.onSuccess(isSavingPassword);
        }
    }

    /**
     * Implemented by the caller; onFailure and onSuccess carry the mode flag, so one listener can
     * serve both saving and reading.
     */
    public interface AuthCallback {
        void onFailure(boolean isSavingPassword, String message);

        void onHelp(int helpMsgId, String helpString);

        void onSuccess(boolean isSavingPassword);
    }
}
