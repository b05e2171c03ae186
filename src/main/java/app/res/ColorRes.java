package app.res;

import com.talrotia.centaline.android.R;

/**
 * Colour resources the library code names through this holder (values of R.color).
 */
public final class ColorRes {

    public static final int com_talrotia_classic_title_bg = R.color.com_talrotia_classic_title_bg;
    public static final int com_talrotia_status_bg = R.color.com_talrotia_status_bg;
}
