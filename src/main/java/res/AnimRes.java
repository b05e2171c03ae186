package res;

import com.talrotia.centaline.android.R;

/**
 * Animations the chart screen switches with (values of R.anim).
 */
public final class AnimRes {

    public static final int push_left_in = R.anim.push_left_in;
    public static final int push_left_out = R.anim.push_left_out;
    public static final int push_right_in = R.anim.push_right_in;
    public static final int push_right_out = R.anim.push_right_out;

    private AnimRes() {
    }
}
