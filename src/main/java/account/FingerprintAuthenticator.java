/*
 * Runs a BiometricPrompt bound to an AES/CBC cipher from the Android keystore and reports the
 * outcome to a FingerprintLoginHelper.FingerprintResultListener. Encrypt or decrypt mode is chosen
 * at construction, where the matching callback is wrapped in an AuthCallbackAdapter.
 * displayBiometricPrompt then prepares the keystore and cipher and starts authentication. Encrypt
 * mode saves the cipher's fresh IV to LoginPrefs, and decrypt mode reuses the IV saved by an
 * earlier encrypt. If no cipher is produced or createCipher throws a checked exception, the
 * listener gets onFail(encrypting, false). The prompt's cancel button reports onFail(encrypting,
 * true).
 */
package account;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.biometrics.BiometricPrompt;
import android.os.CancellationSignal;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import app.log.Logger;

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

public class FingerprintAuthenticator {

    private FingerprintLoginHelper.FingerprintResultListener callback;
    private KeyStore keyStore;
    private KeyGenerator keyGenerator;
    private AuthenticationListener authCallback;
    /**
     * Fixed at construction. It selects the cipher mode and is passed along with every listener
     * call.
     */
    private boolean encrypting;
    private AuthCallbackAdapter promptCallback;


    public FingerprintAuthenticator(boolean isEncrypting, FingerprintLoginHelper.FingerprintResultListener fingerprintResultListener) {
        this.callback = fingerprintResultListener;
        this.encrypting = isEncrypting;
        if (isEncrypting) {
            authCallback = new EncryptCallback();
        } else {
            authCallback = new DecryptCallback();
        }
        promptCallback = new AuthCallbackAdapter(authCallback);
    }

    /**
     * Returns null when the keystore cannot be prepared or holds no key under FINGERPRINT_KEY. In
     * encrypt mode the cipher picks a random IV, which must be saved now because decryption later
     * needs that same IV. With per-use authentication required, the cipher becomes usable only
     * after the prompt succeeds through its CryptoObject.
     */
    private Cipher createCipher(boolean encrypting) throws NoSuchPaddingException, NoSuchAlgorithmException, UnrecoverableKeyException, KeyStoreException, InvalidKeyException, InvalidAlgorithmParameterException {
        if (!initKeyStore()) {
            return null;
        }
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        Key key = this.keyStore.getKey("FINGERPRINT_KEY", null);
        if (key == null) {
            return null;
        }
        if (encrypting) {
            cipher.init(Cipher.ENCRYPT_MODE, key);
            LoginPrefs.saveIv(cipher.getIV());
        } else {
            byte[] iv = LoginPrefs.getLastIv();
            IvParameterSpec spec = new IvParameterSpec(iv);
            cipher.init(Cipher.DECRYPT_MODE, key, spec);
        }
        return cipher;
    }

    /**
     * Block mode and padding must match the transformation in createCipher, or cipher init fails.
     */
    private KeyGenParameterSpec buildKeySpec() {
        return new KeyGenParameterSpec.Builder("FINGERPRINT_KEY",
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                // Require the user to authenticate to authorize every use
                // of the key
                .setUserAuthenticationRequired(true)
                .setEncryptionPaddings(
                        KeyProperties.ENCRYPTION_PADDING_PKCS7)
                .build();
    }

    /**
     * A key is generated only while no IV is saved, so after the first encrypt the existing key is
     * reused. Generating again under the same alias replaces the old key. Any Throwable becomes
     * false, which createCipher reports as no cipher.
     */
    private boolean initKeyStore() {
        try {
            this.keyStore = KeyStore.getInstance("AndroidKeyStore");
            this.keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            // The Android keystore must be loaded before keys can be read or listed.
            this.keyStore.load(null);

            // generate a new key when no IV has been saved yet
            byte[] iv = LoginPrefs.getLastIv();
            if (iv == null) {
                KeyGenParameterSpec keySpec = buildKeySpec();
                keyGenerator.init(keySpec);
                keyGenerator.generateKey();
            }
        } catch (Throwable e) {
            return false;
        }

        return true;
    }

    /**
     * BiometricPrompt exists only from API 28. The annotation silences lint but does not guard
     * callers.
     */
    @TargetApi(28)
    public void displayBiometricPrompt(Context context, String title, String description) {
        Cipher c;
        try {
            c = createCipher(encrypting);
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
            c = null;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            c = null;
        } catch (UnrecoverableKeyException e) {
            e.printStackTrace();
            c = null;
        } catch (KeyStoreException e) {
            e.printStackTrace();
            c = null;
        } catch (InvalidKeyException e) {
            e.printStackTrace();
            c = null;
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
            c = null;
        }


        if (c == null) {
            // Reported as a non-cancel failure, and no prompt is shown.
            callback.onFail(encrypting, false);
            return;
        }
        BiometricPrompt.CryptoObject cryptoObject = new BiometricPrompt.CryptoObject(c);

        CancellationSignal cancellationSignal = new CancellationSignal();
        BiometricPrompt biometricPrompt = new BiometricPrompt.Builder(context)
                .setTitle(title)
                .setDescription(description)
                .setNegativeButton("Cancel", context.getMainExecutor(),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The negative button bypasses promptCallback. It calls the cancel
                                // hook directly and reports true so the caller can tell a user
                                // cancel from an error.
                                authCallback.onAuthenticationCancelled();
                                callback.onFail(encrypting, true);
                            }
                        })
                .build();
        // Callbacks are delivered on the main thread through the main executor.
        biometricPrompt.authenticate(cryptoObject, cancellationSignal, context.getMainExecutor(), promptCallback);
    }

    /**
     * Only errors and success reach the result listener. A single rejected attempt and help
     * messages are ignored while the prompt keeps waiting. Success reports onSuccess(encrypting)
     * only.
     */
    protected class EncryptCallback implements AuthenticationListener {

        @Override
        public void onAuthenticationCancelled() {
        }

        @Override
        public void onAuthenticationError(int fail, CharSequence msg) {
            callback.onFail(encrypting, false);
            Logger.debug("EncryptCallback", "fail = " + fail + ",msg = " + msg);
        }

        @Override
        public void onAuthenticationFailed() {
        }

        @Override
        public void onAuthenticationHelp(int fail, CharSequence msg) {
        }

        @Override
        public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
            callback.onSuccess(encrypting);
        }
    }

    /**
     * Behaves like EncryptCallback and differs only in its log tag.
     */
    protected class DecryptCallback implements AuthenticationListener {

        @Override
        public void onAuthenticationCancelled() {
        }

        @Override
        public void onAuthenticationError(int fail, CharSequence msg) {
            callback.onFail(encrypting, false);
            Logger.debug("DecryptCallback", "fail = " + fail + ",msg = " + msg);
        }

        @Override
        public void onAuthenticationFailed() {
        }

        @Override
        public void onAuthenticationHelp(int fail, CharSequence msg) {
        }

        @Override
        public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
            callback.onSuccess(encrypting);
        }
    }

}
