package app;

import android.content.Context;
import android.content.Intent;

import com.talrotia.library.android.util.AppUtils;

/**
 * Starts the app again from its launcher screen. MainActivity uses it when it is re-created
 * without the splash having run first (the process was restored), so the start-up data loads.
 */
public class AppRestarter {

    public static void relaunch() {
        Context context = AppUtils.context;
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
        if (AppUtils.mainActivity != null) {
            AppUtils.mainActivity.finish();
        }
    }
}
