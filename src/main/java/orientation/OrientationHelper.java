package orientation;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.OrientationEventListener;

import com.talrotia.library.android.util.AppUtils;

/**
 * Opens the landscape chart of the code on screen (AppUtils.pushMessage, set by the page that
 * enables this listener) when the device is turned sideways, as the list pages do with their own
 * listeners: only with auto-rotate on and the app in front, once until AppUtils.isQuoteLoaded is
 * cleared again (back from the chart).
 */
public class OrientationHelper extends OrientationEventListener {

    private final Context context;

    public OrientationHelper(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        int rotation = -1;
        try {
            rotation = Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        if (rotation == 0 || orientation == ORIENTATION_UNKNOWN || AppUtils.getAppStatus() == null
                || !AppUtils.getAppStatus().isAppOnForeground() || AppUtils.isQuoteLoaded) {
            return;
        }
        boolean land = AppUtils.isDefaultOrientationLand();
        boolean sideways = land ? (orientation < 15 || orientation > 345 || (orientation > 165 && orientation < 195))
                : ((orientation > 75 && orientation < 105) || (orientation > 255 && orientation < 285));
        if (sideways && !TextUtils.isEmpty(AppUtils.pushMessage) && AppUtils.mainActivity != null) {
            AppUtils.isQuoteLoaded = true;
            AppUtils.jumpToChartPage(AppUtils.mainActivity, AppUtils.pushMessage, "I5");
            disable();
        }
    }
}
