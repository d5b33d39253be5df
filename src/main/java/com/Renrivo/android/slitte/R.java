package com.Renrivo.android.slitte;

public final class R {
    private R() {}

    public static final class anim {
        private anim() {}

        public static int activity_close_scale = 2130771980;
        public static int activity_close_translate = 2130771981;
        public static int activity_open_scale = 2130771982;
        public static int activity_open_translate = 2130771983;
        public static int activity_scale_in = 2130771984;
        public static int activity_slide_out_bottom = 2130771985;
        public static int chaynssite_scale_down = 2130771998;
        public static int chaynssite_scale_up = 2130771999;
        public static int fade_in = 2130772004;
        public static int fade_out = 2130772005;
        public static int fragment_fade_in = 2130772006;
        public static int fragment_fade_out = 2130772007;
        public static int no_anim = 2130772009;
        public static int slide_in_from_bottom = 2130772010;
        public static int slide_in_from_right = 2130772011;
        public static int slide_out_to_bottom = 2130772012;
        public static int slide_out_to_left = 2130772013;
        public static int slide_out_to_right = 2130772014;
        public static int slide_out_to_top = 2130772015;
        public static int thread_slide_in_from_left = 2130772016;
        public static int thread_slide_in_from_right = 2130772017;
        public static int thread_slide_out_to_left = 2130772018;
        public static int thread_slide_out_to_right = 2130772019;
        public static int zoom_in = 2130772020;
    }

    public static final class array {
        private array() {}

        public static int android_wear_capabilities = 2130903040;
        public static int numbers = 2130903042;
    }

    public static final class attr {
        private attr() {}

        public static int appWidgetInnerRadius = 2130968636;
        public static int appWidgetPadding = 2130968637;
        public static int appWidgetRadius = 2130968638;
        public static int areHeadersSticky = 2130968643;
        public static int badgeBackgroundColor = 2130968663;
        public static int badgePosition = 2130968664;
        public static int borderRadius = 2130968684;
        public static int borderWidth = 2130968687;
        public static int chaynsLogo = 2130968748;
        public static int checkedBackgroundColor = 2130968754;
        public static int checkedBorderColor = 2130968755;
        public static int checkedTextColor = 2130968760;
        public static int containerBackground = 2130968848;
        public static int elevation = 2130968932;
        public static int fadingEnabled = 2130968958;
        public static int idLeftReferenceView = 2130969038;
        public static int idRightReferenceView = 2130969039;
        public static int idTtvCutTitle = 2130969040;
        public static int idTtvFullTitle = 2130969041;
        public static int metaButtonBarButtonStyle = 2130969213;
        public static int metaButtonBarStyle = 2130969214;
        public static int outlineColor = 2130969260;
        public static int outlineEnabled = 2130969261;
        public static int separatorColor = 2130969368;
        public static int separatorVisible = 2130969369;
        public static int style = 2130969426;
        public static int textToggleCenter = 2130969515;
        public static int textToggleLeft = 2130969516;
        public static int textToggleRight = 2130969517;
        public static int tintColor = 2130969533;
        public static int toggleHeight = 2130969546;
        public static int toggleMargin = 2130969547;
        public static int toggleWidth = 2130969548;
        public static int umanoAnchorPoint = 2130969580;
        public static int umanoClipPanel = 2130969581;
        public static int umanoDragView = 2130969582;
        public static int umanoFadeColor = 2130969583;
        public static int umanoFlingVelocity = 2130969584;
        public static int umanoInitialState = 2130969585;
        public static int umanoOverlay = 2130969586;
        public static int umanoPanelHeight = 2130969587;
        public static int umanoParallaxOffset = 2130969588;
        public static int umanoScrollInterpolator = 2130969589;
        public static int umanoScrollableView = 2130969590;
        public static int umanoShadowHeight = 2130969591;
        public static int uncheckedBackgroundColor = 2130969592;
        public static int uncheckedBorderColor = 2130969593;
        public static int uncheckedTextColor = 2130969594;
    }

    public static final class bool {
        private bool() {}

        public static int ga_autoActivityTracking = 2131034115;
        public static int ga_debug = 2131034116;
        public static int ga_reportUncaughtExceptions = 2131034117;
        public static int isTablet = 2131034118;
    }

    public static final class color {
        private color() {}

        public static int account_border_color = 2131099675;
        public static int account_border_line_color = 2131099676;
        public static int account_edittext_background_color = 2131099677;
        public static int account_grey = 2131099678;
        public static int account_menu_background = 2131099679;
        public static int account_white = 2131099680;
        public static int accounts_menu_logout_background_light = 2131099681;
        public static int ar_camera_photo = 2131099684;
        public static int ar_camera_video = 2131099685;
        public static int ar_model_progressbar = 2131099686;
        public static int article_grey_invalid_table = 2131099687;
        public static int badge_red = 2131099692;
        public static int black = 2131099693;
        public static int black_overlay = 2131099694;
        public static int blue = 2131099695;
        public static int bnv_inactive_bgcolor = 2131099696;
        public static int chayn_app_statusbar_color = 2131099714;
        public static int chayns_app_main_color = 2131099715;
        public static int chayns_id_bar_background = 2131099717;
        public static int custom_bootom_nav_bar_active_dark_mode = 2131099747;
        public static int custom_bootom_nav_bar_background_dark_mode = 2131099748;
        public static int custom_bootom_nav_bar_background_light_mode = 2131099749;
        public static int custom_bootom_nav_bar_border_dark_mode = 2131099750;
        public static int custom_bootom_nav_bar_border_light_mode = 2131099751;
        public static int custom_bootom_nav_bar_inactive = 2131099752;
        public static int custom_bootom_nav_bar_inactive_dark_mode = 2131099753;
        public static int custom_bootom_nav_bar_inactive_light_mode = 2131099754;
        public static int floating_button_default_color = 2131099792;
        public static int fragment_background_dark_mode = 2131099795;
        public static int fragment_background_light_mode = 2131099796;
        public static int fully_transparent = 2131099797;
        public static int gray = 2131099798;
        public static int gray_light = 2131099799;
        public static int gray_very_light = 2131099800;
        public static int green_1 = 2131099801;
        public static int green_2 = 2131099802;
        public static int green_4 = 2131099803;
        public static int green_pass = 2131099804;
        public static int grey = 2131099805;
        public static int header_text_background_dark_mode = 2131099806;
        public static int header_text_background_light_mode = 2131099807;
        public static int hotcard_border = 2131099810;
        public static int hotcard_overlay = 2131099811;
        public static int launch_screen_background = 2131099813;
        public static int light_blue_200 = 2131099815;
        public static int light_blue_50 = 2131099816;
        public static int light_blue_600 = 2131099817;
        public static int light_blue_900 = 2131099818;
        public static int more_bottom_background_color_dark_mode = 2131099831;
        public static int more_bottom_background_color_light_mode = 2131099832;
        public static int more_bottom_background_name_color_dark_mode = 2131099833;
        public static int more_bottom_background_name_color_light_mode = 2131099834;
        public static int more_bottom_text_color_dark_mode = 2131099835;
        public static int more_bottom_text_color_light_mode = 2131099836;
        public static int nativeDialog_buttonText = 2131099891;
        public static int nativeDialog_dark_background = 2131099892;
        public static int nativeDialog_dark_buttonBackground = 2131099893;
        public static int nativeDialog_dark_message = 2131099894;
        public static int nativeDialog_dark_title = 2131099895;
        public static int nativeDialog_light_buttonBackground = 2131099896;
        public static int nativeDialog_light_message = 2131099897;
        public static int nativeDialog_light_title = 2131099898;
        public static int neutral_1 = 2131099899;
        public static int neutral_102 = 2131099900;
        public static int neutral_109 = 2131099901;
        public static int neutral_2 = 2131099902;
        public static int neutral_4 = 2131099903;
        public static int notification_action_red = 2131099905;
        public static int plus_image_color = 2131099908;
        public static int preferences_site_spacer = 2131099910;
        public static int profile_image_border_color = 2131099919;
        public static int red_1 = 2131099920;
        public static int red_2 = 2131099921;
        public static int red_4 = 2131099922;
        public static int settings_checkboxen = 2131099929;
        public static int settings_tint_grey_dark = 2131099930;
        public static int settings_tint_grey_light = 2131099931;
        public static int splashscreen_background = 2131099932;
        public static int text_color_base = 2131099939;
        public static int text_color_dark = 2131099940;
        public static int text_color_grey = 2131099941;
        public static int waitcursor_background_color = 2131099948;
        public static int yellow_1 = 2131099963;
        public static int yellow_2 = 2131099964;
        public static int yellow_4 = 2131099965;
    }

    public static final class dimen {
        private dimen() {}

        public static int account_menu_item_height = 2131165265;
        public static int action_bar_height = 2131165266;
        public static int actionbar_icon_button_margin = 2131165267;
        public static int actionbar_icon_button_size = 2131165268;
        public static int actionbar_title_image_height = 2131165269;
        public static int actionbar_title_text_size = 2131165270;
        public static int ad_container_shadow_height = 2131165271;
        public static int app_icon_height_reverse = 2131165272;
        public static int app_icon_width_reverse = 2131165273;
        public static int arGalleryPreviewSize = 2131165274;
        public static int bnv_menuitem_bg_width = 2131165279;
        public static int bodytext = 2131165280;
        public static int bottom_dialog_content_height = 2131165281;
        public static int bottom_dialog_content_margin = 2131165282;
        public static int bottom_navigation_container_height = 2131165283;
        public static int bottom_navigation_height = 2131165284;
        public static int bottom_navigation_icon_font_size_big = 2131165285;
        public static int bottom_navigation_icon_font_width = 2131165286;
        public static int bottom_navigation_icon_fontawesome_width = 2131165287;
        public static int bottom_navigation_icon_height = 2131165288;
        public static int bottom_navigation_icon_small_size = 2131165289;
        public static int bottom_navigation_icon_width = 2131165290;
        public static int chayns_id_popup_width = 2131165296;
        public static int chayns_logo_margin = 2131165297;
        public static int chayns_push_swipe_gesture_icon_margin = 2131165298;
        public static int chayns_push_swipe_gesture_icon_size = 2131165299;
        public static int checkboxpreferences_item_margin = 2131165300;
        public static int container_bottom = 2131165332;
        public static int container_left = 2131165333;
        public static int container_right = 2131165334;
        public static int container_top = 2131165335;
        public static int content_tile_margin_bottom = 2131165336;
        public static int david_menu_height = 2131165337;
        public static int david_navigation_animation_icon_scale_down = 2131165338;
        public static int david_navigation_animation_icon_scale_sites_tapp = 2131165339;
        public static int david_navigation_animation_icon_scale_up = 2131165340;
        public static int default_margin = 2131165341;
        public static int design_bottom_navigation_active_text_size = 2131165345;
        public static int design_bottom_navigation_text_size = 2131165353;
        public static int design_snackbar_padding_vertical = 2131165378;
        public static int dummy_margin = 2131165391;
        public static int end_button_y_translation = 2131165392;
        public static int fab_badge_left_margin = 2131165428;
        public static int fab_badge_top_margin = 2131165429;
        public static int fab_height = 2131165431;
        public static int fab_margin_bottom = 2131165433;
        public static int fab_margin_right = 2131165434;
        public static int fab_outline_elevation_left = 2131165435;
        public static int fab_outline_elevation_top = 2131165436;
        public static int fab_prog_border = 2131165437;
        public static int fab_prog_radius = 2131165438;
        public static int fab_size = 2131165439;
        public static int fab_touchable_margin = 2131165442;
        public static int fab_translationy = 2131165444;
        public static int fab_wobble_distance = 2131165445;
        public static int fragment_bottom_margin_david_menu = 2131165449;
        public static int fragment_bottom_margin_david_menu_scanner = 2131165450;
        public static int fragment_bottom_margin_hotcard = 2131165451;
        public static int fragment_bottom_margin_hotcard_noscanner = 2131165452;
        public static int fragment_bottom_margin_infocenter = 2131165453;
        public static int fragment_bottom_margin_keyboard = 2131165454;
        public static int fragment_bottom_margin_other_tapps = 2131165455;
        public static int green_pass_qr_image_size = 2131165457;
        public static int green_pass_user_image_size = 2131165458;
        public static int greenpass_level_icon_height_full = 2131165459;
        public static int greenpass_level_icon_text_size_full = 2131165460;
        public static int greenpass_level_icon_width_full = 2131165461;
        public static int half_pixel = 2131165463;
        public static int headline_h1 = 2131165464;
        public static int headline_h1_margin_bottom = 2131165465;
        public static int headline_h2 = 2131165466;
        public static int hotcard_bottom_margin_keyboard = 2131165474;
        public static int hotcard_fab_offset = 2131165475;
        public static int hotcard_header_height = 2131165476;
        public static int hotcard_min_webview_height = 2131165477;
        public static int hotcard_offset_end_margin = 2131165478;
        public static int hotcard_resize_offset = 2131165479;
        public static int hotcard_tablet_max_width = 2131165480;
        public static int hotcard_top_margin = 2131165481;
        public static int login_btn_margin_top = 2131165489;
        public static int logo_header_height = 2131165490;
        public static int menu_child_height = 2131165491;
        public static int menu_group_left_padding = 2131165492;
        public static int menu_group_spacer = 2131165493;
        public static int menu_header_user_height_normal = 2131165494;
        public static int menu_item_height_normal = 2131165495;
        public static int moretabs_listview_top_margin = 2131165496;
        public static int nativeDialog_buttonContainerPaddingTopBottom = 2131165545;
        public static int nativeDialog_buttonContainer_marginTop = 2131165546;
        public static int nativeDialog_button_marginLeftRight = 2131165547;
        public static int nativeDialog_button_marginTopBottom = 2131165548;
        public static int nativeDialog_button_minHeight = 2131165549;
        public static int nativeDialog_button_minWidth = 2131165550;
        public static int nativeDialog_button_paddingLeftRight = 2131165551;
        public static int nativeDialog_button_shadowSize = 2131165552;
        public static int nativeDialog_marginBottom_title = 2131165553;
        public static int nativeDialog_paddingLeftRight = 2131165554;
        public static int nativeDialog_paddingTop = 2131165555;
        public static int nativeDialog_progressBar_marginTopBottom = 2131165556;
        public static int nativeDialog_textSize_button = 2131165557;
        public static int nativeDialog_textSize_message = 2131165558;
        public static int nativeDialog_textSize_title = 2131165559;
        public static int newurlfragment_top_margin = 2131165560;
        public static int preference_checkbox_size = 2131165576;
        public static int preferences_cat_spacer = 2131165582;
        public static int preferences_cat_text_size = 2131165583;
        public static int preferences_left_right_margin = 2131165586;
        public static int preferences_site_spacer = 2131165587;
        public static int preferences_text_size = 2131165588;
        public static int preferences_text_title_size = 2131165589;
        public static int qrscanner_cvhandle_leftmargin = 2131165591;
        public static int qrscanner_dragview_height_short = 2131165592;
        public static int qrscanner_scanner_container_topmargin = 2131165593;
        public static int qrscanner_top_touch_threshold = 2131165594;
        public static int qrscanner_width_tablet = 2131165595;
        public static int shortcut_height = 2131165596;
        public static int shortcut_icon_width = 2131165597;
        public static int shortcut_width = 2131165598;
        public static int show_header_logo_threshold = 2131165599;
        public static int sliding_qrscanner_handle_height = 2131165600;
        public static int smartclient_bottom_navigation_height = 2131165601;
        public static int space_small = 2131165602;
        public static int special_view_margin_bottom = 2131165603;
        public static int start_button_y_translation = 2131165611;
        public static int status_bar_overlay_height = 2131165612;
        public static int tablet_width = 2131165613;
        public static int tapp_font_awesome_size_reverse = 2131165614;
        public static int tapp_header_margin_bottom = 2131165615;
        public static int tapp_header_margin_top = 2131165616;
        public static int tapp_icon_canvas_padding = 2131165617;
        public static int tapp_icon_height_reverse = 2131165618;
        public static int tapp_icon_height_reverse2 = 2131165619;
        public static int tapp_icon_placeholder_height = 2131165620;
        public static int tapp_icon_placeholder_width = 2131165621;
        public static int tapp_icon_position_left = 2131165622;
        public static int tapp_icon_position_top = 2131165623;
        public static int tapp_icon_width_reverse = 2131165624;
        public static int tapp_icon_width_reverse2 = 2131165625;
        public static int text_header_size_big = 2131165626;
        public static int text_header_size_small = 2131165627;
        public static int text_line_height_default = 2131165628;
        public static int text_line_height_h1 = 2131165629;
        public static int text_line_height_h2 = 2131165630;
        public static int text_line_height_title = 2131165631;
        public static int text_line_height_title_subline = 2131165632;
        public static int ticker_card_padding_bottom = 2131165633;
        public static int ticker_card_padding_left_right = 2131165634;
        public static int ticker_card_padding_top = 2131165635;
        public static int title = 2131165636;
        public static int title_subline = 2131165637;
        public static int toast_cancel_padding_end = 2131165638;
        public static int toast_container__max_width = 2131165639;
        public static int toast_container_margin_bottom = 2131165640;
        public static int toast_container_margin_sides = 2131165641;
        public static int toast_container_min_height = 2131165642;
        public static int toast_icon_margin_start = 2131165643;
        public static int toast_progressbar_height = 2131165644;
        public static int toast_spacing_height = 2131165645;
        public static int toast_text_size = 2131165646;
        public static int toast_text_wrapper_margin_sides = 2131165647;
        public static int toast_text_wrapper_margin_top = 2131165648;
        public static int toast_timer_margin_bottom = 2131165649;
        public static int toast_timer_size = 2131165650;
        public static int toast_timer_wrapper_margin_start = 2131165651;
        public static int toast_timer_wrapper_margin_top = 2131165652;
        public static int toolbar_padding_left_right = 2131165653;
        public static int user_image_height = 2131165662;
        public static int user_image_height_header = 2131165663;
        public static int widget_margin = 2131165664;
    }

    public static final class drawable {
        private drawable() {}

        public static int above_shadow = 2131230808;
        public static int admin_icon = 2131230813;
        public static int app_icon = 2131230857;
        public static int app_icon_round = 2131230858;
        public static int app_widget_background = 2131230859;
        public static int app_widget_inner_view_background = 2131230860;
        public static int ar_gallerypreview_border = 2131230863;
        public static int arrow = 2131230865;
        public static int arrow_up = 2131230916;
        public static int barcode_logo = 2131231020;
        public static int baseline_check_box_outline_blank_black_48 = 2131231030;
        public static int baseline_keyboard_arrow_left_white_36 = 2131231031;
        public static int baseline_keyboard_arrow_right_black_48dp = 2131231032;
        public static int baseline_keyboard_arrow_right_white_36 = 2131231033;
        public static int baseline_print_20 = 2131231034;
        public static int baseline_share_white_24 = 2131231035;
        public static int below_shadow = 2131231068;
        public static int black_gradient = 2131231080;
        public static int border_background_white = 2131231137;
        public static int bow_large = 2131231153;
        public static int bubble = 2131231227;
        public static int bubble_no_shadow = 2131231228;
        public static int card_title_background = 2131231342;
        public static int chayns_blau = 2131231409;
        public static int chayns_blau_small = 2131231410;
        public static int chayns_greenpass = 2131231411;
        public static int chayns_id_area_background = 2131231412;
        public static int chayns_site_push_delete_icon = 2131231413;
        public static int chayns_splash = 2131231414;
        public static int chayns_white3x = 2131231415;
        public static int checkbox_checked = 2131231419;
        public static int checkbox_checked_2 = 2131231420;
        public static int checkbox_checked_transparent = 2131231421;
        public static int checkbox_normal = 2131231422;
        public static int checkbox_settings_unchecked = 2131231423;
        public static int checkbox_unchecked = 2131231424;
        public static int circle_color = 2131231496;
        public static int circle_qr_bg = 2131231542;
        public static int custom_checkbox = 2131231804;
        public static int custom_checkbox_background = 2131231805;
        public static int custom_drop_shadow = 2131231806;
        public static int dashed_underline = 2131231810;
        public static int default_cert = 2131231814;
        public static int dino = 2131231866;
        public static int draggable_view_background = 2131231903;
        public static int dragging_icon_circle = 2131231904;
        public static int empty_tall_divider = 2131231949;
        public static int greenpass_1x1_bg = 2131232389;
        public static int ic_action_stop_stream = 2131232601;
        public static int ic_arrow_back = 2131232603;
        public static int ic_chayns_icon_dark = 2131232608;
        public static int ic_stat_play_stream = 2131232622;
        public static int icon_286x286 = 2131232626;
        public static int icon_96x96 = 2131232627;
        public static int icon_text_label = 2131232629;
        public static int incognito = 2131232649;
        public static int laden_01 = 2131232701;
        public static int laden_02 = 2131232702;
        public static int laden_03 = 2131232703;
        public static int laden_04 = 2131232704;
        public static int laden_05 = 2131232705;
        public static int laden_06 = 2131232706;
        public static int laden_07 = 2131232707;
        public static int laden_08 = 2131232708;
        public static int laden_09 = 2131232709;
        public static int laden_10 = 2131232710;
        public static int laden_11 = 2131232711;
        public static int laden_12 = 2131232712;
        public static int laden_13 = 2131232713;
        public static int laden_14 = 2131232714;
        public static int laden_15 = 2131232715;
        public static int laden_16 = 2131232716;
        public static int laden_17 = 2131232717;
        public static int laden_18 = 2131232718;
        public static int laden_19 = 2131232719;
        public static int laden_20 = 2131232720;
        public static int laden_21 = 2131232721;
        public static int laden_22 = 2131232722;
        public static int laden_23 = 2131232723;
        public static int laden_24 = 2131232724;
        public static int laden_25 = 2131232725;
        public static int laden_26 = 2131232726;
        public static int laden_27 = 2131232727;
        public static int laden_28 = 2131232728;
        public static int laden_29 = 2131232729;
        public static int laden_30 = 2131232730;
        public static int laden_31 = 2131232731;
        public static int laden_32 = 2131232732;
        public static int laden_33 = 2131232733;
        public static int laden_34 = 2131232734;
        public static int laden_35 = 2131232735;
        public static int launch_icon_x = 2131232756;
        public static int launch_screen = 2131232757;
        public static int launcher_icon = 2131232758;
        public static int layout_border_background = 2131232762;
        public static int native_dialog_button_bg = 2131233001;
        public static int native_dialog_button_bg_dark_mode = 2131233002;
        public static int native_dialog_progress = 2131233003;
        public static int offline_icon = 2131233058;
        public static int once_red = 2131233067;
        public static int overflow_menu = 2131233076;
        public static int pb_horizontal = 2131233112;
        public static int pba_icon = 2131233113;
        public static int placeholder_image = 2131233256;
        public static int placeholder_video = 2131233257;
        public static int preview_1x1_circle = 2131233308;
        public static int preview_1x1_greenpass = 2131233309;
        public static int preview_1x1_scanner = 2131233310;
        public static int preview_3x1_cert = 2131233311;
        public static int preview_4x2_cert = 2131233312;
        public static int push = 2131233321;
        public static int push_chayns = 2131233322;
        public static int qr_frame = 2131233327;
        public static int qr_scanner_logo = 2131233328;
        public static int remove_incognito = 2131233369;
        public static int round_rectangle = 2131233408;
        public static int rounded_background = 2131233409;
        public static int rounded_background_2 = 2131233410;
        public static int rounded_corner = 2131233411;
        public static int scanner_promoter = 2131233449;
        public static int scanner_toggle_switch_background = 2131233450;
        public static int scanner_toggle_switch_item = 2131233451;
        public static int search_et_background = 2131233477;
        public static int search_medium = 2131233478;
        public static int shadow_top = 2131233491;
        public static int sliding_icon_background = 2131233578;
        public static int slitte_progress_new = 2131233579;
        public static int smartclient_download_info_background = 2131233581;
        public static int toast_progress = 2131233883;
        public static int toast_progress_circle = 2131233884;
        public static int toggle_rounded_background = 2131233887;
        public static int unknown_user = 2131234021;
        public static int waitcursor_btn_cancel_background = 2131234152;
        public static int waitcursor_card_view = 2131234153;
        public static int waitcursor_progressbar = 2131234154;
        public static int white_bg = 2131234194;
        public static int widget_3x1_blue = 2131234195;
        public static int widget_3x1_grau = 2131234196;
        public static int widget_3x1_green = 2131234197;
        public static int widget_4x2_blue = 2131234198;
        public static int widget_4x2_grau = 2131234199;
        public static int widget_4x2_green = 2131234200;
    }

    public static final class id {
        private id() {}

        public static int ChaynsIdBadge = 2131361794;
        public static int LeftBottom = 2131361796;
        public static int LeftTop = 2131361797;
        public static int Right = 2131361801;
        public static int RightBottom = 2131361802;
        public static int RightTop = 2131361803;
        public static int Top = 2131361809;
        public static int accordion = 2131361844;
        public static int account_text = 2131361845;
        public static int alHotCards = 2131361872;
        public static int anchored = 2131361878;
        public static int animationViewDino = 2131361887;
        public static int arrow_holder = 2131361891;
        public static int background = 2131361900;
        public static int backgroundContainer = 2131361901;
        public static int backgroundOverlay = 2131361902;
        public static int badge = 2131361903;
        public static int blackGradient = 2131361909;
        public static int blurView = 2131361911;
        public static int bnvItemBadge = 2131361912;
        public static int bnvItemContainer = 2131361913;
        public static int bnvItemIcon = 2131361914;
        public static int bnvItemIconContainer = 2131361915;
        public static int bnvItemText = 2131361916;
        public static int bnv_menuitem_bg = 2131361917;
        public static int bnv_menuitem_rl = 2131361918;
        public static int bottomHeaderBorder = 2131361921;
        public static int bottom_download_info = 2131361922;
        public static int bottom_download_info_dismiss = 2131361923;
        public static int bottom_download_info_fileName = 2131361924;
        public static int bottom_download_info_open = 2131361925;
        public static int bottom_navigation = 2131361926;
        public static int btGoSettings = 2131361938;
        public static int btNavLeft = 2131361939;
        public static int btNavRight = 2131361940;
        public static int btShare = 2131361941;
        public static int btnCancel = 2131361942;
        public static int btnClose = 2131361943;
        public static int btnFlash = 2131361944;
        public static int btnForceLogin = 2131361945;
        public static int btnLogin = 2131361946;
        public static int btnMore = 2131361947;
        public static int btnNext = 2131361948;
        public static int cPreview = 2131361955;
        public static int cameraPreviewHolder = 2131361958;
        public static int centerContent = 2131361963;
        public static int centerDino = 2131361964;
        public static int centerIcon = 2131361965;
        public static int chaynsIDAreaMore = 2131361971;
        public static int chaynsProfileImage = 2131361972;
        public static int chayns_logo = 2131361973;
        public static int checkbox_checked = 2131361975;
        public static int clBackground = 2131361978;
        public static int clForceLogin = 2131361979;
        public static int clRoot = 2131361980;
        public static int clickable_wrapper = 2131361982;
        public static int collapsed = 2131361992;
        public static int content_wrapper = 2131362017;
        public static int cubein = 2131362026;
        public static int cubeout = 2131362027;
        public static int customActionBar = 2131362030;
        public static int customViewContainer = 2131362032;
        public static int custom_action_bar = 2131362033;
        public static int custom_action_bar_back = 2131362034;
        public static int custom_action_bar_icon_wrapper = 2131362035;
        public static int custom_action_bar_title = 2131362036;
        public static int cvHandle = 2131362037;
        public static int cvHeaderTextBackground = 2131362038;
        public static int dashed_line = 2131362040;
        public static int defaultLayout = 2131362044;
        public static int deleteMedia = 2131362046;
        public static int dragView = 2131362072;
        public static int draggable_background_view = 2131362073;
        public static int draggable_border = 2131362074;
        public static int draggable_content = 2131362075;
        public static int draggable_view = 2131362076;
        public static int draggingHandle = 2131362077;
        public static int draggingTopCircleBackground = 2131362078;
        public static int draggingTopContainer = 2131362079;
        public static int dragging_circle_border = 2131362080;
        public static int dragging_circle_content = 2131362081;
        public static int dragging_top_circle = 2131362082;
        public static int drawer_background = 2131362083;
        public static int drawer_layout = 2131362084;
        public static int errorButton = 2131362100;
        public static int errorContent = 2131362101;
        public static int errorIcon = 2131362102;
        public static int errorText = 2131362103;
        public static int expandable = 2131362156;
        public static int expanded = 2131362157;
        public static int fabWebView = 2131362159;
        public static int flCameraPreview = 2131362174;
        public static int flFadeView = 2131362175;
        public static int flInfoWrapper = 2131362176;
        public static int fliphorizontal = 2131362179;
        public static int flipvertical = 2131362180;
        public static int fragmentBottomBorder = 2131362182;
        public static int fragment_container = 2131362183;
        public static int google_auth_webview = 2131362191;
        public static int group_layout = 2131362199;
        public static int headerLogo = 2131362203;
        public static int hidden = 2131362204;
        public static int hotcards_overlay_view = 2131362213;
        public static int image = 2131362223;
        public static int imageDescription = 2131362224;
        public static int imageSlider = 2131362225;
        public static int internet_lost_animation = 2131362231;
        public static int internet_lost_text = 2131362232;
        public static int itvChaynsIDKeyLoggedIn = 2131362238;
        public static int itvTappBackground = 2131362239;
        public static int itvTappIcon = 2131362240;
        public static int itvTappSuffixIcon = 2131362241;
        public static int ivButton = 2131362242;
        public static int ivChaynsLogo = 2131362243;
        public static int ivChaynsLogoBackground = 2131362244;
        public static int ivChaynsTextLabel = 2131362245;
        public static int ivContainerBg = 2131362246;
        public static int ivLeftMenuGroupArrow = 2131362247;
        public static int ivLogo = 2131362249;
        public static int ivMore = 2131362250;
        public static int ivPlayBtn = 2131362251;
        public static int ivPromoteScanner = 2131362252;
        public static int ivQRCodePBAIcon = 2131362253;
        public static int ivQRCodeWidget = 2131362254;
        public static int ivQrCode = 2131362255;
        public static int ivQrUser = 2131362256;
        public static int ivRemoveIncognito = 2131362257;
        public static int ivSmallWaitCursor = 2131362258;
        public static int ivSplashBrandingImage = 2131362259;
        public static int ivSplashImage = 2131362260;
        public static int ivSwipeLeft = 2131362261;
        public static int ivSwipeRight = 2131362262;
        public static int ivTappIconImage = 2131362263;
        public static int ivToggleIcon = 2131362265;
        public static int ivUploadProgressBar = 2131362266;
        public static int ivUserProfile = 2131362267;
        public static int iv_native_dialog_icon = 2131362268;
        public static int lastView = 2131362274;
        public static int layout_more_tab = 2131362276;
        public static int layout_push_chayns = 2131362277;
        public static int layout_tab1 = 2131362278;
        public static int layout_tab2 = 2131362279;
        public static int layout_tab3 = 2131362280;
        public static int llButtonsHolder = 2131362289;
        public static int llContent = 2131362290;
        public static int llDino = 2131362292;
        public static int llFragmentContainer = 2131362293;
        public static int llHandle = 2131362294;
        public static int llHeaders = 2131362295;
        public static int llMenuButton = 2131362296;
        public static int llMyChaynsPush = 2131362297;
        public static int llNavBar = 2131362298;
        public static int llNoPermission = 2131362299;
        public static int llTexts = 2131362300;
        public static int llTobitLogo = 2131362301;
        public static int llUrlTappContainer = 2131362302;
        public static int llUserProfileImage = 2131362303;
        public static int llWidgetContainer = 2131362304;
        public static int ll_clickable = 2131362305;
        public static int ll_native_dialog = 2131362306;
        public static int lost_internet_view = 2131362309;
        public static int lost_internet_view_container = 2131362310;
        public static int lvPushPreferences = 2131362313;
        public static int lvSitesPreferences = 2131362314;
        public static int mainLayout = 2131362315;
        public static int mainLayoutBackground = 2131362316;
        public static int mainLayoutQR = 2131362317;
        public static int mainScroll = 2131362318;
        public static int menuItemIcon = 2131362325;
        public static int menu_arrow = 2131362326;
        public static int message_text = 2131362328;
        public static int message_title = 2131362329;
        public static int notification_group_messages_container = 2131362347;
        public static int notification_message_big_picture = 2131362350;
        public static int notification_message_image = 2131362351;
        public static int notification_message_image_fallback = 2131362352;
        public static int otherTabs = 2131362359;
        public static int overlay = 2131362361;
        public static int overlay_container = 2131362362;
        public static int panelContent = 2131362366;
        public static int panelHandle = 2131362367;
        public static int parent = 2131362369;
        public static int pbChaynsWebview = 2131362375;
        public static int pbLoading = 2131362376;
        public static int pbSlitteActivity = 2131362378;
        public static int pbURLTabLoading = 2131362379;
        public static int pbWaitCursor = 2131362380;
        public static int pdfView = 2131362381;
        public static int photoView = 2131362384;
        public static int placeholder = 2131362387;
        public static int popuplayout = 2131362389;
        public static int printFile = 2131362395;
        public static int profileImage = 2131362397;
        public static int profileImageContainer = 2131362398;
        public static int profileImage_holder = 2131362399;
        public static int profileImage_holder_normal = 2131362400;
        public static int progressBar = 2131362402;
        public static int qr_icon = 2131362406;
        public static int relative_layout_container = 2131362413;
        public static int rlBadge = 2131362420;
        public static int rlBottomNavigationView = 2131362421;
        public static int rlBottomNavigationViewContainer = 2131362422;
        public static int rlCameraOverlay = 2131362423;
        public static int rlChaynsContainer = 2131362424;
        public static int rlChaynsContent = 2131362425;
        public static int rlContainer = 2131362426;
        public static int rlContainerTop = 2131362427;
        public static int rlControls = 2131362428;
        public static int rlFooterImprintContainer = 2131362429;
        public static int rlFragmentContainer = 2131362430;
        public static int rlFullScreenVideoContainer = 2131362431;
        public static int rlHandleParent = 2131362432;
        public static int rlHeaderContainer = 2131362434;
        public static int rlIncognitoWaitCursor = 2131362435;
        public static int rlLeftMenuGroupContainer = 2131362436;
        public static int rlLeftMenuItemContainer = 2131362437;
        public static int rlMainContent = 2131362438;
        public static int rlMenuContent = 2131362439;
        public static int rlMenuItem = 2131362440;
        public static int rlNetworkError = 2131362441;
        public static int rlPBAIconUserNameContainer = 2131362442;
        public static int rlPanelContainer = 2131362443;
        public static int rlPayByAppCard = 2131362444;
        public static int rlPayByAppContainer = 2131362445;
        public static int rlPushSites = 2131362446;
        public static int rlRoot = 2131362447;
        public static int rlRootLayout = 2131362448;
        public static int rlScannerContent = 2131362449;
        public static int rlServerErrorContainer = 2131362450;
        public static int rlTappIcon = 2131362451;
        public static int rlTappPlaceholderContainer = 2131362452;
        public static int rlTappSuffix = 2131362453;
        public static int rlWaitCursor = 2131362454;
        public static int rl_buttons = 2131362455;
        public static int rl_centered_buttons = 2131362456;
        public static int rl_message = 2131362457;
        public static int rl_title = 2131362458;
        public static int root = 2131362459;
        public static int rotatedown = 2131362462;
        public static int rotateup = 2131362463;
        public static int roundImage = 2131362464;
        public static int roundImageContainer = 2131362465;
        public static int sbControls = 2131362472;
        public static int scanner_view_container = 2131362473;
        public static int scanner_view_overlay = 2131362474;
        public static int scrollView = 2131362479;
        public static int scroll_gallery_view = 2131362480;
        public static int separator = 2131362497;
        public static int shareFile = 2131362498;
        public static int shareMedia = 2131362499;
        public static int site_icon = 2131362509;
        public static int sliding_view = 2131362512;
        public static int sliding_view_container = 2131362513;
        public static int snackbar_action = 2131362516;
        public static int snackbar_icon = 2131362517;
        public static int snackbar_text = 2131362518;
        public static int sos = 2131362523;
        public static int ssoWebview = 2131362539;
        public static int stack = 2131362540;
        public static int standard = 2131362541;
        public static int statusBarOverlay = 2131362547;
        public static int subTitle = 2131362552;
        public static int svShadowOverlay = 2131362558;
        public static int swipeContainer = 2131362559;
        public static int switchAdmin = 2131362560;
        public static int tablet = 2131362563;
        public static int tabs_listview = 2131362564;
        public static int tapp_icon = 2131362578;
        public static int tapp_text = 2131362579;
        public static int tbChaynsID = 2131362580;
        public static int tbMain = 2131362581;
        public static int tempBackground = 2131362582;
        public static int tempIconCenter = 2131362583;
        public static int textView = 2131362591;
        public static int text_view = 2131362593;
        public static int thumbnails_container = 2131362599;
        public static int thumbnails_scroll_view = 2131362600;
        public static int title = 2131362602;
        public static int toast_cancel = 2131362605;
        public static int toast_container = 2131362606;
        public static int toast_icon = 2131362607;
        public static int toast_link = 2131362608;
        public static int toast_progress = 2131362609;
        public static int toast_progress_circle = 2131362610;
        public static int toast_progress_circle_wrapper = 2131362611;
        public static int toast_spacing = 2131362612;
        public static int toast_text = 2131362613;
        public static int toast_text_fake = 2131362614;
        public static int toast_text_wrapper = 2131362615;
        public static int toast_timer = 2131362616;
        public static int toast_timer_wrapper = 2131362617;
        public static int toggle_background = 2131362619;
        public static int toggle_button = 2131362620;
        public static int toggle_item_container = 2131362621;
        public static int toggle_switch = 2131362622;
        public static int toggle_switch_container = 2131362623;
        public static int toggle_text = 2131362624;
        public static int toolbar_title = 2131362625;
        public static int topBorder = 2131362627;
        public static int trans_preview_view = 2131362630;
        public static int transparency_flCameraPreview = 2131362638;
        public static int tv2GOff = 2131362641;
        public static int tv2GOn = 2131362642;
        public static int tv2GPlusOff = 2131362643;
        public static int tv2GPlusOn = 2131362644;
        public static int tv3GOff = 2131362645;
        public static int tv3GOn = 2131362646;
        public static int tv3GPlusOff = 2131362647;
        public static int tv3GPlusOn = 2131362648;
        public static int tvAddCert = 2131362649;
        public static int tvBirthday = 2131362650;
        public static int tvCardTitle = 2131362651;
        public static int tvExitAr = 2131362652;
        public static int tvForceLogin = 2131362653;
        public static int tvForceLogingDesc = 2131362654;
        public static int tvHeader = 2131362655;
        public static int tvHeaderName = 2131362656;
        public static int tvImprint = 2131362657;
        public static int tvIncognitoWaitCursor = 2131362658;
        public static int tvInfo = 2131362659;
        public static int tvLoading = 2131362660;
        public static int tvLogin = 2131362661;
        public static int tvMainText = 2131362665;
        public static int tvMenuHeaderUserName = 2131362666;
        public static int tvName = 2131362667;
        public static int tvNetworkErrorText = 2131362668;
        public static int tvNoPermissions = 2131362669;
        public static int tvPrivacy = 2131362670;
        public static int tvProgress = 2131362671;
        public static int tvPushTitle = 2131362672;
        public static int tvQRCodeUserName = 2131362673;
        public static int tvScanner = 2131362674;
        public static int tvServerErrorText = 2131362675;
        public static int tvServerErrorTimer = 2131362676;
        public static int tvSettings = 2131362677;
        public static int tvSitesTitle = 2131362678;
        public static int tvSubtitle = 2131362679;
        public static int tvTappName = 2131362680;
        public static int tvTappSuffixBubbleText = 2131362681;
        public static int tvTappSuffixText = 2131362682;
        public static int tvTitle = 2131362683;
        public static int tvToggleHint = 2131362684;
        public static int tvToolbarTitle = 2131362685;
        public static int tvUserName = 2131362686;
        public static int tvWaitCursor = 2131362687;
        public static int tv_native_dialog_text = 2131362688;
        public static int tv_native_dialog_title = 2131362689;
        public static int tvsummary = 2131362690;
        public static int tvtitle = 2131362691;
        public static int url_fragment_container = 2131362706;
        public static int vBlinker = 2131362708;
        public static int vBorderLine = 2131362709;
        public static int vChaynsId = 2131362710;
        public static int vContainerOverlay = 2131362711;
        public static int vFooterPlaceholder = 2131362712;
        public static int vGroupChildPlaceholder = 2131362713;
        public static int vLeftMenuDivider2 = 2131362714;
        public static int vMenuHeaderPlaceholder = 2131362715;
        public static int vQrFrame = 2131362716;
        public static int vQrUser = 2131362717;
        public static int vRounded = 2131362718;
        public static int vRoundedBorder = 2131362719;
        public static int vSectionDivider = 2131362720;
        public static int vSnackbarContainer = 2131362721;
        public static int vToolbarDivider = 2131362722;
        public static int videoView = 2131362725;
        public static int viewPager = 2131362728;
        public static int view_scanner_cancel_progress = 2131362730;
        public static int view_scanner_progress = 2131362731;
        public static int vvFullscreenVideo = 2131362739;
        public static int wbContent = 2131362740;
        public static int wvChaynsCodes = 2131362749;
        public static int zoomin = 2131362757;
        public static int zoomout = 2131362758;
    }

    public static final class integer {
        private integer() {}

        public static int calendar_tappid = 2131427332;
        public static int chayns_cards_tappid = 2131427334;
        public static int chayns_id_tappid = 2131427335;
        public static int chayns_money_tappid = 2131427336;
        public static int colorsheme = 2131427337;
        public static int david3_tappid = 2131427339;
        public static int general_group_tappid = 2131427346;
        public static int gridview_items_per_row_protrait = 2131427348;
        public static int header_animation_duration = 2131427349;
        public static int header_crossfade_duration = 2131427350;
        public static int icontransparence = 2131427352;
        public static int locationid = 2131427353;
        public static int mail_tappid = 2131427354;
        public static int min_screen_width_bucket = 2131427355;
        public static int navigation_animation_duration = 2131427360;
        public static int settings_tappid = 2131427363;
        public static int side_menu_tappid = 2131427365;
        public static int small_height_keyboard = 2131427366;
        public static int small_height_no_keyboard = 2131427367;
        public static int tab_menu_expand_duration = 2131427369;
        public static int thread_slide_animation_duration = 2131427370;
        public static int useadvertisements = 2131427371;
        public static int useaugmentedreality = 2131427372;
        public static int viewflipper_duration = 2131427373;
    }

    public static final class layout {
        private layout() {}

        public static int account_item_layout = 2131558428;
        public static int activity_ar_gallery = 2131558429;
        public static int activity_chaynsid = 2131558430;
        public static int activity_data_privacy = 2131558432;
        public static int activity_data_privacy_frame_one = 2131558433;
        public static int activity_data_privacy_frame_two = 2131558434;
        public static int activity_forcelogin = 2131558435;
        public static int activity_fullscreen_video = 2131558436;
        public static int activity_image_slider = 2131558437;
        public static int activity_intercom_thread = 2131558438;
        public static int activity_main_chayns = 2131558439;
        public static int activity_main_normal = 2131558440;
        public static int activity_paybyappcard = 2131558441;
        public static int activity_pdf = 2131558442;
        public static int activity_preference_pg = 2131558443;
        public static int activity_preferences = 2131558444;
        public static int activity_push_preference = 2131558445;
        public static int activity_sso = 2131558447;
        public static int activity_startlogin = 2131558448;
        public static int ar_upload_dialog = 2131558449;
        public static int badge_layout = 2131558450;
        public static int badge_layout_chayns = 2131558451;
        public static int base_activity = 2131558452;
        public static int bottom_menuitem_layout = 2131558453;
        public static int card_accordion_layout = 2131558457;
        public static int chayns_snackbar_layout = 2131558459;
        public static int checkboxpreference_layout = 2131558460;
        public static int custom_action_bar = 2131558468;
        public static int custom_activity_action_bar = 2131558469;
        public static int custom_toast = 2131558471;
        public static int custompreference_layout = 2131558472;
        public static int dialog_layout = 2131558487;
        public static int draggable_view = 2131558488;
        public static int error_layout_image_slider = 2131558490;
        public static int extra_tab_first_layout = 2131558503;
        public static int extra_tab_layout = 2131558504;
        public static int fragment_dummy_header = 2131558505;
        public static int fragment_intercom_thread = 2131558506;
        public static int google_auth_dialog = 2131558507;
        public static int incognito_waitcursor = 2131558510;
        public static int item_checkboxpreference_pushsetting = 2131558511;
        public static int item_checkboxpreference_sitessetting = 2131558512;
        public static int layout_bnv = 2131558514;
        public static int layout_bnv_item = 2131558515;
        public static int layout_qr_card_activity = 2131558516;
        public static int left_menu_child = 2131558517;
        public static int left_menu_footer = 2131558518;
        public static int left_menu_group = 2131558519;
        public static int left_menu_group_dummy = 2131558520;
        public static int menu_header = 2131558521;
        public static int menu_header_chayns_id_area = 2131558522;
        public static int native_dialog = 2131558525;
        public static int notification_collapsed_landscape = 2131558528;
        public static int notification_collapsed_portrait = 2131558529;
        public static int notification_expanded_landscape = 2131558530;
        public static int notification_expanded_portrait = 2131558531;
        public static int notification_group_message = 2131558532;
        public static int notification_message = 2131558535;
        public static int open_source_info_row_item = 2131558547;
        public static int popupwindow = 2131558549;
        public static int preferences_category = 2131558566;
        public static int qrscanner_activity_main = 2131558567;
        public static int qrscanner_error_no_permission = 2131558568;
        public static int qrscanner_switch_item_layout = 2131558569;
        public static int qrscanner_top_dialog = 2131558570;
        public static int scanner_toggle_switch = 2131558571;
        public static int scanner_view = 2131558572;
        public static int scanner_view_internet = 2131558573;
        public static int scanner_view_overlay = 2131558574;
        public static int scroll_gallery_view = 2131558575;
        public static int scrollgalleryview_image_fragment = 2131558576;
        public static int scrollgalleryview_video_fragment = 2131558577;
        public static int simple_webview = 2131558581;
        public static int sliding_up_panel_layout = 2131558582;
        public static int smartclient_bottom_download_info = 2131558583;
        public static int startscreen = 2131558585;
        public static int toggle_switch_button = 2131558588;
        public static int toggle_switch_button_view = 2131558589;
        public static int unity_player_overlay = 2131558590;
        public static int url_tapp_fragment = 2131558591;
        public static int video_loading_progress = 2131558592;
        public static int waitcursor = 2131558593;
        public static int web_dialog_custom_layout = 2131558595;
        public static int web_dialog_layout = 2131558596;
        public static int widget_1x1_cert_circle = 2131558597;
        public static int widget_1x1_greenpass = 2131558598;
        public static int widget_1x1_scanner = 2131558599;
        public static int widget_3x1_cert = 2131558600;
        public static int widget_4x2_cert = 2131558601;
    }

    public static final class menu {
        private menu() {}

        public static int menu_ar_gallery = 2131623936;
        public static int menu_bottom_navigation = 2131623937;
        public static int menu_pdf = 2131623938;
    }

    public static final class raw {
        private raw() {}

        public static int ar_hand_gesture = 2131820544;
        public static int buchung = 2131820545;
        public static int gegentor = 2131820547;
        public static int intercom = 2131820548;
        public static int licenseinfo = 2131820549;
        public static int locationsettings = 2131820550;
        public static int msauth_config_debug = 2131820553;
        public static int msauth_config_release = 2131820554;
        public static int new_notification = 2131820555;
        public static int pfiff = 2131820556;
        public static int rexy_no_internet = 2131820557;
        public static int tapps = 2131820558;
        public static int textlib = 2131820559;
        public static int tor = 2131820560;
    }

    public static final class string {
        private string() {}

        public static int accounts_incognito = 2131886372;
        public static int activity_label_settings = 2131886107;
        public static int activity_start_login_label = 2131886108;
        public static int app_center_app_secret = 2131886111;
        public static int app_flavor = 2131886112;
        public static int app_name = 2131886114;
        public static int azurePrefix = 2131886117;
        public static int background_picture_timestamp = 2131886119;
        public static int chayns_codes_api_webview_url = 2131886132;
        public static int chayns_codes_url_debug = 2131886133;
        public static int chayns_codes_url_release = 2131886134;
        public static int chayns_logo_label = 2131886135;
        public static int chaynsapi_url_live = 2131886136;
        public static int chaynslangres_url = 2131886137;
        public static int client_id_google_web = 2131886139;
        public static int colorschememode = 2131886143;
        public static int facebook_app_id = 2131886258;
        public static int first_image_transition_name = 2131886265;
        public static int ga_trackingId = 2131886266;
        public static int googlePayEnabled = 2131886268;
        public static int greenpass_add_certificate = 2131886273;
        public static int greenpass_login = 2131886274;
        public static int hockey_app_id = 2131886278;
        public static int hotcards_wrapper_url = 2131886279;
        public static int intent_msg_action = 2131886287;
        public static int intent_msg_category = 2131886288;
        public static int json_data_consolidation_key = 2131886289;
        public static int json_data_msg_key = 2131886290;
        public static int json_data_time_key = 2131886291;
        public static int language_id = 2131886292;
        public static int location_address = 2131886293;
        public static int location_name = 2131886294;
        public static int pref_key_barcode_reticle_height = 2131886311;
        public static int pref_key_barcode_reticle_width = 2131886312;
        public static int pref_key_confirmation_time_in_auto_search = 2131886313;
        public static int pref_key_confirmation_time_in_manual_search = 2131886314;
        public static int pref_key_delay_loading_barcode_result = 2131886315;
        public static int pref_key_enable_auto_search = 2131886316;
        public static int pref_key_object_detector_enable_classification = 2131886317;
        public static int pref_key_object_detector_enable_multiple_objects = 2131886318;
        public static int pref_key_rear_camera_picture_size = 2131886319;
        public static int pref_key_rear_camera_preview_size = 2131886320;
        public static int promote_scanner_content_description = 2131886324;
        public static int qrscanner_callback_url_debug = 2131886325;
        public static int qrscanner_callback_url_live = 2131886326;
        public static int share_extension_david3_label = 2131886334;
        public static int share_extension_david3_name = 2131886335;
        public static int share_extension_default_name = 2131886336;
        public static int share_extension_intercom_label = 2131886337;
        public static int share_extension_intercom_name = 2131886338;
        public static int site_id1 = 2131886339;
        public static int site_id2 = 2131886340;
        public static int small_spinning_waitcursor_label = 2131886341;
        public static int webdialog_url_live = 2131886370;
        public static int wikitude_key = 2131886371;
    }

    public static final class style {
        private style() {}

        public static int AppTheme = 2131951623;
        public static int Base_Theme_AR = 2131951685;
        public static int Base_Theme_App = 2131951686;
        public static int Base_V1_Theme_AR = 2131951731;
        public static int Base_V26_Theme_AR = 2131951751;
        public static int Base_V26_Theme_App = 2131951752;
        public static int BodyText = 2131951833;
        public static int CustomActionBarTheme = 2131951838;
        public static int EditTextSearch = 2131951840;
        public static int FullscreenActionBarStyle = 2131951876;
        public static int FullscreenTheme = 2131951877;
        public static int HeadlineH1 = 2131951878;
        public static int ListViewStyle = 2131951879;
        public static int LoginBtnLogin = 2131951880;
        public static int LoginInfoText = 2131951881;
        public static int LoginInfoTextWrapper = 2131951882;
        public static int MyActionBar = 2131951883;
        public static int NewButtonStyle = 2131951884;
        public static int SlittePopUpMenu = 2131951947;
        public static int SlittePopupMenuItemLarge = 2131951948;
        public static int SlittePopupMenuItemSmall = 2131951949;
        public static int SlitteTheme = 2131951950;
        public static int SlitteThemeToolbar = 2131951959;
        public static int SlitteThemeUnity = 2131951960;
        public static int SlitteTheme_ActionBar = 2131951951;
        public static int SlitteTheme_ActionBar_TitleTextStyle = 2131951952;
        public static int SlitteTheme_ButtonStyle = 2131951953;
        public static int SlitteTheme_ChaynsID = 2131951954;
        public static int SlitteTheme_EditTextStyle = 2131951955;
        public static int SlitteTheme_ExcluseView = 2131951956;
        public static int SlitteTheme_Splashscreen = 2131951957;
        public static int SlitteTheme_TextViewStyle = 2131951958;
        public static int Theme_AppCompat_Translucent = 2131952067;
        public static int Theme_AppCompat_TranslucentBG = 2131952068;
        public static int Theme_ChaynsAndroidApp_AppWidgetContainer = 2131952069;
        public static int Theme_ChaynsAndroidApp_AppWidgetContainerParent = 2131952070;
        public static int Theme_Transparent = 2131952102;
        public static int Title = 2131952124;
        public static int TitleSubline = 2131952125;
        public static int Widget_BottomNavigationView = 2131952203;
        public static int Widget_ChaynsAndroidApp_AppWidget_Container = 2131952204;
        public static int Widget_ChaynsAndroidApp_AppWidget_InnerView = 2131952205;
        public static int myToolbarStyle = 2131952264;
    }

    public static final class styleable {
        private styleable() {}

        public static int[] AppWidgetAttrs;
        public static int AppWidgetAttrs_appWidgetInnerRadius = 0;
        public static int AppWidgetAttrs_appWidgetPadding = 1;
        public static int AppWidgetAttrs_appWidgetRadius = 2;
        public static int[] BaseToggleSwitch;
        public static int BaseToggleSwitch_android_enabled = 0;
        public static int BaseToggleSwitch_android_entries = 2;
        public static int BaseToggleSwitch_android_layout_height = 4;
        public static int BaseToggleSwitch_android_layout_width = 3;
        public static int BaseToggleSwitch_android_textSize = 1;
        public static int BaseToggleSwitch_borderRadius = 5;
        public static int BaseToggleSwitch_borderWidth = 6;
        public static int BaseToggleSwitch_checkedBackgroundColor = 7;
        public static int BaseToggleSwitch_checkedBorderColor = 8;
        public static int BaseToggleSwitch_checkedTextColor = 9;
        public static int BaseToggleSwitch_elevation = 10;
        public static int BaseToggleSwitch_separatorColor = 11;
        public static int BaseToggleSwitch_separatorVisible = 12;
        public static int BaseToggleSwitch_textToggleCenter = 13;
        public static int BaseToggleSwitch_textToggleLeft = 14;
        public static int BaseToggleSwitch_textToggleRight = 15;
        public static int BaseToggleSwitch_toggleHeight = 16;
        public static int BaseToggleSwitch_toggleMargin = 17;
        public static int BaseToggleSwitch_toggleWidth = 18;
        public static int BaseToggleSwitch_uncheckedBackgroundColor = 19;
        public static int BaseToggleSwitch_uncheckedBorderColor = 20;
        public static int BaseToggleSwitch_uncheckedTextColor = 21;
        public static int[] ButtonBarContainerTheme;
        public static int ButtonBarContainerTheme_metaButtonBarButtonStyle = 0;
        public static int ButtonBarContainerTheme_metaButtonBarStyle = 1;
        public static int[] CounterFab;
        public static int CounterFab_badgeBackgroundColor = 0;
        public static int CounterFab_badgePosition = 1;
        public static int[] Gallery;
        public static int Gallery_android_galleryItemBackground = 0;
        public static int[] JazzyViewPager;
        public static int JazzyViewPager_fadingEnabled = 0;
        public static int JazzyViewPager_outlineColor = 1;
        public static int JazzyViewPager_outlineEnabled = 2;
        public static int JazzyViewPager_style = 3;
        public static int[] SlidingUpPanelLayout;
        public static int SlidingUpPanelLayout_umanoAnchorPoint = 0;
        public static int SlidingUpPanelLayout_umanoClipPanel = 1;
        public static int SlidingUpPanelLayout_umanoDragView = 2;
        public static int SlidingUpPanelLayout_umanoFadeColor = 3;
        public static int SlidingUpPanelLayout_umanoFlingVelocity = 4;
        public static int SlidingUpPanelLayout_umanoInitialState = 5;
        public static int SlidingUpPanelLayout_umanoOverlay = 6;
        public static int SlidingUpPanelLayout_umanoPanelHeight = 7;
        public static int SlidingUpPanelLayout_umanoParallaxOffset = 8;
        public static int SlidingUpPanelLayout_umanoScrollInterpolator = 9;
        public static int SlidingUpPanelLayout_umanoScrollableView = 10;
        public static int SlidingUpPanelLayout_umanoShadowHeight = 11;
        public static int[] StickyListHeadersListView;
        public static int StickyListHeadersListView_areHeadersSticky = 0;
        public static int[] TitleTextView;
        public static int TitleTextView_idLeftReferenceView = 0;
        public static int TitleTextView_idRightReferenceView = 1;
        public static int TitleTextView_idTtvCutTitle = 2;
        public static int TitleTextView_idTtvFullTitle = 3;
        public static int[] customAttrs;
        public static int customAttrs_chaynsLogo = 0;
        public static int customAttrs_containerBackground = 1;
        public static int customAttrs_tintColor = 2;

        static {
            AppWidgetAttrs = new int[] {
                    com.Renrivo.android.slitte.R.attr.appWidgetInnerRadius, com.Renrivo.android.slitte.R.attr.appWidgetPadding, com.Renrivo.android.slitte.R.attr.appWidgetRadius
            };
            BaseToggleSwitch = new int[] {
                    android.R.attr.enabled, android.R.attr.textSize, android.R.attr.entries,
                    android.R.attr.layout_width, android.R.attr.layout_height,
                    com.Renrivo.android.slitte.R.attr.borderRadius,
                    com.Renrivo.android.slitte.R.attr.borderWidth,
                    com.Renrivo.android.slitte.R.attr.checkedBackgroundColor,
                    com.Renrivo.android.slitte.R.attr.checkedBorderColor,
                    com.Renrivo.android.slitte.R.attr.checkedTextColor,
                    com.Renrivo.android.slitte.R.attr.elevation,
                    com.Renrivo.android.slitte.R.attr.separatorColor,
                    com.Renrivo.android.slitte.R.attr.separatorVisible,
                    com.Renrivo.android.slitte.R.attr.textToggleCenter,
                    com.Renrivo.android.slitte.R.attr.textToggleLeft,
                    com.Renrivo.android.slitte.R.attr.textToggleRight,
                    com.Renrivo.android.slitte.R.attr.toggleHeight,
                    com.Renrivo.android.slitte.R.attr.toggleMargin,
                    com.Renrivo.android.slitte.R.attr.toggleWidth,
                    com.Renrivo.android.slitte.R.attr.uncheckedBackgroundColor,
                    com.Renrivo.android.slitte.R.attr.uncheckedBorderColor,
                    com.Renrivo.android.slitte.R.attr.uncheckedTextColor
            };
            ButtonBarContainerTheme = new int[] {
                    com.Renrivo.android.slitte.R.attr.metaButtonBarButtonStyle,
                    com.Renrivo.android.slitte.R.attr.metaButtonBarStyle
            };
            CounterFab = new int[] {
                    com.Renrivo.android.slitte.R.attr.badgeBackgroundColor,
                    com.Renrivo.android.slitte.R.attr.badgePosition
            };
            Gallery = new int[] {
                    16842828
            };
            JazzyViewPager = new int[] {
                    com.Renrivo.android.slitte.R.attr.fadingEnabled,
                    com.Renrivo.android.slitte.R.attr.outlineColor,
                    com.Renrivo.android.slitte.R.attr.outlineEnabled,
                    com.Renrivo.android.slitte.R.attr.style
            };
            SlidingUpPanelLayout = new int[] {
                    com.Renrivo.android.slitte.R.attr.umanoAnchorPoint,
                    com.Renrivo.android.slitte.R.attr.umanoClipPanel,
                    com.Renrivo.android.slitte.R.attr.umanoDragView,
                    com.Renrivo.android.slitte.R.attr.umanoFadeColor,
                    com.Renrivo.android.slitte.R.attr.umanoFlingVelocity,
                    com.Renrivo.android.slitte.R.attr.umanoInitialState,
                    com.Renrivo.android.slitte.R.attr.umanoOverlay,
                    com.Renrivo.android.slitte.R.attr.umanoPanelHeight,
                    com.Renrivo.android.slitte.R.attr.umanoParallaxOffset,
                    com.Renrivo.android.slitte.R.attr.umanoScrollInterpolator,
                    com.Renrivo.android.slitte.R.attr.umanoScrollableView,
                    com.Renrivo.android.slitte.R.attr.umanoShadowHeight
            };
            StickyListHeadersListView = new int[] {
                    com.Renrivo.android.slitte.R.attr.areHeadersSticky
            };
            TitleTextView = new int[] {
                    com.Renrivo.android.slitte.R.attr.idLeftReferenceView,
                    com.Renrivo.android.slitte.R.attr.idRightReferenceView,
                    com.Renrivo.android.slitte.R.attr.idTtvCutTitle,
                    com.Renrivo.android.slitte.R.attr.idTtvFullTitle
            };
            customAttrs = new int[] {
                    com.Renrivo.android.slitte.R.attr.chaynsLogo,
                    com.Renrivo.android.slitte.R.attr.containerBackground,
                    com.Renrivo.android.slitte.R.attr.tintColor
            };
        }
    }

    public static final class xml {
        private xml() {}

        public static int widget_info_1x1_cert_circle = 2132082691;
        public static int widget_info_1x1_greenpass = 2132082692;
        public static int widget_info_1x1_scanner = 2132082693;
        public static int widget_info_3x1_cert = 2132082694;
        public static int widget_info_4x2_cert = 2132082695;
    }

}
