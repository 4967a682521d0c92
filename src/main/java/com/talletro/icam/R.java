package com.talletro.icam;

public final class R {
    public static final class string {
        public static final int account_have_bind_email = 2131165188;
        public static final int account_have_bind_phone = 2131165189;
        public static final int account_have_reg = 2131165190;
        public static final int album = 2131165191;
        public static final int album_delete_these_photo_confirm = 2131165192;
        public static final int album_delete_this_photo_confirm = 2131165193;
        public static final int album_empty_album_string = 2131165194;
        public static final int album_no_one_select = 2131165195;
        public static final int app_french_name = 2131165196;
        public static final int app_name = 2131165197;
        public static final int com_sina_weibo_sdk_login = 2131165184;
        public static final int com_sina_weibo_sdk_login_with_weibo_account = 2131165185;
        public static final int com_sina_weibo_sdk_logout = 2131165186;
        public static final int common_accept = 2131165198;
        public static final int common_btn_copy = 2131165199;
        public static final int common_cancel = 2131165200;
        public static final int common_change_pwd = 2131165201;
        public static final int common_change_pwd_fail = 2131165202;
        public static final int common_change_pwd_success = 2131165203;
        public static final int common_check_all = 2131165204;
        public static final int common_check_count = 2131165205;
        public static final int common_click_for_code = 2131165206;
        public static final int common_click_for_link = 2131165207;
        public static final int common_code_error = 2131165208;
        public static final int common_codes = 2131165209;
        public static final int common_colon = 2131165210;
        public static final int common_come_from = 2131165211;
        public static final int common_confirm_pwd = 2131165212;
        public static final int common_countdown = 2131165213;
        public static final int common_day_ago = 2131165214;
        public static final int common_decline = 2131165215;
        public static final int common_delete = 2131165216;
        public static final int common_delete_failed = 2131165217;
        public static final int common_delete_success = 2131165218;
        public static final int common_desc_no_empty = 2131165219;
        public static final int common_down_pull_refresh = 2131165220;
        public static final int common_end_than_start = 2131165221;
        public static final int common_end_time = 2131165222;
        public static final int common_everyday = 2131165223;
        public static final int common_finish = 2131165224;
        public static final int common_fri = 2131165225;
        public static final int common_function = 2131165226;
        public static final int common_hour = 2131165227;
        public static final int common_hour_ago = 2131165228;
        public static final int common_i_know = 2131165229;
        public static final int common_icam = 2131165230;
        public static final int common_icam_type_01 = 2131165231;
        public static final int common_icam_type_02 = 2131165232;
        public static final int common_icam_type_03 = 2131165233;
        public static final int common_icam_type_04 = 2131165234;
        public static final int common_icam_type_05 = 2131165235;
        public static final int common_icam_type_06 = 2131165236;
        public static final int common_icam_type_07 = 2131165237;
        public static final int common_icam_type_20 = 2131165238;
        public static final int common_icam_type_none = 2131165239;
        public static final int common_ignore = 2131165240;
        public static final int common_in_processing = 2131165241;
        public static final int common_input_name = 2131165242;
        public static final int common_just = 2131165243;
        public static final int common_last_update = 2131165244;
        public static final int common_load_more_end = 2131165245;
        public static final int common_loading = 2131165246;
        public static final int common_location_name = 2131165247;
        public static final int common_min = 2131165248;
        public static final int common_min_ago = 2131165249;
        public static final int common_mon = 2131165250;
        public static final int common_month_ago = 2131165251;
        public static final int common_network_protect = 2131165252;
        public static final int common_next_step = 2131165253;
        public static final int common_no = 2131165254;
        public static final int common_no_exit_uer = 2131165255;
        public static final int common_no_sdcard = 2131165256;
        public static final int common_none_account = 2131165257;
        public static final int common_password = 2131165258;
        public static final int common_preset = 2131165259;
        public static final int common_previous = 2131165260;
        public static final int common_prompt = 2131165261;
        public static final int common_recent_update = 2131165262;
        public static final int common_record = 2131165263;
        public static final int common_refresh_code = 2131165264;
        public static final int common_refresh_list = 2131165265;
        public static final int common_refresh_now = 2131165266;
        public static final int common_refreshing = 2131165267;
        public static final int common_regex_pwd_all_equal = 2131165268;
        public static final int common_regex_pwd_conti = 2131165269;
        public static final int common_regex_pwd_range = 2131165270;
        public static final int common_release_refresh = 2131165271;
        public static final int common_repeat = 2131165272;
        public static final int common_replay = 2131165273;
        public static final int common_reset = 2131165274;
        public static final int common_reset_fail = 2131165275;
        public static final int common_reset_link = 2131165276;
        public static final int common_reset_pwd = 2131165277;
        public static final int common_reset_success = 2131165278;
        public static final int common_reset_success_info = 2131165279;
        public static final int common_result = 2131165280;
        public static final int common_retry = 2131165281;
        public static final int common_sat = 2131165282;
        public static final int common_save_fail = 2131165283;
        public static final int common_save_location = 2131165284;
        public static final int common_save_success = 2131165285;
        public static final int common_save_to_album = 2131165286;
        public static final int common_scene = 2131165287;
        public static final int common_select_forget_way = 2131165288;
        public static final int common_select_timezone = 2131165289;
        public static final int common_send = 2131165290;
        public static final int common_send_fail = 2131165291;
        public static final int common_setting = 2131165292;
        public static final int common_setting_fail = 2131165293;
        public static final int common_setting_success = 2131165294;
        public static final int common_share = 2131165295;
        public static final int common_start_setting = 2131165296;
        public static final int common_start_time = 2131165297;
        public static final int common_stop = 2131165298;
        public static final int common_sun = 2131165299;
        public static final int common_sure = 2131165300;
        public static final int common_thurs = 2131165301;
        public static final int common_tip = 2131165302;
        public static final int common_today = 2131165303;
        public static final int common_tomorrow = 2131165304;
        public static final int common_tue = 2131165305;
        public static final int common_unbind = 2131165306;
        public static final int common_unknown = 2131165307;
        public static final int common_username = 2131165308;
        public static final int common_vertify_mail = 2131165309;
        public static final int common_vertify_phone = 2131165310;
        public static final int common_watch_live = 2131165311;
        public static final int common_wed = 2131165312;
        public static final int common_workday = 2131165313;
        public static final int config_add_camera = 2131165314;
        public static final int config_add_camera_advent_first = 2131165315;
        public static final int config_add_camera_advent_old = 2131165316;
        public static final int config_add_camera_advent_second = 2131165317;
        public static final int config_add_camera_advent_third = 2131165318;
        public static final int config_add_fail = 2131165319;
        public static final int config_adhoc_is_not_suppored = 2131165320;
        public static final int config_already_hear_tip_voice = 2131165321;
        public static final int config_already_watch_swing_leftr_right = 2131165322;
        public static final int config_already_watch_swing_up_down = 2131165323;
        public static final int config_back_home = 2131165324;
        public static final int config_barcode_config = 2131165325;
        public static final int config_barcode_connect_other_camera = 2131165326;
        public static final int config_barcode_expire = 2131165327;
        public static final int config_barcode_get_retry = 2131165328;
        public static final int config_barcode_invalid = 2131165329;
        public static final int config_barcode_link = 2131165330;
        public static final int config_barcode_link_tip = 2131165331;
        public static final int config_barcode_mine = 2131165332;
        public static final int config_barcode_show_tips = 2131165333;
        public static final int config_barcode_tips = 2131165334;
        public static final int config_barcode_tips_hear_voice = 2131165335;
        public static final int config_barcode_tips_swing = 2131165336;
        public static final int config_barcode_type_add = 2131165337;
        public static final int config_bind_user = 2131165338;
        public static final int config_binding_to_your_account = 2131165339;
        public static final int config_camera_framework_bug = 2131165340;
        public static final int config_camera_wifi_success = 2131165341;
        public static final int config_capture_device = 2131165342;
        public static final int config_caputure_cancel = 2131165343;
        public static final int config_caputure_choice = 2131165344;
        public static final int config_caputure_no_select = 2131165345;
        public static final int config_caputure_select = 2131165346;
        public static final int config_caputure_share = 2131165347;
        public static final int config_click_device_set_button = 2131165348;
        public static final int config_click_device_sys_button = 2131165349;
        public static final int config_click_device_sys_button_swing = 2131165350;
        public static final int config_config_wifi_advent = 2131165351;
        public static final int config_confirm_wifi_hidden = 2131165352;
        public static final int config_connect_my_camera = 2131165353;
        public static final int config_connect_wifi = 2131165354;
        public static final int config_connect_wifi_direct_config_way = 2131165355;
        public static final int config_connect_wifi_finish = 2131165356;
        public static final int config_connect_wifi_first = 2131165357;
        public static final int config_connect_wifi_manual = 2131165358;
        public static final int config_connect_wifi_manual_tip = 2131165359;
        public static final int config_connect_wifi_name = 2131165360;
        public static final int config_connect_wifi_psw = 2131165361;
        public static final int config_connect_wifi_tip = 2131165362;
        public static final int config_connect_wired_config_way = 2131165363;
        public static final int config_connect_wired_config_way_tip = 2131165364;
        public static final int config_copy_wifi_name = 2131165365;
        public static final int config_copy_wifi_psw = 2131165366;
        public static final int config_device_already_in_list = 2131165367;
        public static final int config_device_bind_others = 2131165368;
        public static final int config_device_bind_success = 2131165369;
        public static final int config_device_getready = 2131165370;
        public static final int config_device_link_longtime = 2131165371;
        public static final int config_device_not_match_scan = 2131165372;
        public static final int config_device_search = 2131165373;
        public static final int config_devicename_limit = 2131165374;
        public static final int config_error_deviceid = 2131165375;
        public static final int config_exit = 2131165376;
        public static final int config_get_remoteip_success_setting_wifi = 2131165377;
        public static final int config_getip_success_get_linkinfo = 2131165378;
        public static final int config_hand_input = 2131165379;
        public static final int config_hand_input_device_id = 2131165380;
        public static final int config_how_to_speed_up_config_wifi = 2131165381;
        public static final int config_is_exit_current_config = 2131165382;
        public static final int config_link_camera = 2131165383;
        public static final int config_link_device_check_led_02 = 2131165384;
        public static final int config_link_device_check_led_03 = 2131165385;
        public static final int config_link_device_check_led_04 = 2131165386;
        public static final int config_link_valid_wifi = 2131165387;
        public static final int config_linking_to_camera = 2131165388;
        public static final int config_more_solutions = 2131165389;
        public static final int config_no_wifi_scan_result = 2131165390;
        public static final int config_not_hear_tip_voice = 2131165391;
        public static final int config_not_seen_swing = 2131165392;
        public static final int config_not_support_device = 2131165393;
        public static final int config_open_wifi = 2131165394;
        public static final int config_other_way_type_add = 2131165395;
        public static final int config_please_input = 2131165396;
        public static final int config_please_input_account = 2131165397;
        public static final int config_please_input_char = 2131165398;
        public static final int config_please_input_desc = 2131165399;
        public static final int config_please_input_device_id = 2131165400;
        public static final int config_please_input_mail = 2131165401;
        public static final int config_please_input_password = 2131165402;
        public static final int config_query_device_fail = 2131165403;
        public static final int config_query_device_now = 2131165404;
        public static final int config_register_server = 2131165405;
        public static final int config_request_view = 2131165406;
        public static final int config_request_view_desc = 2131165407;
        public static final int config_request_view_device = 2131165408;
        public static final int config_reset_camera = 2131165409;
        public static final int config_reset_device_01_tips = 2131165410;
        public static final int config_reset_device_set_tips = 2131165411;
        public static final int config_reset_device_sys_tips = 2131165412;
        public static final int config_restore_wifi = 2131165413;
        public static final int config_restore_wifi_manual_tip = 2131165414;
        public static final int config_retry_add = 2131165415;
        public static final int config_retry_times = 2131165416;
        public static final int config_scan_gateway = 2131165417;
        public static final int config_scan_qrcode_auto = 2131165418;
        public static final int config_scan_qrcode_auto_geteway = 2131165419;
        public static final int config_scan_result = 2131165420;
        public static final int config_scan_success_processing = 2131165421;
        public static final int config_search_wifi = 2131165422;
        public static final int config_success = 2131165423;
        public static final int config_success_01_tips = 2131165424;
        public static final int config_success_03_tips = 2131165425;
        public static final int config_success_tips = 2131165426;
        public static final int config_unfind_device_wifi = 2131165427;
        public static final int config_value1 = 2131165428;
        public static final int config_value2 = 2131165429;
        public static final int config_value3 = 2131165430;
        public static final int config_value4 = 2131165431;
        public static final int config_value5 = 2131165432;
        public static final int config_value6 = 2131165433;
        public static final int config_value7 = 2131165434;
        public static final int config_verifiy_wifi_info = 2131165435;
        public static final int config_wait_led_light_03 = 2131165436;
        public static final int config_wait_led_light_04 = 2131165437;
        public static final int config_wifi_fail = 2131165438;
        public static final int config_wifi_input = 2131165439;
        public static final int config_wifi_not_allocate_ip = 2131165440;
        public static final int config_wifi_tips = 2131165441;
        public static final int config_word_limit_60 = 2131165442;
        public static final int config_word_limit_info = 2131165443;
        public static final int config_word_morelimit_info = 2131165444;
        public static final int country_state = 2131165445;
        public static final int cpb_default_rotation_speed = 2131166090;
        public static final int cpb_default_sweep_speed = 2131166091;
        public static final int device_id = 2131165446;
        public static final int did = 2131165447;
        public static final int digital_cancel_pwd = 2131165448;
        public static final int digital_cancel_success = 2131165449;
        public static final int digital_first_pwd = 2131165450;
        public static final int digital_forget_pwd = 2131165451;
        public static final int digital_forgetpwd_tip = 2131165452;
        public static final int digital_last_input = 2131165453;
        public static final int digital_no_match = 2131165454;
        public static final int digital_pwd = 2131165455;
        public static final int digital_pwd_error = 2131165456;
        public static final int digital_relogin = 2131165457;
        public static final int digital_second_pwd = 2131165458;
        public static final int digital_setting = 2131165459;
        public static final int digital_success = 2131165460;
        public static final int digital_tip = 2131165461;
        public static final int digital_try_times = 2131165462;
        public static final int email_have_reg = 2131165463;
        public static final int email_not_registerred = 2131165464;
        public static final int email_reg = 2131165465;
        public static final int email_reg_success = 2131165466;
        public static final int error_app = 2131165467;
        public static final int error_isHasSdcard = 2131165468;
        public static final int error_no_network = 2131165469;
        public static final int error_no_sdcard = 2131165470;
        public static final int error_unknown = 2131165471;
        public static final int error_wifi_change_wifi = 2131165472;
    }

    public static final class styleable {
        public static final int[] CircleImageView = new int[] {
                2130771968, 2130771969, 2130771970
        };

        public static final int CircleImageView_border_color = 1;

        public static final int CircleImageView_border_overlay = 2;

        public static final int CircleImageView_border_width = 0;

        public static final int[] CircularProgressBar = new int[] {
                2130771971,
                2130771972,
                2130771973,
                2130771974,
                2130771975,
                2130771976,
                2130771977,
                2130771978
        };
        // CircularProgressBar attributes (the set of attributes to configure a
        // CircularProgressBar)
        public static final int CircularProgressBar_cpbStyle = 0;

        public static final int CircularProgressBar_cpb_color = 1;

        public static final int CircularProgressBar_cpb_colors = 2;

        public static final int CircularProgressBar_cpb_min_sweep_angle = 4;

        public static final int CircularProgressBar_cpb_max_sweep_angle = 5;

        public static final int CircularProgressBar_cpb_rotation_speed = 7;

        public static final int CircularProgressBar_cpb_stroke_width = 3;

        public static final int CircularProgressBar_cpb_sweep_speed = 6;

        public static final int[] Lock9View = new int[] {
                2130771979, 2130771980, 2130771981,
                2130771982
        };

        public static final int Lock9View_lock9_lineColor = 2;

        public static final int Lock9View_lock9_lineWidth = 3;

        public static final int Lock9View_lock9_nodeOnSrc = 1;

        public static final int Lock9View_lock9_nodeSrc = 0;

        public static final int[] Record_Ruler = new int[] {
                2130771983,
                2130771984,
                2130771985,
                2130771986,
                2130771987,
                2130771988,
                2130771989,
                2130771990,
                2130771991,
                2130771992,
                2130771993,
                2130771994,
                2130771995
        };

        public static final int Record_Ruler_left_has_recorded_color = 7;

        public static final int Record_Ruler_left_selected_change_color = 6;

        public static final int Record_Ruler_line_color = 9;

        public static final int Record_Ruler_line_width = 1;

        public static final int Record_Ruler_mid_line_color = 8;

        public static final int Record_Ruler_mid_line_width = 2;

        public static final int Record_Ruler_min_line_height = 4;

        public static final int Record_Ruler_min_unit_width = 0;

        public static final int Record_Ruler_sensibility = 12;

        public static final int Record_Ruler_sides = 5;

        public static final int Record_Ruler_text_color = 10;

        public static final int Record_Ruler_text_size = 11;

        public static final int Record_Ruler_triangle_line_width = 3;

        public static final int[] SwipeLayout = new int[] {
                2130771996,
                2130771997,
                2130771998,
                2130771999,
                2130772000,
                2130772001,
                2130772002
        };

        public static final int SwipeLayout_bottomEdgeSwipeOffset = 4;

        public static final int SwipeLayout_clickToClose = 6;

        public static final int SwipeLayout_drag_edge = 0;

        public static final int SwipeLayout_leftEdgeSwipeOffset = 1;

        public static final int SwipeLayout_rightEdgeSwipeOffset = 2;

        public static final int SwipeLayout_show_mode = 5;

        public static final int SwipeLayout_topEdgeSwipeOffset = 3;
    }

    public static final class style {
        public static final int Anamation = 2131558400;
        public static final int Anamation_Activity = 2131558401;
        public static final int Anamation_Dialog = 2131558402;
        public static final int Anamation_DialogIOSAlert = 2131558403;
        public static final int AppBaseTheme = 2131558404;
        public static final int AppStartTheme = 2131558405;
        public static final int AppTheme = 2131558406;
        public static final int Dialog = 2131558407;
        public static final int SeekBar = 2131558408;
        public static final int SeekBar_mini = 2131558409;
        public static final int Theme = 2131558410;
        public static final int Theme_Activity = 2131558411;
        public static final int UpdateDialog = 2131558412;
        public static final int add_device = 2131558413;
        public static final int add_device_edittext = 2131558414;
        public static final int alertDialog = 2131558415;
        public static final int alertDialogFullScreen = 2131558416;
        public static final int alertDialogIosAlert = 2131558417;
        public static final int bottom_menu_fade = 2131558418;
        public static final int bottom_menu_pop = 2131558419;
        public static final int bottom_menu_scale = 2131558420;
        public static final int btn_blue_normal = 2131558421;
        public static final int btn_cyanine_style = 2131558422;
        public static final int btn_delete = 2131558423;
        public static final int btn_normal = 2131558424;
        public static final int cb_weekday = 2131558425;
        public static final int checkbox_normal = 2131558426;
        public static final int com_sina_weibo_sdk_loginview_default_style = 2131558427;
        public static final int com_sina_weibo_sdk_loginview_silver_style = 2131558428;
        public static final int dialog = 2131558429;
        public static final int dialog_loading = 2131558430;
        public static final int drawableleft_edittext = 2131558431;
        public static final int drawer_menu = 2131558432;
        public static final int img_divider = 2131558433;
        public static final int img_divider_full = 2131558434;
        public static final int img_divider_green = 2131558435;
        public static final int img_divider_vertical = 2131558436;
        public static final int img_divider_vertical_checkbox = 2131558437;
        public static final int img_divider_vertical_v2 = 2131558438;
        public static final int img_divider_video = 2131558439;
        public static final int ll_divider = 2131558440;
        public static final int locale_tab_bottom = 2131558441;
        public static final int loginEdit = 2131558442;
        public static final int main_tab_bottom = 2131558443;
        public static final int message_tab_bottom = 2131558444;
        public static final int progerssbar_horizontal = 2131558445;
        public static final int progerssbar_horizontal_rect = 2131558446;
        public static final int setting_all_shape = 2131558447;
        public static final int setting_all_shape_logout = 2131558448;
        public static final int setting_arrow = 2131558449;
        public static final int setting_bottom_shape = 2131558450;
        public static final int setting_icon = 2131558451;
        public static final int setting_item = 2131558452;
        public static final int setting_item2 = 2131558453;
        public static final int setting_item_single_textview = 2131558454;
        public static final int setting_middle_shape = 2131558455;
        public static final int setting_title = 2131558456;
        public static final int setting_top_shape = 2131558457;
        public static final int title_font = 2131558458;
        public static final int tv_msg_click = 2131558459;
        public static final int v2_btn_normal_style = 2131558460;
        public static final int v2_btn_small_style = 2131558461;
        public static final int v2_btn_small_style2 = 2131558462;
        public static final int v2_normal_little_text_style = 2131558463;
        public static final int v2_normal_shape = 2131558464;
        public static final int v2_normal_text_style = 2131558465;
    }

    public static final class xml {
        public static final int preferences = 2131034112;
    }
}
