package account;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

/**
 * Checks whether fingerprint login can be offered on this device: sensor present, at least one
 * fingerprint enrolled, and the fingerprint permission granted.
 */
public class BiometricHelper {

    public static boolean isHardwareSupported(Context context) {
        return context != null && FingerprintManagerCompat.from(context).isHardwareDetected();
    }

    public static boolean isFingerprintAvailable(Context context) {
        return context != null && FingerprintManagerCompat.from(context).hasEnrolledFingerprints();
    }

    public static boolean isPermissionGranted(Context context) {
        return context != null && ContextCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * All three conditions together: the device can log in by fingerprint now.
     */
    public static boolean checkAllFingerPrintCondition(Context context) {
        return isHardwareSupported(context) && isFingerprintAvailable(context) && isPermissionGranted(context);
    }
}
