/*
 * Holds integer resource identifiers for dimension values, grouped by name prefix into compat
 * button and control sizes and notification layout sizes.
 */
package app.resources;

public final class DimenIds {
    /**
     * Because these are initialized at declaration, they are compile-time constants, and code that
     * uses them copies the value in when it is compiled.
     */
    public static final int compat_button_inset_horizontal_material = 0x7f070097;
    public static final int compat_button_inset_vertical_material = 0x7f070098;
    public static final int compat_button_padding_horizontal_material = 0x7f070099;
    public static final int compat_button_padding_vertical_material = 0x7f07009a;
    public static final int compat_control_corner_material = 0x7f07009b;
    /**
     * Like the width limit below, this is declared without a value and assigned exactly once in
     * the static initializer; the compiler rejects a second assignment or a missing one.
     */
    public static final int compat_notification_large_icon_max_height;
    public static final int compat_notification_large_icon_max_width;
    public static final int notification_action_icon_size = 0x7f070268;
    public static final int notification_action_text_size = 0x7f070269;
    public static final int notification_big_circle_margin = 0x7f07026a;
    public static final int notification_content_margin_start = 0x7f07026b;
    public static final int notification_large_icon_height = 0x7f07026c;
    public static final int notification_large_icon_width = 0x7f07026d;
    public static final int notification_main_column_padding_top = 0x7f07026e;
    public static final int notification_media_narrow_margin = 0x7f07026f;
    public static final int notification_right_icon_size = 0x7f070270;
    public static final int notification_right_side_padding_top = 0x7f070271;
    public static final int notification_small_icon_background_padding = 0x7f070272;
    public static final int notification_small_icon_size_as_large = 0x7f070273;
    public static final int notification_subtext_size = 0x7f070274;
    public static final int notification_top_pad = 0x7f070275;
    public static final int notification_top_pad_large_text = 0x7f070276;

    static {
        // Assigning the two large-icon limits here makes them ordinary static finals, so reading
        // one loads this class and yields the value held here at run time.
        compat_notification_large_icon_max_height = 0x7f07009c;
        compat_notification_large_icon_max_width = 0x7f07009d;
    }
}
