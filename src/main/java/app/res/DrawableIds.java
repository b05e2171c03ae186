/*
 * Maps identifier names to fixed int values, one public static final int per name, grouped by name
 * prefix and listed in alphabetical order. Every value is a constant expression, so the Java
 * compiler copies it into each class that reads it instead of loading it from here at run time. A
 * changed value therefore reaches other classes only after they are recompiled too. Values rise
 * strictly from the first entry to the last, which keeps each value distinct within the class.
 * They are not contiguous, though: runs of consecutive numbers are separated by skipped ranges.
 * Nothing here holds state or runs code, so there is no call order to respect.
 */
package app.res;

/**
 * Declared final so it cannot be subclassed; it declares no methods and no instance fields, only
 * static constants.
 */
public final class DrawableIds {
  /**
   * Starts an unbroken run: each following abc_ name is exactly one higher, up to 2131230805 at
   * abc_vector_test, so 2131230805 - 2131230727 + 1 = 79 values for the 79 abc_ names. A name
   * added inside this run needs a value not already taken, because two names sharing a value could
   * not be told apart by code that compares ids.
   */
  public static final int abc_ab_share_pack_mtrl_alpha = 2131230727;
  public static final int abc_action_bar_item_background_material = 2131230728;
  public static final int abc_btn_borderless_material = 2131230729;
  public static final int abc_btn_check_material = 2131230730;
  public static final int abc_btn_check_material_anim = 2131230731;
  /**
   * The numeric suffixes _000 and _015 are part of the names as given and carry no ordering of
   * their own; the two entries still sit at consecutive values, 2131230732 and 2131230733.
   */
  public static final int abc_btn_check_to_on_mtrl_000 = 2131230732;
  public static final int abc_btn_check_to_on_mtrl_015 = 2131230733;
  public static final int abc_btn_colored_material = 2131230734;
  public static final int abc_btn_default_mtrl_shape = 2131230735;
  public static final int abc_btn_radio_material = 2131230736;
  public static final int abc_btn_radio_material_anim = 2131230737;
  public static final int abc_btn_radio_to_on_mtrl_000 = 2131230738;
  public static final int abc_btn_radio_to_on_mtrl_015 = 2131230739;
  /**
   * Same pattern as the check and radio pairs above: suffixes _00001 and _00012 are plain name
   * text, and the values stay consecutive at 2131230740 and 2131230741.
   */
  public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230740;
  public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230741;
  public static final int abc_cab_background_internal_bg = 2131230742;
  public static final int abc_cab_background_top_material = 2131230743;
  public static final int abc_cab_background_top_mtrl_alpha = 2131230744;
  public static final int abc_control_background_material = 2131230745;
  public static final int abc_dialog_material_background = 2131230746;
  public static final int abc_edit_text_material = 2131230747;
  public static final int abc_ic_ab_back_material = 2131230748;
  public static final int abc_ic_arrow_drop_right_black_24dp = 2131230749;
  public static final int abc_ic_clear_material = 2131230750;
  public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230751;
  public static final int abc_ic_go_search_api_material = 2131230752;
  public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230753;
  public static final int abc_ic_menu_cut_mtrl_alpha = 2131230754;
  public static final int abc_ic_menu_overflow_material = 2131230755;
  public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230756;
  public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230757;
  public static final int abc_ic_menu_share_mtrl_alpha = 2131230758;
  public static final int abc_ic_search_api_material = 2131230759;
  public static final int abc_ic_voice_search_api_material = 2131230760;
  public static final int abc_item_background_holo_dark = 2131230761;
  public static final int abc_item_background_holo_light = 2131230762;
  public static final int abc_list_divider_material = 2131230763;
  public static final int abc_list_divider_mtrl_alpha = 2131230764;
  public static final int abc_list_focused_holo = 2131230765;
  public static final int abc_list_longpressed_holo = 2131230766;
  public static final int abc_list_pressed_holo_dark = 2131230767;
  public static final int abc_list_pressed_holo_light = 2131230768;
  public static final int abc_list_selector_background_transition_holo_dark = 2131230769;
  public static final int abc_list_selector_background_transition_holo_light = 2131230770;
  public static final int abc_list_selector_disabled_holo_dark = 2131230771;
  public static final int abc_list_selector_disabled_holo_light = 2131230772;
  public static final int abc_list_selector_holo_dark = 2131230773;
  public static final int abc_list_selector_holo_light = 2131230774;
  public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230775;
  public static final int abc_popup_background_mtrl_mult = 2131230776;
  public static final int abc_ratingbar_indicator_material = 2131230777;
  public static final int abc_ratingbar_material = 2131230778;
  public static final int abc_ratingbar_small_material = 2131230779;
  public static final int abc_scrubber_control_off_mtrl_alpha = 2131230780;
  public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230781;
  public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230782;
  public static final int abc_scrubber_primary_mtrl_alpha = 2131230783;
  public static final int abc_scrubber_track_mtrl_alpha = 2131230784;
  public static final int abc_seekbar_thumb_material = 2131230785;
  public static final int abc_seekbar_tick_mark_material = 2131230786;
  public static final int abc_seekbar_track_material = 2131230787;
  public static final int abc_spinner_mtrl_am_alpha = 2131230788;
  public static final int abc_spinner_textfield_background_material = 2131230789;
  public static final int abc_star_black_48dp = 2131230790;
  public static final int abc_star_half_black_48dp = 2131230791;
  public static final int abc_switch_thumb_material = 2131230792;
  public static final int abc_switch_track_mtrl_alpha = 2131230793;
  public static final int abc_tab_indicator_material = 2131230794;
  public static final int abc_tab_indicator_mtrl_alpha = 2131230795;
  public static final int abc_text_cursor_material = 2131230796;
  public static final int abc_text_select_handle_left_mtrl = 2131230797;
  public static final int abc_text_select_handle_middle_mtrl = 2131230798;
  public static final int abc_text_select_handle_right_mtrl = 2131230799;
  public static final int abc_textfield_activated_mtrl_alpha = 2131230800;
  public static final int abc_textfield_default_mtrl_alpha = 2131230801;
  public static final int abc_textfield_search_activated_mtrl_alpha = 2131230802;
  public static final int abc_textfield_search_default_mtrl_alpha = 2131230803;
  public static final int abc_textfield_search_material = 2131230804;
  /**
   * Last member of the abc_ run; the value after it is not 2131230806, so the run ends here.
   */
  public static final int abc_vector_test = 2131230805;
  /**
   * Value jumps from 2131230805 to 2131230809, leaving three numbers with no name in this class;
   * an equality test against any of those three matches no constant here.
   */
  public static final int avd_hide_password = 2131230809;
  public static final int avd_show_password = 2131230810;
  /**
   * Gap of 24 skipped values after avd_show_password (2131230810 to 2131230835); the four checkbox
   * names then take consecutive values up to 2131230838.
   */
  public static final int btn_checkbox_checked_mtrl = 2131230835;
  public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230836;
  public static final int btn_checkbox_unchecked_mtrl = 2131230837;
  public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230838;
  /**
   * One value, 2131230839, is skipped between the checkbox entries and the radio entries; the four
   * radio names then run consecutively from 2131230840 to 2131230843.
   */
  public static final int btn_radio_off_mtrl = 2131230840;
  public static final int btn_radio_off_to_on_mtrl_animation = 2131230841;
  public static final int btn_radio_on_mtrl = 2131230842;
  public static final int btn_radio_on_to_off_mtrl_animation = 2131230843;
  /**
   * The com_ block opens after 31 skipped values (2131230844 through 2131230874). Inside the
   * block, values are no longer one apart throughout; short consecutive runs alternate with gaps,
   * as seen below.
   */
  public static final int com_talrotia_broker_tw = 2131230875;
  public static final int com_talrotia_broker_us = 2131230876;
  public static final int com_talrotia_btn_check_off = 2131230877;
  public static final int com_talrotia_btn_check_off_disabled = 2131230878;
  public static final int com_talrotia_btn_check_off_selected = 2131230879;
  public static final int com_talrotia_btn_check_on = 2131230880;
  public static final int com_talrotia_btn_check_on_disabled = 2131230881;
  public static final int com_talrotia_btn_check_on_selected = 2131230882;
  public static final int com_talrotia_btn_checkbox_below_21 = 2131230883;
  /**
   * Four values, 2131230884 through 2131230887, are skipped between the checkbox entry above and
   * the chart entries, which then run consecutively to 2131230897.
   */
  public static final int com_talrotia_chart_close = 2131230888;
  public static final int com_talrotia_chart_keyboard_selected_bg = 2131230889;
  public static final int com_talrotia_chart_pop_edittext = 2131230890;
  public static final int com_talrotia_chart_pulldown_bg = 2131230891;
  public static final int com_talrotia_chart_pulldown_selected_bg = 2131230892;
  public static final int com_talrotia_chart_search__cornor = 2131230893;
  public static final int com_talrotia_chart_search__cornor_classic = 2131230894;
  public static final int com_talrotia_chart_ti_menu_bg = 2131230895;
  public static final int com_talrotia_chart_ti_menu_bg_classic = 2131230896;
  public static final int com_talrotia_chart_ti_menu_bg_dark = 2131230897;
  /**
   * Another gap, from 2131230897 to 2131230903. From here on, the classic entries step by uneven
   * amounts: 903, 904, then 910, 915, 922 and 923 in the last digits.
   */
  public static final int com_talrotia_classic_down_green = 2131230903;
  public static final int com_talrotia_classic_down_red = 2131230904;
  public static final int com_talrotia_classic_ipo_arrow_left = 2131230910;
  public static final int com_talrotia_classic_refreshing = 2131230915;
  public static final int com_talrotia_classic_up_green = 2131230922;
  public static final int com_talrotia_classic_up_red = 2131230923;
  public static final int com_talrotia_close = 2131230924;
  public static final int com_talrotia_custom_toast_round_background = 2131230928;
  /**
   * The dark entries mirror the classic up and down pairs by name but not by spacing: down_green
   * and down_red are consecutive at 2131230935 and 2131230936, while up_green and up_red come much
   * later at 2131230970 and 2131230971.
   */
  public static final int com_talrotia_dark_down_green = 2131230935;
  public static final int com_talrotia_dark_down_red = 2131230936;
  public static final int com_talrotia_dark_keyboard_num_selector = 2131230946;
  public static final int com_talrotia_dark_keypad_back = 2131230948;
  public static final int com_talrotia_dark_up_green = 2131230970;
  public static final int com_talrotia_dark_up_red = 2131230971;
  /**
   * The largest skip inside the com_ block so far: from 2131230971 to 2131231013 leaves 41 unused
   * values.
   */
  public static final int com_talrotia_icon_refresh = 2131231013;
  public static final int com_talrotia_icon_search = 2131231014;
  public static final int com_talrotia_icon_submenu_arrow = 2131231016;
  public static final int com_talrotia_icon_submenu_arrow_right = 2131231017;
  public static final int com_talrotia_icon_submenu_arrow_up = 2131231019;
  /**
   * Another jump, from 2131231019 to 2131231094; the classic and dark variants after it stay
   * adjacent to each other at 2131231094 and 2131231095.
   */
  public static final int com_talrotia_quote_small_chart_spinner_bg_classic = 2131231094;
  public static final int com_talrotia_quote_small_chart_spinner_bg_dark = 2131231095;
  public static final int com_talrotia_round_background_toast = 2131231101;
  public static final int com_talrotia_roundrect_bg = 2131231102;
  public static final int com_talrotia_submenu_arrow = 2131231111;
  public static final int com_talrotia_submenu_arrow_up = 2131231112;
  public static final int com_talrotia_tick_dropdown = 2131231116;
  /**
   * The last two com_ entries are consecutive, and the next group starts at 2131231163, one higher
   * than zoom_out, so no gap separates these two prefixes.
   */
  public static final int com_talrotia_zoom_in = 2131231161;
  public static final int com_talrotia_zoom_out = 2131231162;
  /**
   * The common_ names form an unbroken run of 19 values, 2131231163 through 2131231181, one for
   * each of the 19 common_ names that follow in order.
   */
  public static final int common_full_open_on_phone = 2131231163;
  public static final int common_google_signin_btn_icon_dark = 2131231164;
  public static final int common_google_signin_btn_icon_dark_focused = 2131231165;
  public static final int common_google_signin_btn_icon_dark_normal = 2131231166;
  public static final int common_google_signin_btn_icon_dark_normal_background = 2131231167;
  public static final int common_google_signin_btn_icon_disabled = 2131231168;
  public static final int common_google_signin_btn_icon_light = 2131231169;
  public static final int common_google_signin_btn_icon_light_focused = 2131231170;
  public static final int common_google_signin_btn_icon_light_normal = 2131231171;
  public static final int common_google_signin_btn_icon_light_normal_background = 2131231172;
  public static final int common_google_signin_btn_text_dark = 2131231173;
  public static final int common_google_signin_btn_text_dark_focused = 2131231174;
  public static final int common_google_signin_btn_text_dark_normal = 2131231175;
  public static final int common_google_signin_btn_text_dark_normal_background = 2131231176;
  public static final int common_google_signin_btn_text_disabled = 2131231177;
  public static final int common_google_signin_btn_text_light = 2131231178;
  public static final int common_google_signin_btn_text_light_focused = 2131231179;
  public static final int common_google_signin_btn_text_light_normal = 2131231180;
  public static final int common_google_signin_btn_text_light_normal_background = 2131231181;
  /**
   * Two values, 2131231182 and 2131231183, are skipped before the design_ run, which is then
   * consecutive through 2131231188.
   */
  public static final int design_fab_background = 2131231184;
  public static final int design_ic_visibility = 2131231185;
  public static final int design_ic_visibility_off = 2131231186;
  public static final int design_password_eye = 2131231187;
  public static final int design_snackbar_background = 2131231188;
  /**
   * Gap of 12 values after design_snackbar_background (2131231189 through 2131231200) before this
   * pair.
   */
  public static final int googleg_disabled_color_18 = 2131231201;
  public static final int googleg_standard_color_18 = 2131231202;
  /**
   * Values here do not all step by one: ic_clock_black_24dp at 2131231211 is followed by
   * ic_image_black at 2131231220, and then ic_keyboard_black_24dp and the three ic_m3_ chip
   * entries continue consecutively to 2131231224.
   */
  public static final int ic_camera_alt_black = 2131231210;
  public static final int ic_clock_black_24dp = 2131231211;
  public static final int ic_image_black = 2131231220;
  public static final int ic_keyboard_black_24dp = 2131231221;
  public static final int ic_m3_chip_check = 2131231222;
  public static final int ic_m3_chip_checked_circle = 2131231223;
  public static final int ic_m3_chip_close = 2131231224;
  /**
   * Three values are skipped before this entry. The five ic_menu_bar_ names then take consecutive
   * values 2131231228 through 2131231232, in the alphabetical order of their final word.
   */
  public static final int ic_menu_bar_account = 2131231228;
  public static final int ic_menu_bar_ipo = 2131231229;
  public static final int ic_menu_bar_news = 2131231230;
  public static final int ic_menu_bar_quote = 2131231231;
  public static final int ic_menu_bar_trade = 2131231232;
  /**
   * Gap of 25 values after the menu bar entries (2131231233 through 2131231257) before the four
   * ic_mtrl_ entries.
   */
  public static final int ic_mtrl_checked_circle = 2131231258;
  public static final int ic_mtrl_chip_checked_black = 2131231259;
  public static final int ic_mtrl_chip_checked_circle = 2131231260;
  public static final int ic_mtrl_chip_close_circle = 2131231261;
  /**
   * The widest gap in the class: 52 values, 2131231262 through 2131231313, lie between the
   * ic_mtrl_ entries and the m3_ run that starts here.
   */
  public static final int m3_appbar_background = 2131231314;
  public static final int m3_popupmenu_background_overlay = 2131231315;
  public static final int m3_radiobutton_ripple = 2131231316;
  public static final int m3_selection_control_ripple = 2131231317;
  public static final int m3_tabs_background = 2131231318;
  public static final int m3_tabs_line_indicator = 2131231319;
  public static final int m3_tabs_rounded_line_indicator = 2131231320;
  public static final int m3_tabs_transparent_background = 2131231321;
  /**
   * The m3_ run flows straight into the material_ run with no gap: 2131231321 is followed by
   * 2131231322, and consecutive values continue to 2131231331.
   */
  public static final int material_cursor_drawable = 2131231322;
  public static final int material_ic_calendar_black_24dp = 2131231323;
  public static final int material_ic_clear_black_24dp = 2131231324;
  public static final int material_ic_edit_black_24dp = 2131231325;
  public static final int material_ic_keyboard_arrow_left_black_24dp = 2131231326;
  public static final int material_ic_keyboard_arrow_next_black_24dp = 2131231327;
  public static final int material_ic_keyboard_arrow_previous_black_24dp = 2131231328;
  public static final int material_ic_keyboard_arrow_right_black_24dp = 2131231329;
  public static final int material_ic_menu_arrow_down_black_24dp = 2131231330;
  public static final int material_ic_menu_arrow_up_black_24dp = 2131231331;
  /**
   * Seven values are skipped before the mtrl_ entries, which then stay consecutive through
   * navigation_empty_icon at 2131231349.
   */
  public static final int mtrl_dialog_background = 2131231339;
  public static final int mtrl_dropdown_arrow = 2131231340;
  public static final int mtrl_ic_arrow_drop_down = 2131231341;
  public static final int mtrl_ic_arrow_drop_up = 2131231342;
  public static final int mtrl_ic_cancel = 2131231343;
  public static final int mtrl_ic_error = 2131231344;
  public static final int mtrl_navigation_bar_item_background = 2131231345;
  public static final int mtrl_popupmenu_background = 2131231346;
  public static final int mtrl_popupmenu_background_overlay = 2131231347;
  public static final int mtrl_tabs_default_indicator = 2131231348;
  public static final int navigation_empty_icon = 2131231349;
  /**
   * One value, 2131231350, is skipped here; the notification_ names and
   * notify_panel_notification_icon_bg then take 12 consecutive values up to 2131231362.
   */
  public static final int notification_action_background = 2131231351;
  public static final int notification_bg = 2131231352;
  public static final int notification_bg_low = 2131231353;
  public static final int notification_bg_low_normal = 2131231354;
  public static final int notification_bg_low_pressed = 2131231355;
  public static final int notification_bg_normal = 2131231356;
  public static final int notification_bg_normal_pressed = 2131231357;
  public static final int notification_icon_background = 2131231358;
  public static final int notification_template_icon_bg = 2131231359;
  public static final int notification_template_icon_low_bg = 2131231360;
  public static final int notification_tile_bg = 2131231361;
  public static final int notify_panel_notification_icon_bg = 2131231362;
  /**
   * Gap of 33 values, 2131231363 through 2131231395, before the two test_ entries.
   */
  public static final int test_custom_background = 2131231396;
  public static final int test_level_drawable = 2131231397;
  /**
   * Five values are skipped after test_level_drawable (2131231398 through 2131231402) before the
   * final three consecutive entries.
   */
  public static final int toast_frame_font_zoom_set = 2131231403;
  public static final int tooltip_frame_dark = 2131231404;
  /**
   * Largest value in the class. A new name placed after it in alphabetical order keeps the
   * ascending pattern only if its value is higher than this.
   */
  public static final int tooltip_frame_light = 2131231405;

}
