package g1;

import com.talrotia.centaline.android.R;

/**
 * The notification dot view attributes (declare-styleable NotificationDotView in attrs.xml):
 * the attribute array and the index of each attribute in it.
 */
public final class DotStyleables {
    public static final int[] NotificationDotView = R.styleable.NotificationDotView;
    public static final int NotificationDotView_notification_dot_id = R.styleable.NotificationDotView_notification_dot_id;
    public static final int NotificationDotView_notification_dot_hide_on_click = R.styleable.NotificationDotView_notification_dot_hide_on_click;
    public static final int NotificationDotView_notification_dot_radius = R.styleable.NotificationDotView_notification_dot_radius;
    public static final int NotificationDotView_notification_dot_marginTop = R.styleable.NotificationDotView_notification_dot_marginTop;
    public static final int NotificationDotView_notification_dot_marginRight = R.styleable.NotificationDotView_notification_dot_marginRight;

    private DotStyleables() {
    }
}
