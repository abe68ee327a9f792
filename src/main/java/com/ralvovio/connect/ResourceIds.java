/*
 * Holds int constants under the nested StringIds class, each named after a string key. There are
 * no methods and no state beyond these values. Every field is a static final int set from a
 * literal, so javac copies the value into each class that reads it. A changed number therefore
 * reaches callers only after they are recompiled.
 */
package com.ralvovio.connect;

public final class ResourceIds {

    /**
     * The values form two blocks, each in ascending order, and no number appears twice across the
     * class.
     */
    public static final class StringIds {
        /**
         * The abc_ entries are 27 consecutive values, 2131820544 through 2131820570, one per line
         * in the listed order.
         */
        public static final int abc_action_bar_home_description = 2131820544;
        public static final int abc_action_bar_up_description = 2131820545;
        public static final int abc_action_menu_overflow_description = 2131820546;
        public static final int abc_action_mode_done = 2131820547;
        public static final int abc_activity_chooser_view_see_all = 2131820548;
        public static final int abc_activitychooserview_choose_application = 2131820549;
        public static final int abc_capital_off = 2131820550;
        public static final int abc_capital_on = 2131820551;
        public static final int abc_menu_alt_shortcut_label = 2131820552;
        public static final int abc_menu_ctrl_shortcut_label = 2131820553;
        public static final int abc_menu_delete_shortcut_label = 2131820554;
        public static final int abc_menu_enter_shortcut_label = 2131820555;
        public static final int abc_menu_function_shortcut_label = 2131820556;
        public static final int abc_menu_meta_shortcut_label = 2131820557;
        public static final int abc_menu_shift_shortcut_label = 2131820558;
        public static final int abc_menu_space_shortcut_label = 2131820559;
        public static final int abc_menu_sym_shortcut_label = 2131820560;
        public static final int abc_prepend_shortcut_label = 2131820561;
        public static final int abc_search_hint = 2131820562;
        public static final int abc_searchview_description_clear = 2131820563;
        public static final int abc_searchview_description_query = 2131820564;
        public static final int abc_searchview_description_search = 2131820565;
        public static final int abc_searchview_description_submit = 2131820566;
        public static final int abc_searchview_description_voice = 2131820567;
        public static final int abc_shareactionprovider_share_with = 2131820568;
        public static final int abc_shareactionprovider_share_with_application = 2131820569;
        public static final int abc_toolbar_collapse_description = 2131820570;
        /**
         * After that run, the first block jumps to scattered but still increasing values:
         * 2131820583, 2131820763 and 2131821040, then the adjacent pair 2131821234 and 2131821235.
         */
        public static final int appbar_scrolling_view_behavior = 2131820583;
        public static final int error_connect_vpn = 2131820763;
        public static final int status_bar_notification_info_overflow = 2131821040;
        public static final int v7_preference_off = 2131821234;
        public static final int v7_preference_on = 2131821235;

        /**
         * The second block restarts at 2131820579, which falls between the last abc_ value and
         * 2131820583, so the two blocks interleave numerically rather than follow each other.
         */
        public static final int app_name = 2131820579;
        public static final int bottom_sheet_behavior = 2131820588;
        public static final int character_counter_content_description = 2131820590;
        public static final int character_counter_pattern = 2131820592;
        public static final int copy = 2131820708;
        /**
         * The nine cube_ptr_ names take 2131820709 to 2131820717, directly after copy at
         * 2131820708.
         */
        public static final int cube_ptr_hours_ago = 2131820709;
        public static final int cube_ptr_last_update = 2131820710;
        public static final int cube_ptr_minutes_ago = 2131820711;
        public static final int cube_ptr_pull_down = 2131820712;
        public static final int cube_ptr_pull_down_to_refresh = 2131820713;
        public static final int cube_ptr_refresh_complete = 2131820714;
        public static final int cube_ptr_refreshing = 2131820715;
        public static final int cube_ptr_release_to_refresh = 2131820716;
        public static final int cube_ptr_seconds_ago = 2131820717;
        public static final int expand_button_title = 2131820789;
        public static final int fab_transformation_scrim_behavior = 2131820791;
        public static final int fab_transformation_sheet_behavior = 2131820792;
        public static final int hide_bottom_view_on_scroll_behavior = 2131820808;
        public static final int mtrl_chip_close_icon_content_description = 2131820855;
        public static final int none = 2131820891;
        public static final int not_set = 2131820892;
        /**
         * notification_ticker at 2131820895 and notification_vip_trial at 2131820897 differ by
         * two. The four notification_ entries after them continue consecutively to 2131820901.
         */
        public static final int notification_ticker = 2131820895;
        public static final int notification_vip_trial = 2131820897;
        public static final int notification_vpn_connect_content_traffic = 2131820898;
        public static final int notification_vpn_connected_title = 2131820899;
        public static final int notification_vpn_idle_content = 2131820900;
        public static final int notification_vpn_idle_title = 2131820901;
        /**
         * password_toggle_content_description and the four path_ entries run consecutively from
         * 2131820924 to 2131820928.
         */
        public static final int password_toggle_content_description = 2131820924;
        public static final int path_password_eye = 2131820925;
        public static final int path_password_eye_mask_strike_through = 2131820926;
        public static final int path_password_eye_mask_visible = 2131820927;
        public static final int path_password_strike_through = 2131820928;
        /**
         * The five permission_ entries occupy 2131820949 through 2131820953.
         */
        public static final int permission_request_content_phone_content = 2131820949;
        public static final int permission_request_content_phone_title = 2131820950;
        public static final int permission_request_content_storage_content = 2131820951;
        public static final int permission_request_content_storage_title = 2131820952;
        public static final int permission_request_title = 2131820953;
        /**
         * The six plus_ entries occupy 2131820966 through 2131820971.
         */
        public static final int plus_list_empty_hint = 2131820966;
        public static final int plus_list_error_hint = 2131820967;
        public static final int plus_list_error_retry = 2131820968;
        public static final int plus_refresh_footer_error = 2131820969;
        public static final int plus_refresh_footer_loading = 2131820970;
        public static final int plus_refresh_footer_nomore = 2131820971;
        public static final int preference_copied = 2131820973;
        public static final int recycler_hint_empty = 2131820975;
        public static final int recycler_hint_error = 2131820976;
        public static final int recycler_hint_head_time = 2131820977;
        public static final int search_menu_title = 2131820993;
        public static final int summary_collapsed_preference_list = 2131821060;
        /**
         * text_confirm and text_confirm2 are adjacent, while text_cancel sits two below
         * text_confirm.
         */
        public static final int text_cancel = 2131821081;
        public static final int text_confirm = 2131821083;
        public static final int text_confirm2 = 2131821084;
        /**
         * The three time entries close the second block at 2131821126 to 2131821128. The largest
         * value in the class is 2131821235, in the first block.
         */
        public static final int time24_format = 2131821126;
        public static final int time_am_format = 2131821127;
        public static final int time_pm_format = 2131821128;
    }
}
