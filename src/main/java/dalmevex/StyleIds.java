/*
 * Holds fixed int style resource ids for androidx.core notification text appearances, notification
 * action widgets and CoordinatorLayout, so code can refer to these styles by constant.
 */
package dalmevex;

/**
 * Style resource ids.
 */
public final class StyleIds {

    // --- androidx.core notification styles ---
    public static final int TextAppearance_Compat_Notification      = 2131755454;
    public static final int TextAppearance_Compat_Notification_Info = 2131755455;
    public static final int TextAppearance_Compat_Notification_Line2 = 2131755457;
    public static final int TextAppearance_Compat_Notification_Time = 2131755460;
    public static final int TextAppearance_Compat_Notification_Title = 2131755462;
    public static final int Widget_Compat_NotificationActionContainer = 2131755807;
    public static final int Widget_Compat_NotificationActionText    = 2131755808;

    /**
     * Unlike the entries above it, this one lies outside the notification style group.
     */
    public static final int Widget_Support_CoordinatorLayout = 2131756081;
}
