/*
 * Tints the status bar of activities and dialogs and switches its icons between dark and light. On
 * API 21 and later, colors go through blendColor and Window.setStatusBarColor. When isFlyme or
 * isMIUI detects those systems, icon darkness is set through Meizu or Xiaomi window flags found by
 * reflection; otherwise the standard light-status-bar flag is used. isMIUI reads the system
 * build.prop through BuildProp.
 */
package app.log;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.IntRange;
import androidx.fragment.app.FragmentActivity;

import app.res.AttrRes;
import app.res.ColorRes;
import app.res.ViewIds;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.SettingLibHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Properties;

public class StatusBarUtil {

    /**
     * Id of the fake status bar view.
     */
    private static final int fakeStatusBarViewId = ViewIds.statusbarutil_fake_status_bar_view;
    /**
     * Id of the translucent status bar view.
     */
    private static final int translucentViewId = ViewIds.statusbarutil_translucent_view;

    /**
     * Set the status bar color.
     * Minimum version Android 5.0.
     *
     * @param activity This needs to be set according to the activity to be modified
     * @param statusColor Status bar color value
     */
    public static void setColor(Activity activity, int statusColor) {
        // Alpha 0 makes blendColor return statusColor untouched.
        setColor(activity, statusColor, 0);
    }


    public static void setDialogColor(Dialog dialog) {
        if(dialog.getOwnerActivity() == null) {
            FragmentActivity activity = AppUtils.mainActivity;
        }

        final int[] attrs = new int[]{
            AttrRes.com_talrotia_status_bg
        };
        // The attribute is resolved from AppUtils.mainActivity's theme, not the dialog's; if it is
        // absent, opaque white 0xFFFFFFFF is used.
        final TypedArray typedArray = AppUtils.mainActivity.obtainStyledAttributes(attrs);
        int actionbarColor = typedArray.getColor(0, 0xFFFFFFFF);
        typedArray.recycle();


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            dialog.getWindow().setStatusBarColor(blendColor(actionbarColor, 0));

        }
        // Icons turn dark only when SettingLibHelper.bgColor equals SettingLibHelper.WHITE.
        setStatusTextColor(SettingLibHelper.bgColor == SettingLibHelper.WHITE,dialog.getWindow());
    }


    public static void setStatusTextColor(boolean dark, Window window) {
        // On Flyme only the Meizu flag is set; the system UI flags below are left alone.
        if (isFlyme()) {
            setFlymeDarkIcon(dark, window);
        } else {
            if (isMIUI()) {
                // MIUI gets its own flag and then the standard flags as well, since the else
                // branch continues past this call.
                setMiuiStatusTextColor(dark, window);
            }
            View decor = window.getDecorView();
            int ui = decor.getSystemUiVisibility();
            // LAYOUT_STABLE is added on every call in this branch, whatever dark is.
            ui |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            // Below API 23 no light-status-bar flag exists, so only LAYOUT_STABLE changes.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                if (dark) {
                    ui |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                } else {
                    ui &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }
            }
            decor.setSystemUiVisibility(ui);
        }
    }

    public static void setStaustBarTheme(Activity activity, boolean dark) {
        if(dark) {
            // dark picks the classic title color with dark icons; otherwise the status color with
            // light icons.
            StatusBarUtil.setColor(activity, AuxiliaryUtil.getColor(ColorRes.com_talrotia_classic_title_bg));
        } else {
            StatusBarUtil.setColor(activity, AuxiliaryUtil.getColor(ColorRes.com_talrotia_status_bg));
        }
        StatusBarUtil.setStatusTextColor(dark,activity.getWindow());

    }

    public static boolean isFlyme() {
        try {
            Method method = Build.class.getMethod("hasSmartBar");
            // getMethod throws when the method is absent, so this returns true only when Build
            // declares a public hasSmartBar method.
            return method != null;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isMIUI() {
        try {
            final BuildProp prop = BuildProp.newInstance();
            // Any one of the three MIUI keys present in build.prop is enough.
            return prop.getProperty("ro.miui.ui.version.code", null) != null
                    || prop.getProperty("ro.miui.ui.version.name", null) != null
                    || prop.getProperty("ro.miui.internal.storage", null) != null;
        } catch (final IOException e) {
            e.printStackTrace();
            // An unreadable build.prop counts as not MIUI.
            return false;
        }
    }


    public static class BuildProp {
        private final Properties props;

        private BuildProp() throws IOException {
            props = new Properties();
            // Environment.getRootDirectory() is the system partition root. The stream is closed
            // after loading, and a missing or unreadable file throws IOException to the caller.
            try (FileInputStream in = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"))) {
                props.load(in);
            }
        }

        public static BuildProp newInstance() throws IOException {
            return new BuildProp();
        }

        public String getProperty(final String name, final String defaultValue) {
            return props.getProperty(name, defaultValue);
        }

    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void setColor(Activity activity, int statusColor, int alpha) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setStatusBarColor only takes effect when the window draws system bar backgrounds and
            // the translucent status flag is cleared, hence both flag changes first.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            activity.getWindow().setStatusBarColor(blendColor(statusColor, alpha));
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // The height is looked up by name among the platform's own dimension resources and
        // returned in pixels.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        result = context.getResources().getDimensionPixelSize(resourceId);
        return result;
    }

    /**
     * Darken the color by the given amount and make it fully opaque.
     *
     * @param color The color to darken
     * @param alpha The amount of darkening, between 0 - 255; 0 returns the color unchanged
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static int blendColor(int color, @IntRange(from = 0, to = 0xFF) int alpha) {
        if (alpha == 0) return color;
        // Each channel is scaled by a = 1 - alpha/255 and rounded. Example: color 0xFF336699 with
        // alpha 51 gives a = 0.8, so red goes 51 to 41, green 102 to 82 and blue 153 to 122,
        // giving 0xFF29527A.
        float a = 1 - alpha / 255f;
        int red = color >> 16 & 0xff;
        int green = color >> 8 & 0xff;
        int blue = color & 0xff;
        red = (int) (red * a + 0.5);
        green = (int) (green * a + 0.5);
        blue = (int) (blue * a + 0.5);
        return 0xff << 24 | red << 16 | green << 8 | blue;
    }

    /**
     * Xiaomi Status bar font color setting
     */
    private static void setMiuiStatusTextColor(boolean dark, Window window) {
        Class layoutParams = window.getClass();
        try {
            Class lpc = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = lpc.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            // The flag is a static field, so the argument to getInt is ignored.
            int darkModeFlag = field.getInt(lpc);
            Method m = layoutParams.getMethod("setExtraFlags", int.class, int.class);
            // setExtraFlags takes a value and a mask; with darkModeFlag as the mask only that bit
            // changes, set when dark and cleared otherwise.
            m.invoke(window, dark ? darkModeFlag : 0, darkModeFlag);
        } catch (Exception e) {
            // Any reflection failure, such as a window class without setExtraFlags, is printed and
            // ignored.
            e.printStackTrace();
        }
    }

    /**
     * Meizu Set the status bar font color
     */
    private static void setFlymeDarkIcon(boolean dark, Window window) {
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        try {
            Class<?> layoutParamsExCls = Class.forName("android.view.WindowManager$LayoutParams");
            Field darkFlag = layoutParamsExCls.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            // The flag bit is read from a static constant, and the private meizuFlags field is
            // opened with setAccessible before it is read and written.
            int bit = darkFlag.getInt(layoutParams);
            Field meizuFlags = layoutParamsExCls.getDeclaredField("meizuFlags");
            meizuFlags.setAccessible(true);
            int value = meizuFlags.getInt(layoutParams);
            if (dark) {
                value |= bit;
            } else {
                value &= ~bit;
            }
            meizuFlags.setInt(layoutParams, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
