package co.brivonix.sdk;

public final class R {
    public static final class drawable {
        public static final int rankers_sdk_black_button = 0x7f02002b;
        public static final int rankers_sdk_challenge_button = 0x7f02002c;
        public static final int rankers_sdk_competition_button_money_icn = 0x7f02002d;
        public static final int rankers_sdk_disable_challenge_button = 0x7f02002e;
        public static final int rankers_sdk_facebook_icn = 0x7f02002f;
        public static final int rankers_sdk_facebook_login_button = 0x7f020030;
        public static final int rankers_sdk_green_button = 0x7f020031;
        public static final int rankers_sdk_heart_empty = 0x7f020032;
        public static final int rankers_sdk_heart_full = 0x7f020033;
        public static final int rankers_sdk_icn_back = 0x7f020034;
        public static final int rankers_sdk_icn_close = 0x7f020035;
        public static final int rankers_sdk_icn_rankin = 0x7f020036;
        public static final int rankers_sdk_login_dialog_background = 0x7f020037;
        public static final int rankers_sdk_movie_detail_alert = 0x7f020038;
        public static final int rankers_sdk_play_btn = 0x7f020039;
        public static final int rankers_sdk_ranking_list_bg = 0x7f02003a;
        public static final int rankers_sdk_ranking_list_bg_repeat = 0x7f02003b;
        public static final int rankers_sdk_ranking_list_divider = 0x7f02003c;
        public static final int rankers_sdk_ranking_list_item_icn_prize_king = 0x7f02003d;
        public static final int rankers_sdk_share_button = 0x7f02003e;
        public static final int rankers_sdk_twitter_icn = 0x7f02003f;
        public static final int rankers_sdk_twitter_login_button = 0x7f020040;
        public static final int rankers_sdk_upload_movie_button = 0x7f020041;
    }

    public static final class dimen {
        public static final int rankers_sdk_action_bar_button_size = 0x7f050009;
        public static final int rankers_sdk_action_bar_close_button_height = 0x7f050005;
        public static final int rankers_sdk_action_bar_close_button_width = 0x7f050004;
        public static final int rankers_sdk_action_bar_height = 0x7f050003;
        public static final int rankers_sdk_action_bar_landscape_close_button_height = 0x7f050008;
        public static final int rankers_sdk_action_bar_landscape_close_button_width = 0x7f050007;
        public static final int rankers_sdk_action_bar_landscape_height = 0x7f050006;
        public static final int rankers_sdk_action_bar_title_text_size = 0x7f05000a;
        public static final int rankers_sdk_challenge_text_size = 0x7f050011;
        public static final int rankers_sdk_margin_high = 0x7f050002;
        public static final int rankers_sdk_margin_low = 0x7f050000;
        public static final int rankers_sdk_margin_mid = 0x7f050001;
        public static final int rankers_sdk_popup_root_footer_button_height = 0x7f050012;
        public static final int rankers_sdk_ranking_list_divider_inset = 0x7f050015;
        public static final int rankers_sdk_ranking_list_item_name_text_size = 0x7f050017;
        public static final int rankers_sdk_ranking_list_item_rank_text_size = 0x7f050016;
        public static final int rankers_sdk_ranking_list_item_score_text_size = 0x7f050018;
        public static final int rankers_sdk_ranking_list_separator_height = 0x7f050013;
        public static final int rankers_sdk_ranking_list_separator_text_size = 0x7f050014;
        public static final int rankers_sdk_tab_height = 0x7f05000b;
        public static final int rankers_sdk_tab_text_size = 0x7f05000d;
        public static final int rankers_sdk_tab_underline_height = 0x7f05000c;
        public static final int rankers_sdk_time_limit_area_height = 0x7f05000e;
        public static final int rankers_sdk_time_limit_copy_text_size = 0x7f05000f;
        public static final int rankers_sdk_time_limit_timer_text_size = 0x7f050010;
    }

    public static final class layout {
        public static final int rankers_sdk_about_competition_fragment = 0x7f030000;
        public static final int rankers_sdk_introduction_fragment = 0x7f030001;
        public static final int rankers_sdk_login_dialog_fragment = 0x7f030002;
        public static final int rankers_sdk_login_fragment = 0x7f030003;
        public static final int rankers_sdk_movie_detail_fragment = 0x7f030004;
        public static final int rankers_sdk_movie_player_fragment = 0x7f030005;
        public static final int rankers_sdk_popup_root_fragment = 0x7f030006;
        public static final int rankers_sdk_rankers_popup_activity = 0x7f030007;
        public static final int rankers_sdk_ranking_list_fragment = 0x7f030008;
        public static final int rankers_sdk_ranking_list_item = 0x7f030009;
        public static final int rankers_sdk_ranking_list_separator = 0x7f03000a;
        public static final int rankers_sdk_ranking_list_space = 0x7f03000b;
        public static final int rankers_sdk_update_profile_fragment = 0x7f03000c;
        public static final int rankers_sdk_upload_movie_fragment = 0x7f03000d;
    }

    public static final class id {
        public static final int rankers_sdk_about_competition_fragment_error_text = 0x7f08000a;
        public static final int rankers_sdk_about_competition_fragment_webview_container = 0x7f080009;
        public static final int rankers_sdk_action_bar_close_button_area = 0x7f080017;
        public static final int rankers_sdk_challenge_button = 0x7f08002d;
        public static final int rankers_sdk_heart0 = 0x7f080029;
        public static final int rankers_sdk_heart1 = 0x7f08002a;
        public static final int rankers_sdk_heart2 = 0x7f08002b;
        public static final int rankers_sdk_heart_copy_text = 0x7f08002c;
        public static final int rankers_sdk_introduction_fragment_challenge_area = 0x7f08000f;
        public static final int rankers_sdk_introduction_fragment_challenge_button = 0x7f080010;
        public static final int rankers_sdk_introduction_fragment_close_button_area = 0x7f08000b;
        public static final int rankers_sdk_introduction_fragment_login_area = 0x7f08000d;
        public static final int rankers_sdk_introduction_fragment_login_button = 0x7f08000e;
        public static final int rankers_sdk_introduction_fragment_webview_container = 0x7f08000c;
        public static final int rankers_sdk_login_dialog_facebook_login_area = 0x7f080012;
        public static final int rankers_sdk_login_dialog_terms_text = 0x7f080011;
        public static final int rankers_sdk_login_dialog_twitter_login_area = 0x7f080013;
        public static final int rankers_sdk_login_fragment_close_button_area = 0x7f080014;
        public static final int rankers_sdk_login_fragment_text_view = 0x7f080015;
        public static final int rankers_sdk_login_fragment_webview_container = 0x7f080016;
        public static final int rankers_sdk_movie_detail_report_movie_text = 0x7f08001f;
        public static final int rankers_sdk_movie_detail_thumbnail_area = 0x7f080019;
        public static final int rankers_sdk_movie_detail_thumbnail_image = 0x7f08001a;
        public static final int rankers_sdk_movie_detail_user_icon_image_view = 0x7f08001b;
        public static final int rankers_sdk_movie_detail_user_player_name_text = 0x7f08001d;
        public static final int rankers_sdk_movie_detail_user_rank_text = 0x7f08001c;
        public static final int rankers_sdk_movie_detail_user_score_text = 0x7f08001e;
        public static final int rankers_sdk_movie_player_progress = 0x7f080021;
        public static final int rankers_sdk_movie_player_video = 0x7f080020;
        public static final int rankers_sdk_popup_root_fragment_action_bar_title = 0x7f080018;
        public static final int rankers_sdk_popup_root_view_pager = 0x7f080026;
        public static final int rankers_sdk_rankers_popup_activity_root_view_group = 0x7f08002e;
        public static final int rankers_sdk_ranking_list_fragment_error_text = 0x7f080030;
        public static final int rankers_sdk_ranking_list_fragment_list_view = 0x7f08002f;
        public static final int rankers_sdk_ranking_list_item_icon_image_view = 0x7f080031;
        public static final int rankers_sdk_ranking_list_item_movie_thumbnail_area = 0x7f080036;
        public static final int rankers_sdk_ranking_list_item_movie_thumbnail_image = 0x7f080037;
        public static final int rankers_sdk_ranking_list_item_player_name_text = 0x7f080034;
        public static final int rankers_sdk_ranking_list_item_prize_king_image_view = 0x7f080032;
        public static final int rankers_sdk_ranking_list_item_rank_text = 0x7f080033;
        public static final int rankers_sdk_ranking_list_item_score_text = 0x7f080035;
        public static final int rankers_sdk_ranking_list_item_share_result_button = 0x7f080038;
        public static final int rankers_sdk_ranking_list_separator_text = 0x7f080039;
        public static final int rankers_sdk_tab_area0 = 0x7f080022;
        public static final int rankers_sdk_tab_area1 = 0x7f080024;
        public static final int rankers_sdk_tab_underline0 = 0x7f080023;
        public static final int rankers_sdk_tab_underline1 = 0x7f080025;
        public static final int rankers_sdk_time_limit_timer = 0x7f080028;
        public static final int rankers_sdk_time_limit_timer_area = 0x7f080027;
        public static final int rankers_sdk_update_profile_fragment_challenge_button = 0x7f08003e;
        public static final int rankers_sdk_update_profile_fragment_icon_area = 0x7f08003c;
        public static final int rankers_sdk_update_profile_fragment_icon_image = 0x7f08003d;
        public static final int rankers_sdk_update_profile_fragment_player_name_edit_text = 0x7f08003b;
        public static final int rankers_sdk_update_profile_fragment_player_name_rest_count_text = 0x7f08003a;
        public static final int rankers_sdk_upload_movie_button = 0x7f080043;
        public static final int rankers_sdk_upload_movie_progress = 0x7f08003f;
        public static final int rankers_sdk_upload_movie_rank_text = 0x7f080042;
        public static final int rankers_sdk_upload_movie_thumbnail_area = 0x7f080040;
        public static final int rankers_sdk_upload_movie_thumbnail_image = 0x7f080041;
    }

    public static final class color {
        public static final int rankers_sdk_black = 0x7f040000;
        public static final int rankers_sdk_facebook_color = 0x7f04000a;
        public static final int rankers_sdk_gray0 = 0x7f040007;
        public static final int rankers_sdk_gray1 = 0x7f040008;
        public static final int rankers_sdk_green0 = 0x7f040006;
        public static final int rankers_sdk_ranking_list_divider_color = 0x7f040009;
        public static final int rankers_sdk_red0 = 0x7f040004;
        public static final int rankers_sdk_red1 = 0x7f040005;
        public static final int rankers_sdk_twitter_color = 0x7f04000b;
        public static final int rankers_sdk_white = 0x7f040001;
        public static final int rankers_sdk_yellow0 = 0x7f040002;
        public static final int rankers_sdk_yellow1 = 0x7f040003;
    }
}
