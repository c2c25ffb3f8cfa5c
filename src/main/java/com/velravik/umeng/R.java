package com.velravik.umeng;

public final class R {
    public static final class anim {
        public static final int umeng_fb_slide_in_from_left = 2130968584;
        public static final int umeng_fb_slide_in_from_right = 2130968585;
        public static final int umeng_fb_slide_out_from_left = 2130968586;
        public static final int umeng_fb_slide_out_from_right = 2130968587;
    }

    public static final class color {
        public static final int umeng_fb_color_btn_normal = 2131361827;
        public static final int umeng_fb_color_btn_pressed = 2131361826;
    }

    public static final class drawable {
        public static final int umeng_back_button = 2130837777;
        public static final int umeng_common_gradient_green = 2130837778;
        public static final int umeng_common_gradient_orange = 2130837779;
        public static final int umeng_common_gradient_red = 2130837780;
        public static final int umeng_fb_arrow_right = 2130837781;
        public static final int umeng_fb_back_normal = 2130837782;
        public static final int umeng_fb_back_selected = 2130837783;
        public static final int umeng_fb_back_selector = 2130837784;
        public static final int umeng_fb_bar_bg = 2130837785;
        public static final int umeng_fb_btn_bg_selector = 2130837786;
        public static final int umeng_fb_conversation_bg = 2130837787;
        public static final int umeng_fb_gradient_green = 2130837788;
        public static final int umeng_fb_gradient_orange = 2130837789;
        public static final int umeng_fb_gray_frame = 2130837790;
        public static final int umeng_fb_list_item = 2130837791;
        public static final int umeng_fb_list_item_pressed = 2130837792;
        public static final int umeng_fb_list_item_selector = 2130837793;
        public static final int umeng_fb_logo = 2130837794;
        public static final int umeng_fb_point_new = 2130837795;
        public static final int umeng_fb_point_normal = 2130837796;
        public static final int umeng_fb_reply_left_bg = 2130837797;
        public static final int umeng_fb_reply_right_bg = 2130837798;
        public static final int umeng_fb_see_list_normal = 2130837799;
        public static final int umeng_fb_see_list_pressed = 2130837800;
        public static final int umeng_fb_see_list_selector = 2130837801;
        public static final int umeng_fb_statusbar_icon = 2130837802;
        public static final int umeng_fb_submit_selector = 2130837803;
        public static final int umeng_fb_tick_normal = 2130837804;
        public static final int umeng_fb_tick_selected = 2130837805;
        public static final int umeng_fb_tick_selector = 2130837806;
        public static final int umeng_fb_top_banner = 2130837807;
        public static final int umeng_fb_user_bubble = 2130837808;
        public static final int umeng_fb_write_normal = 2130837809;
        public static final int umeng_fb_write_pressed = 2130837810;
        public static final int umeng_fb_write_selector = 2130837811;
        public static final int umeng_update_btn_check_off_focused_holo_light = 2130837812;
        public static final int umeng_update_btn_check_off_holo_light = 2130837813;
        public static final int umeng_update_btn_check_off_pressed_holo_light = 2130837814;
        public static final int umeng_update_btn_check_on_focused_holo_light = 2130837815;
        public static final int umeng_update_btn_check_on_holo_light = 2130837816;
        public static final int umeng_update_btn_check_on_pressed_holo_light = 2130837817;
        public static final int umeng_update_button_cancel_bg_focused = 2130837818;
        public static final int umeng_update_button_cancel_bg_normal = 2130837819;
        public static final int umeng_update_button_cancel_bg_selector = 2130837820;
        public static final int umeng_update_button_cancel_bg_tap = 2130837821;
        public static final int umeng_update_button_check_selector = 2130837822;
        public static final int umeng_update_button_close_bg_selector = 2130837823;
        public static final int umeng_update_button_ok_bg_focused = 2130837824;
        public static final int umeng_update_button_ok_bg_normal = 2130837825;
        public static final int umeng_update_button_ok_bg_selector = 2130837826;
        public static final int umeng_update_button_ok_bg_tap = 2130837827;
        public static final int umeng_update_close_bg_normal = 2130837828;
        public static final int umeng_update_close_bg_tap = 2130837829;
        public static final int umeng_update_dialog_bg = 2130837830;
        public static final int umeng_update_title_bg = 2130837831;
        public static final int umeng_update_wifi_disable = 2130837832;
    }

    public static final class id {
        public static final int umeng_common_icon_view = 2131166257;
        public static final int umeng_common_notification = 2131166261;
        public static final int umeng_common_notification_controller = 2131166258;
        public static final int umeng_common_progress_bar = 2131166264;
        public static final int umeng_common_progress_text = 2131166263;
        public static final int umeng_common_rich_notification_cancel = 2131166260;
        public static final int umeng_common_rich_notification_continue = 2131166259;
        public static final int umeng_common_title = 2131166262;
        public static final int umeng_fb_back = 2131166266;
        public static final int umeng_fb_back_image = 2131166271;
        public static final int umeng_fb_contact_header = 2131166265;
        public static final int umeng_fb_contact_info = 2131166268;
        public static final int umeng_fb_contact_update_at = 2131166269;
        public static final int umeng_fb_conversation_contact_entry = 2131166272;
        public static final int umeng_fb_conversation_header = 2131166270;
        public static final int umeng_fb_conversation_list_wrapper = 2131166273;
        public static final int umeng_fb_conversation_umeng_logo = 2131166278;
        public static final int umeng_fb_list_reply_header = 2131166279;
        public static final int umeng_fb_reply_content = 2131166277;
        public static final int umeng_fb_reply_content_wrapper = 2131166275;
        public static final int umeng_fb_reply_date = 2131166280;
        public static final int umeng_fb_reply_list = 2131166274;
        public static final int umeng_fb_save = 2131166267;
        public static final int umeng_fb_send = 2131166276;
        public static final int umeng_update_content = 2131166283;
        public static final int umeng_update_id_cancel = 2131166286;
        public static final int umeng_update_id_check = 2131166284;
        public static final int umeng_update_id_close = 2131166282;
        public static final int umeng_update_id_ignore = 2131166287;
        public static final int umeng_update_id_ok = 2131166285;
        public static final int umeng_update_wifi_indicator = 2131166281;
    }

    public static final class layout {
        public static final int umeng_common_download_notification = 2130903157;
        public static final int umeng_fb_activity_contact = 2130903158;
        public static final int umeng_fb_activity_conversation = 2130903159;
        public static final int umeng_fb_list_header = 2130903160;
        public static final int umeng_fb_list_item = 2130903161;
        public static final int umeng_fb_new_reply_alert_dialog = 2130903162;
        public static final int umeng_update_dialog = 2130903163;
    }

    public static final class string {
        public static final int UMAppUpdate = 2131230915;
        public static final int UMBreak_Network = 2131230907;
        public static final int UMDialog_InstallAPK = 2131230919;
        public static final int UMGprsCondition = 2131230913;
        public static final int UMIgnore = 2131230917;
        public static final int UMNewVersion = 2131230909;
        public static final int UMNotNow = 2131230916;
        public static final int UMTargetSize = 2131230912;
        public static final int UMToast_IsUpdating = 2131230918;
        public static final int UMUpdateCheck = 2131230920;
        public static final int UMUpdateContent = 2131230910;
        public static final int UMUpdateNow = 2131230914;
        public static final int UMUpdateSize = 2131230911;
        public static final int UMUpdateTitle = 2131230908;
        public static final int umeng_common_action_cancel = 2131230882;
        public static final int umeng_common_action_continue = 2131230881;
        public static final int umeng_common_action_info_exist = 2131230878;
        public static final int umeng_common_action_pause = 2131230880;
        public static final int umeng_common_download_failed = 2131230888;
        public static final int umeng_common_download_finish = 2131230889;
        public static final int umeng_common_download_notification_prefix = 2131230883;
        public static final int umeng_common_icon = 2131230892;
        public static final int umeng_common_info_interrupt = 2131230879;
        public static final int umeng_common_network_break_alert = 2131230887;
        public static final int umeng_common_patch_finish = 2131230890;
        public static final int umeng_common_pause_notification_prefix = 2131230884;
        public static final int umeng_common_silent_download_finish = 2131230891;
        public static final int umeng_common_start_download_notification = 2131230885;
        public static final int umeng_common_start_patch_notification = 2131230886;
        public static final int umeng_fb_back = 2131230895;
        public static final int umeng_fb_contact_info = 2131230898;
        public static final int umeng_fb_contact_info_hint = 2131230893;
        public static final int umeng_fb_contact_title = 2131230897;
        public static final int umeng_fb_contact_update_at = 2131230894;
        public static final int umeng_fb_notification_content_formatter_multiple_msg = 2131230906;
        public static final int umeng_fb_notification_content_formatter_single_msg = 2131230905;
        public static final int umeng_fb_notification_ticker_text = 2131230904;
        public static final int umeng_fb_powered_by = 2131230903;
        public static final int umeng_fb_reply_content_default = 2131230901;
        public static final int umeng_fb_reply_content_hint = 2131230899;
        public static final int umeng_fb_reply_date_default = 2131230902;
        public static final int umeng_fb_send = 2131230900;
        public static final int umeng_fb_title = 2131230896;
    }
}
