package res;

import com.talrotia.centaline.android.R;

/**
 * The app themes the chart screen applies (values of R.style).
 */
public final class ThemeRes {

    public static final int Theme_Classic = R.style.Theme_Classic;
    public static final int Theme_Dark = R.style.Theme_Dark;

    private ThemeRes() {
    }
}
