package com.handmark.pulltorefresh.library;

public final class R {
    public static final class anim {
        public static final int gps_searching_animation=0x7f040000;
    }
    public static final class array {
        public static final int activity_length_int_values=0x7f0e0004;
        public static final int activity_length_values=0x7f0e0003;
        public static final int chart_types=0x7f0e0002;
        public static final int fitness_levels=0x7f0e0007;
        public static final int genderStrings=0x7f0e0005;
        public static final int genderValues=0x7f0e0006;
        public static final int unitsTypesNames=0x7f0e0000;
        public static final int unitsTypesValues=0x7f0e0001;
    }
    public static final class attr {
        public static final int centered=0x7f010008;
        public static final int childHeight=0x7f01001f;
        public static final int childWidth=0x7f01001e;
        public static final int clipPadding=0x7f01000f;
        public static final int detached=0x7f010020;
        public static final int fillColor=0x7f010009;
        public static final int footerColor=0x7f010010;
        public static final int footerIndicatorHeight=0x7f010013;
        public static final int footerIndicatorStyle=0x7f010012;
        public static final int footerIndicatorUnderlinePadding=0x7f010014;
        public static final int footerLineHeight=0x7f010011;
        public static final int footerPadding=0x7f010015;
        public static final int labelerClass=0x7f01001c;
        public static final int labelerFormat=0x7f01001d;
        public static final int mask=0x7f010021;
        public static final int max_value=0x7f010022;
        public static final int orientation=0x7f01000a;
        public static final int ptrAdapterViewBackground=0x7f010000;
        public static final int ptrHeaderBackground=0x7f010001;
        public static final int ptrHeaderTextColor=0x7f010002;
        public static final int ptrMode=0x7f010003;
        public static final int radius=0x7f01000b;
        public static final int selectedBold=0x7f010017;
        public static final int selectedColor=0x7f010016;
        public static final int snap=0x7f01000c;
        public static final int start_value=0x7f010023;
        public static final int strokeColor=0x7f01000d;
        public static final int strokeWidth=0x7f01000e;
        public static final int textColor=0x7f010018;
        public static final int textSize=0x7f010019;
        public static final int titlePadding=0x7f01001a;
        public static final int topPadding=0x7f01001b;
        public static final int vpiCirclePageIndicatorStyle=0x7f010004;
        public static final int vpiTabPageIndicatorStyle=0x7f010006;
        public static final int vpiTabTextStyle=0x7f010007;
        public static final int vpiTitlePageIndicatorStyle=0x7f010005;
    }
    public static final class bool {
        public static final int default_circle_indicator_centered=0x7f0a0000;
        public static final int default_circle_indicator_snap=0x7f0a0001;
        public static final int default_title_indicator_selected_bold=0x7f0a0002;
    }
    public static final class color {
        public static final int chartDarkGreen=0x7f09001e;
        public static final int chartDarkOrange=0x7f09001f;
        public static final int chartDarkRed=0x7f090020;
        public static final int darkBlue=0x7f090016;
        public static final int default_circle_indicator_fill_color=0x7f090008;
        public static final int default_circle_indicator_stroke_color=0x7f090009;
        public static final int default_title_indicator_footer_color=0x7f09000a;
        public static final int default_title_indicator_selected_color=0x7f09000b;
        public static final int default_title_indicator_text_color=0x7f09000c;
        public static final int delGrey=0x7f090015;
        public static final int gray=0x7f090018;
        public static final int grayPreferences=0x7f09001c;
        public static final int historyDelimiterBlue=0x7f090019;
        public static final int history_bg=0x7f09001d;
        public static final int levelGreen=0x7f090021;
        public static final int levelOrange=0x7f090022;
        public static final int levelRed=0x7f090023;
        public static final int lightBlue=0x7f090017;
        public static final int tabBarBottom=0x7f09000f;
        public static final int tabBarMiddle=0x7f09000e;
        public static final int tabBarTop=0x7f09000d;
        public static final int tabDark=0x7f090013;
        public static final int tabMedium=0x7f090012;
        public static final int tabSelectedOverlayBottom=0x7f090011;
        public static final int tabSelectedOverlayTop=0x7f090010;
        public static final int tabTextSelected=0x7f09001a;
        public static final int tabTextUnselected=0x7f09001b;
        public static final int tabTransparent=0x7f090014;
        public static final int vpi__background_holo_dark=0x7f090000;
        public static final int vpi__background_holo_light=0x7f090001;
        public static final int vpi__bright_foreground_disabled_holo_dark=0x7f090004;
        public static final int vpi__bright_foreground_disabled_holo_light=0x7f090005;
        public static final int vpi__bright_foreground_holo_dark=0x7f090002;
        public static final int vpi__bright_foreground_holo_light=0x7f090003;
        public static final int vpi__bright_foreground_inverse_holo_dark=0x7f090006;
        public static final int vpi__bright_foreground_inverse_holo_light=0x7f090007;
        public static final int vpi__dark_theme=0x7f090024;
        public static final int vpi__light_theme=0x7f090025;
    }
    public static final class dimen {
        public static final int corner_radius=0x7f0c000a;
        public static final int default_circle_indicator_radius=0x7f0c0000;
        public static final int default_circle_indicator_stroke_width=0x7f0c0001;
        public static final int default_title_indicator_clip_padding=0x7f0c0002;
        public static final int default_title_indicator_footer_indicator_height=0x7f0c0004;
        public static final int default_title_indicator_footer_indicator_underline_padding=0x7f0c0005;
        public static final int default_title_indicator_footer_line_height=0x7f0c0003;
        public static final int default_title_indicator_footer_padding=0x7f0c0006;
        public static final int default_title_indicator_text_size=0x7f0c0007;
        public static final int default_title_indicator_title_padding=0x7f0c0008;
        public static final int default_title_indicator_top_padding=0x7f0c0009;
        public static final int login_edit_box_height=0x7f0c0010;
        public static final int tab_space=0x7f0c000c;
        public static final int tab_space_bottom_line=0x7f0c000e;
        public static final int tab_space_plus1=0x7f0c000d;
        public static final int tab_space_top=0x7f0c000b;
        public static final int tab_space_unselected_top=0x7f0c000f;
    }
    public static final class drawable {
        public static final int achartengine=0x7f020000;
        public static final int arrow_down=0x7f020001;
        public static final int arrow_neutral=0x7f020002;
        public static final int arrow_up=0x7f020003;
        public static final int background_activity_line=0x7f020004;
        public static final int background_blue=0x7f020005;
        public static final int background_blue_repeat=0x7f020006;
        public static final int background_light_blue=0x7f020007;
        public static final int background_light_blue_pressed=0x7f020008;
        public static final int background_light_blue_stripe_repeat=0x7f020009;
        public static final int background_light_blue_stripe_repeat_normal=0x7f02000a;
        public static final int background_light_blue_stripe_repeat_pressed=0x7f02000b;
        public static final int background_repeat_stroke=0x7f02000c;
        public static final int background_white=0x7f02000d;
        public static final int background_white_repeat=0x7f02000e;
        public static final int bar_green=0x7f02000f;
        public static final int bar_green_n=0x7f020010;
        public static final int bar_orange=0x7f020011;
        public static final int bar_red=0x7f020012;
        public static final int btn_media_player=0x7f020013;
        public static final int btn_media_player_pressed=0x7f020014;
        public static final int btn_media_player_separator=0x7f020015;
        public static final int btn_radio_disabled_holo=0x7f020016;
        public static final int btn_radio_new_holo=0x7f020017;
        public static final int btn_radio_off_holo=0x7f020018;
        public static final int btn_radio_on_holo=0x7f020019;
        public static final int bubble_blue=0x7f02001a;
        public static final int bubble_friends_requests=0x7f02001b;
        public static final int bubble_gray_arrow=0x7f02001c;
        public static final int bubble_gray_arrow_left=0x7f02001d;
        public static final int bubble_gray_progressbar=0x7f02001e;
        public static final int bubble_red_arrow_left=0x7f02001f;
        public static final int bubble_unit=0x7f020020;
        public static final int bubble_unit_blue=0x7f020021;
        public static final int bubble_yellow_arrow_left=0x7f020022;
        public static final int bullet_background=0x7f020023;
        public static final int bullet_blue=0x7f020024;
        public static final int button_arrows=0x7f020025;
        public static final int button_arrows_minimize=0x7f020026;
        public static final int button_arrows_minimize_normal=0x7f020027;
        public static final int button_arrows_minimize_pressed=0x7f020028;
        public static final int button_arrows_normal=0x7f020029;
        public static final int button_arrows_pressed=0x7f02002a;
        public static final int button_edit_small=0x7f02002b;
        public static final int button_edit_small_normal=0x7f02002c;
        public static final int button_edit_small_pressed=0x7f02002d;
        public static final int button_gray=0x7f02002e;
        public static final int button_gray_normal=0x7f02002f;
        public static final int button_gray_pressed=0x7f020030;
        public static final int button_gray_small=0x7f020031;
        public static final int button_gray_small_disabled=0x7f020032;
        public static final int button_gray_small_normal=0x7f020033;
        public static final int button_gray_small_pressed=0x7f020034;
        public static final int button_green=0x7f020035;
        public static final int button_green_normal=0x7f020036;
        public static final int button_green_pressed=0x7f020037;
        public static final int button_lightblue=0x7f020038;
        public static final int button_lightblue_normal=0x7f020039;
        public static final int button_lightblue_pressed=0x7f02003a;
        public static final int button_lightblue_small=0x7f02003b;
        public static final int button_lightblue_small_disabled=0x7f02003c;
        public static final int button_lightblue_small_normal=0x7f02003d;
        public static final int button_lightblue_small_pressed=0x7f02003e;
        public static final int button_map_car=0x7f02003f;
        public static final int button_map_clear=0x7f020040;
        public static final int button_map_delete=0x7f020041;
        public static final int button_map_fwd=0x7f020042;
        public static final int button_play=0x7f020043;
        public static final int button_play_normal=0x7f020044;
        public static final int button_play_pressed=0x7f020045;
        public static final int button_red=0x7f020046;
        public static final int button_red_normal=0x7f020047;
        public static final int button_red_pressed=0x7f020048;
        public static final int button_stop=0x7f020049;
        public static final int button_stop_normal=0x7f02004a;
        public static final int button_stop_pressed=0x7f02004b;
        public static final int button_toggle_center_blue=0x7f02004c;
        public static final int button_toggle_center_blue_normal=0x7f02004d;
        public static final int button_toggle_center_blue_pressed=0x7f02004e;
        public static final int button_toggle_left_blue=0x7f02004f;
        public static final int button_toggle_left_blue_normal=0x7f020050;
        public static final int button_toggle_left_blue_pressed=0x7f020051;
        public static final int button_toggle_right_blue=0x7f020052;
        public static final int button_toggle_right_blue_normal=0x7f020053;
        public static final int button_toggle_right_blue_pressed=0x7f020054;
        public static final int checkbox_blue=0x7f020055;
        public static final int checkbox_blue_selected=0x7f020056;
        public static final int checkbox_blue_selected_pressed=0x7f020057;
        public static final int checkbox_blue_unselected=0x7f020058;
        public static final int checkbox_blue_unselected_pressed=0x7f020059;
        public static final int close=0x7f02005a;
        public static final int facebook_icon=0x7f02005b;
        public static final int gps_searching0=0x7f02005c;
        public static final int gps_searching1=0x7f02005d;
        public static final int gps_searching10=0x7f02005e;
        public static final int gps_searching11=0x7f02005f;
        public static final int gps_searching2=0x7f020060;
        public static final int gps_searching3=0x7f020061;
        public static final int gps_searching4=0x7f020062;
        public static final int gps_searching5=0x7f020063;
        public static final int gps_searching6=0x7f020064;
        public static final int gps_searching7=0x7f020065;
        public static final int gps_searching8=0x7f020066;
        public static final int gps_searching9=0x7f020067;
        public static final int home_background_down=0x7f020068;
        public static final int home_background_top=0x7f020069;
        public static final int ic_clear_normal=0x7f02006a;
        public static final int ic_launcher=0x7f02006b;
        public static final int ic_menu_refresh=0x7f02006c;
        public static final int ic_stat_active=0x7f02006d;
        public static final int ic_stat_car=0x7f02006e;
        public static final int ic_stat_car_pressed=0x7f02006f;
        public static final int ic_stat_car_selected=0x7f020070;
        public static final int ic_stat_clear=0x7f020071;
        public static final int ic_stat_clear_pressed=0x7f020072;
        public static final int ic_stat_clear_selected=0x7f020073;
        public static final int ic_stat_delete=0x7f020074;
        public static final int ic_stat_delete_pressed=0x7f020075;
        public static final int ic_stat_delete_selected=0x7f020076;
        public static final int ic_stat_fwd=0x7f020077;
        public static final int ic_stat_fwd_pressed=0x7f020078;
        public static final int ic_stat_fwd_pressed_selected=0x7f020079;
        public static final int ic_stat_fwd_selected=0x7f02007a;
        public static final int ic_stat_inactive=0x7f02007b;
        public static final int ic_stat_sleeping=0x7f02007c;
        public static final int ic_stat_walking=0x7f02007d;
        public static final int ic_stat_walking_pressed=0x7f02007e;
        public static final int ic_stat_walking_selected=0x7f02007f;
        public static final int icon=0x7f020080;
        public static final int icon_altitude=0x7f020081;
        public static final int icon_altitude_green=0x7f020082;
        public static final int icon_average=0x7f020083;
        public static final int icon_background=0x7f020084;
        public static final int icon_badminton=0x7f020085;
        public static final int icon_basketball=0x7f020086;
        public static final int icon_beach_volleybal=0x7f020087;
        public static final int icon_boxing=0x7f020088;
        public static final int icon_bullet=0x7f020089;
        public static final int icon_challenge_normal=0x7f02008a;
        public static final int icon_challenge_selected=0x7f02008b;
        public static final int icon_charts_normal=0x7f02008c;
        public static final int icon_charts_selected=0x7f02008d;
        public static final int icon_clock=0x7f02008e;
        public static final int icon_clock_white=0x7f02008f;
        public static final int icon_cycling=0x7f020090;
        public static final int icon_energy=0x7f020091;
        public static final int icon_energy_white=0x7f020092;
        public static final int icon_facebook_white=0x7f020093;
        public static final int icon_football=0x7f020094;
        public static final int icon_friends_hres=0x7f020095;
        public static final int icon_friends_normal=0x7f020096;
        public static final int icon_friends_selected=0x7f020097;
        public static final int icon_gps=0x7f020098;
        public static final int icon_gps_off=0x7f020099;
        public static final int icon_gps_off_red=0x7f02009a;
        public static final int icon_gymnastics=0x7f02009b;
        public static final int icon_handball=0x7f02009c;
        public static final int icon_history_normal=0x7f02009d;
        public static final int icon_history_selected=0x7f02009e;
        public static final int icon_hockey=0x7f02009f;
        public static final int icon_home_normal=0x7f0200a0;
        public static final int icon_home_selected=0x7f0200a1;
        public static final int icon_horse_riding=0x7f0200a2;
        public static final int icon_martial_arts=0x7f0200a3;
        public static final int icon_mountain_biking=0x7f0200a4;
        public static final int icon_other=0x7f0200a5;
        public static final int icon_plan_normal=0x7f0200a6;
        public static final int icon_plan_selected=0x7f0200a7;
        public static final int icon_profile=0x7f0200a8;
        public static final int icon_rowing=0x7f0200a9;
        public static final int icon_ruler=0x7f0200aa;
        public static final int icon_runner=0x7f0200ab;
        public static final int icon_runner_blue=0x7f0200ac;
        public static final int icon_running=0x7f0200ad;
        public static final int icon_settings_normal=0x7f0200ae;
        public static final int icon_settings_selected=0x7f0200af;
        public static final int icon_skating=0x7f0200b0;
        public static final int icon_squash=0x7f0200b1;
        public static final int icon_swimming=0x7f0200b2;
        public static final int icon_table_tennis=0x7f0200b3;
        public static final int icon_tennis=0x7f0200b4;
        public static final int icon_volleyball=0x7f0200b5;
        public static final int icon_walking=0x7f0200b6;
        public static final int icon_water_polo=0x7f0200b7;
        public static final int icon_weight_training=0x7f0200b8;
        public static final int intro_screens_01=0x7f0200b9;
        public static final int left_shadow=0x7f0200ba;
        public static final int line_blue=0x7f0200bb;
        public static final int line_dashed_background=0x7f0200bc;
        public static final int line_dashed_repeat=0x7f0200bd;
        public static final int line_light_gray=0x7f0200be;
        public static final int list_background_white=0x7f0200bf;
        public static final int list_background_white_pressed=0x7f0200c0;
        public static final int list_background_white_pressed_repeat=0x7f0200c1;
        public static final int list_background_white_repeat=0x7f0200c2;
        public static final int list_background_white_selector=0x7f0200c3;
        public static final int list_header_background_blue=0x7f0200c4;
        public static final int list_header_background_blue_repeat=0x7f0200c5;
        public static final int map_actions_background=0x7f0200c6;
        public static final int map_marker_blue=0x7f0200c7;
        public static final int map_marker_green=0x7f0200c8;
        public static final int map_marker_red=0x7f0200c9;
        public static final int notification_badge=0x7f0200ca;
        public static final int notification_badge_wide=0x7f0200cb;
        public static final int preference_category_sel=0x7f0200cc;
        public static final int preference_category_sel2=0x7f0200cd;
        public static final int progress_bar_background=0x7f0200ce;
        public static final int progress_bar_bg=0x7f0200cf;
        public static final int progressbar_background=0x7f0200d0;
        public static final int progressbar_center_repeat=0x7f0200d1;
        public static final int progressbar_fill=0x7f0200d2;
        public static final int progressbar_fill_center=0x7f0200d3;
        public static final int progressbar_fill_left=0x7f0200d4;
        public static final int progressbar_fill_right=0x7f0200d5;
        public static final int progressbar_green=0x7f0200d6;
        public static final int pulltorefresh_down_arrow;
        public static final int pulltorefresh_up_arrow;
        public static final int rename=0x7f0200d9;
        public static final int right_shadow=0x7f0200da;
        public static final int search_box_gray_blue=0x7f0200db;
        public static final int search_box_normal=0x7f0200dc;
        public static final int search_box_pressed=0x7f0200dd;
        public static final int search_box_selected=0x7f0200de;
        public static final int search_normal=0x7f0200df;
        public static final int search_selected=0x7f0200e0;
        public static final int seek_thumb=0x7f0200e1;
        public static final int seek_thumb_orig=0x7f0200e2;
        public static final int seekbar_progress=0x7f0200e3;
        public static final int seekbar_progress_fg=0x7f0200e4;
        public static final int shadow_map=0x7f0200e5;
        public static final int shadow_map_down=0x7f0200e6;
        public static final int slider_back=0x7f0200e7;
        public static final int spinner_background=0x7f0200e8;
        public static final int spinner_blue_normal=0x7f0200e9;
        public static final int spinner_blue_pressed=0x7f0200ea;
        public static final int stripes=0x7f0200eb;
        public static final int tab_bar_shadow=0x7f0200ec;
        public static final int tab_bar_shadow_repeat=0x7f0200ed;
        public static final int tab_challenges=0x7f0200ee;
        public static final int tab_charts=0x7f0200ef;
        public static final int tab_focus=0x7f0200f0;
        public static final int tab_friends=0x7f0200f1;
        public static final int tab_history=0x7f0200f2;
        public static final int tab_home=0x7f0200f3;
        public static final int tab_indicator=0x7f0200f4;
        public static final int tab_plan=0x7f0200f5;
        public static final int tab_press=0x7f0200f6;
        public static final int tab_selected=0x7f0200f7;
        public static final int tab_settings=0x7f0200f8;
        public static final int tab_text_color=0x7f0200f9;
        public static final int tab_unselected=0x7f0200fa;
        public static final int test_photo=0x7f0200fb;
        public static final int test_photo_boy_old=0x7f0200fc;
        public static final int test_photo_old=0x7f0200fd;
        public static final int textfield_gray_blue=0x7f0200fe;
        public static final int textfield_normal=0x7f0200ff;
        public static final int textfield_pressed=0x7f020100;
        public static final int textfield_selected=0x7f020101;
        public static final int thick_line_separator=0x7f020102;
        public static final int toast_dark_blue=0x7f020103;
        public static final int toast_white_blue=0x7f020104;
        public static final int translate_background=0x7f020105;
        public static final int view_background_blue=0x7f020106;
        public static final int view_background_darkblue=0x7f020107;
        public static final int view_background_gray=0x7f020108;
        public static final int view_background_orange=0x7f020109;
        public static final int view_background_yellow=0x7f02010a;
        public static final int vpi__tab_indicator=0x7f02010b;
        public static final int vpi__tab_selected_focused_holo=0x7f02010c;
        public static final int vpi__tab_selected_holo=0x7f02010d;
        public static final int vpi__tab_selected_pressed_holo=0x7f02010e;
        public static final int vpi__tab_unselected_focused_holo=0x7f02010f;
        public static final int vpi__tab_unselected_holo=0x7f020110;
        public static final int vpi__tab_unselected_pressed_holo=0x7f020111;
        public static final int welcome_screen_1=0x7f020112;
        public static final int welcome_screen_2=0x7f020113;
        public static final int welcome_screen_3=0x7f020114;
        public static final int welcome_screen_4=0x7f020115;
        public static final int welcome_screen_5=0x7f020116;
        public static final int welcome_screen_6=0x7f020117;
        public static final int welcome_screen_7=0x7f020118;

        // Assigned here so these are not compile-time constants
        static {
            pulltorefresh_down_arrow=0x7f0200d7;
            pulltorefresh_up_arrow=0x7f0200d8;
        }
    }
    public static final class id {
        public static final int acceptButton=0x7f07005f;
        public static final int acceptFriendRequest=0x7f07009d;
        public static final int actions_layout=0x7f0700da;
        public static final int activityDist=0x7f070037;
        public static final int activityDistAll=0x7f070038;
        public static final int activityDumpFragment=0x7f07000b;
        public static final int activityListView=0x7f0700a8;
        public static final int activitySpinner=0x7f070049;
        public static final int activityType=0x7f07010d;
        public static final int activityTypeTextView=0x7f070027;
        public static final int activityTypeView=0x7f070024;
        public static final int activityTypes_listview=0x7f07003b;
        public static final int add=0x7f070125;
        public static final int addFriendButton=0x7f070092;
        public static final int addPoint_btn=0x7f07007e;
        public static final int afterReqestSentence=0x7f070089;
        public static final int altitudeCheckBox=0x7f070033;
        public static final int altitudeLabel=0x7f070032;
        public static final int annotationFragment=0x7f070052;
        public static final int avatarFragment=0x7f070055;
        public static final int avatarImage=0x7f070056;
        public static final int averagePaceImage=0x7f070031;
        public static final int avgSpeedLabelTextView=0x7f070023;
        public static final int avgSpeedTextView=0x7f070022;
        public static final int backButton=0x7f070100;
        public static final int bar_center_part=0x7f0700ec;
        public static final int bar_left_part=0x7f0700eb;
        public static final int bar_right_part=0x7f0700ed;
        public static final int both=0x7f070002;
        public static final int bottomRow=0x7f07002a;
        public static final int bottomRowLeft=0x7f07002b;
        public static final int bottomRowLeftTop=0x7f07002c;
        public static final int buttonsLayout=0x7f07004e;
        public static final int caloriesLabel=0x7f0700b4;
        public static final int caloriesLabelCurrentWorkout=0x7f070113;
        public static final int caloriesTextView=0x7f07001f;
        public static final int cancelButton=0x7f070050;
        public static final int car_button=0x7f0700e0;
        public static final int challengeContainerRoot=0x7f070058;
        public static final int challengeIcon=0x7f07005a;
        public static final int challengeTask=0x7f07005e;
        public static final int challengeTaskText=0x7f07005b;
        public static final int challenges_button=0x7f0700cc;
        public static final int chart=0x7f070126;
        public static final int chartContainer=0x7f070028;
        public static final int chartTypes=0x7f070066;
        public static final int chartView=0x7f07011e;
        public static final int checkBox1=0x7f0700c5;
        public static final int clear_button=0x7f0700db;
        public static final int colorBar=0x7f070039;
        public static final int comparisonBtn=0x7f0700c9;
        public static final int confirm_layout=0x7f0700e3;
        public static final int connectFriendName=0x7f070091;
        public static final int connectWithFriendsList=0x7f070043;
        public static final int container=0x7f0700ee;
        public static final int contextsuccess=0x7f070053;
        public static final int continue_button=0x7f070122;
        public static final int count=0x7f07010e;
        public static final int create_dorrorix_account=0x7f07007d;
        public static final int currentStateTextBox=0x7f07007f;
        public static final int currentStatsContainer=0x7f0700ad;
        public static final int cyclingLabel=0x7f0700f6;
        public static final int cyclingRecommendedValue=0x7f0700f7;
        public static final int date=0x7f070036;
        public static final int dateLabel=0x7f07006a;
        public static final int dateRange=0x7f07010c;
        public static final int dateSliderButLayout=0x7f070082;
        public static final int dateSliderCancelButton=0x7f070084;
        public static final int dateSliderContainer=0x7f070051;
        public static final int dateSliderOkButton=0x7f070083;
        public static final int dateSliderTitleText=0x7f070085;
        public static final int dateTextView=0x7f070019;
        public static final int dateTimeLabel=0x7f07004b;
        public static final int dayToggle=0x7f070069;
        public static final int declineFriendRequest=0x7f07009e;
        public static final int defaultDateSelectButton=0x7f07010f;
        public static final int delete=0x7f070128;
        public static final int delete_button=0x7f0700de;
        public static final int description=0x7f07000d;
        public static final int distance=0x7f0700b0;
        public static final int distanceCurrentWorkout=0x7f070112;
        public static final int distanceLabel=0x7f070074;
        public static final int distanceLabelTextView=0x7f07001e;
        public static final int distanceStatsContainer=0x7f070073;
        public static final int distanceTextView=0x7f07001d;
        public static final int distanceUnit=0x7f070076;
        public static final int distanceValue=0x7f070075;
        public static final int done=0x7f07009b;
        public static final int doneLabel=0x7f07006c;
        public static final int doneValue=0x7f070070;
        public static final int driving=0x7f07012e;
        public static final int durationLabel=0x7f070078;
        public static final int durationStatsContainer=0x7f070077;
        public static final int durationTextView=0x7f07001c;
        public static final int durationValue=0x7f070079;
        public static final int editPathBtn=0x7f0700d9;
        public static final int editText=0x7f0700a6;
        public static final int editText1=0x7f0700e4;
        public static final int email_edit=0x7f070104;
        public static final int energy=0x7f0700b5;
        public static final int energyCurrentWorkout=0x7f070114;
        public static final int findFriendEditText=0x7f070042;
        public static final int finishButton=0x7f070101;
        public static final int fitnessLevelValue=0x7f0700f1;
        public static final int footer_text=0x7f070109;
        public static final int fourthRowRight=0x7f07002f;
        public static final int fourthRowRightTop=0x7f070030;
        public static final int friendContainer=0x7f07009c;
        public static final int friendRequestsSlider=0x7f070087;
        public static final int friendsContainer=0x7f070086;
        public static final int friendsIntroLayout=0x7f07008c;
        public static final int fulfilmentStatsContainer=0x7f07006b;
        public static final int fwd_button=0x7f0700e2;
        public static final int gpsIndicator=0x7f0700d5;
        public static final int gpsLabel=0x7f0700d4;
        public static final int gpsSignalContainter=0x7f0700d3;
        public static final int gridActivities=0x7f070048;
        public static final int gridview;
        public static final int hash=0x7f070094;
        public static final int header=0x7f07008e;
        public static final int headerText=0x7f07010a;
        public static final int home_top=0x7f070065;
        public static final int horizontal=0x7f070005;
        public static final int icon=0x7f070116;
        public static final int iconBackground=0x7f070025;
        public static final int iconPlaceholder=0x7f070026;
        public static final int image1=0x7f0700b6;
        public static final int imageHolder=0x7f070121;
        public static final int indicator=0x7f070035;
        public static final int kmLabel=0x7f0700af;
        public static final int kmLabelCurrentWorkout=0x7f070111;
        public static final int labelDescription=0x7f070102;
        public static final int layout_root=0x7f07003d;
        public static final int lengthSpinner=0x7f07004d;
        public static final int levelText=0x7f07003a;
        public static final int linearLayout1=0x7f07000f;
        public static final int linearLayout2=0x7f07000e;
        public static final int linearLayout20=0x7f07003f;
        public static final int linearLayout3=0x7f070013;
        public static final int list=0x7f07008a;
        public static final int listView=0x7f07009f;
        public static final int listView1=0x7f07000a;
        public static final int loadingOverlay=0x7f070029;
        public static final int login=0x7f07008d;
        public static final int manualTrackingBtn=0x7f0700ab;
        public static final int manualTrackingLabel=0x7f0700ac;
        public static final int manualTrackingStatsContainer=0x7f0700ae;
        public static final int map=0x7f0700c7;
        public static final int mapFullScreenBtn=0x7f0700d6;
        public static final int mapLayout=0x7f0700cf;
        public static final int mapMinimizeBtn=0x7f0700d8;
        public static final int mapOverlay=0x7f07008b;
        public static final int mapState=0x7f0700d1;
        public static final int mapView=0x7f0700d0;
        public static final int mapViewDialog=0x7f07003e;
        public static final int map_latest=0x7f0700c8;
        public static final int mapdialogCancelBtn=0x7f070041;
        public static final int mapdialogOkBtn=0x7f070040;
        public static final int max=0x7f0700f9;
        public static final int maxSpeedLabelTextView=0x7f070021;
        public static final int maxSpeedTextView=0x7f070020;
        public static final int message=0x7f070047;
        public static final int message_bottom=0x7f0700c0;
        public static final int message_bubble=0x7f070046;
        public static final int message_bubble2=0x7f07004a;
        public static final int monthToggle=0x7f070068;
        public static final int name=0x7f070096;
        public static final int new_series=0x7f070127;
        public static final int newsBody=0x7f0700bb;
        public static final int newsBodyBold=0x7f0700bc;
        public static final int newsImage=0x7f0700b8;
        public static final int newsTitle=0x7f0700ba;
        public static final int nextButton=0x7f070103;
        public static final int none=0x7f070007;
        public static final int notification=0x7f070117;
        public static final int notificationCount=0x7f070118;
        public static final int numpickerdialogCancelBtn=0x7f0700e6;
        public static final int numpickerdialogOkBtn=0x7f0700e5;
        public static final int ok_button=0x7f0700c1;
        public static final int outputText=0x7f070057;
        public static final int paceImage=0x7f07002d;
        public static final int pager=0x7f070034;
        public static final int password_confirm_edit=0x7f070107;
        public static final int password_edit=0x7f0700bf;
        public static final int password_message=0x7f070106;
        public static final int password_message_bubble=0x7f070105;
        public static final int pendingRequestPopUpWindow=0x7f070099;
        public static final int pendingRequestsList=0x7f07009a;
        public static final int percentsBackground=0x7f070059;
        public static final int percentsLabel=0x7f07006e;
        public static final int percentsMark=0x7f0700e8;
        public static final int percentsText=0x7f07006d;
        public static final int percentsTextBox=0x7f0700e7;
        public static final int photo=0x7f070090;
        public static final int physicalAttributesbtn=0x7f0700ca;
        public static final int placeholder=0x7f0700ff;
        public static final int placeholder2=0x7f0700ef;
        public static final int progres_bar_background=0x7f0700ea;
        public static final int progress=0x7f070097;
        public static final int progressBar=0x7f0700fa;
        public static final int progressBarBackground=0x7f0700e9;
        public static final int progressBarContainer=0x7f07005d;
        public static final int progress_bar=0x7f070044;
        public static final int progress_bar_main=0x7f0700aa;
        public static final int progress_layout=0x7f0700a9;
        public static final int progress_text=0x7f070045;
        public static final int pullDownFromTop=0x7f070000;
        public static final int pullUpFromBottom=0x7f070001;
        public static final int pull_to_refresh_image;
        public static final int pull_to_refresh_progress;
        public static final int pull_to_refresh_sub_text;
        public static final int pull_to_refresh_text;
        public static final int rank=0x7f070095;
        public static final int rankBackground=0x7f070093;
        public static final int recommendedLabel=0x7f070071;
        public static final int recommendedValue=0x7f070072;
        public static final int register_button=0x7f070108;
        public static final int report_item_container=0x7f07008f;
        public static final int requestNumber=0x7f070088;
        public static final int root=0x7f070064;
        public static final int rootLayout=0x7f070018;
        public static final int roundedCorners=0x7f0700b9;
        public static final int runningLabel=0x7f0700f4;
        public static final int runningRecommendedValue=0x7f0700f5;
        public static final int saveButton=0x7f07004f;
        public static final int score=0x7f0700b2;
        public static final int scoreLabel=0x7f0700b1;
        public static final int scoreTextView=0x7f07010b;
        public static final int scrollView1=0x7f0700c2;
        public static final int seekBar=0x7f0700f0;
        public static final int selectedDateLabel=0x7f070110;
        public static final int sendDumpBtn=0x7f0700cb;
        public static final int sendReadingsButton=0x7f070016;
        public static final int separator1=0x7f0700dc;
        public static final int separator2=0x7f0700dd;
        public static final int separator3=0x7f0700df;
        public static final int separator4=0x7f0700e1;
        public static final int setDateTimeButton=0x7f07004c;
        public static final int sign_in_with_facebook=0x7f07007b;
        public static final int sign_in_with_dorrorix=0x7f07007c;
        public static final int singleNewsFragment=0x7f0700b7;
        public static final int spacer=0x7f070081;
        public static final int speedChart=0x7f0700c4;
        public static final int speedCheckBox=0x7f07002e;
        public static final int spinner=0x7f070054;
        public static final int startButton=0x7f0700ce;
        public static final int stateLabel=0x7f0700d2;
        public static final int stationary_indoors=0x7f07012a;
        public static final int stationary_outdoors=0x7f07012b;
        public static final int stepsLeft=0x7f07007a;
        public static final int tabShadow=0x7f0700cd;
        public static final int tableLayout=0x7f07001b;
        public static final int text=0x7f0700f8;
        public static final int text1=0x7f07003c;
        public static final int text2=0x7f0700a0;
        public static final int text3=0x7f07011c;
        public static final int textL1=0x7f0700a1;
        public static final int textL2=0x7f0700a2;
        public static final int textL3=0x7f0700a3;
        public static final int textL4=0x7f0700a4;
        public static final int textL5=0x7f0700a5;
        public static final int textView1=0x7f070017;
        public static final int textView2=0x7f070080;
        public static final int textView3=0x7f070010;
        public static final int textView4=0x7f070014;
        public static final int textView5=0x7f07000c;
        public static final int text_loading=0x7f0700bd;
        public static final int three_line_item=0x7f07011a;
        public static final int tildaLabel=0x7f07006f;
        public static final int timeActive=0x7f0700b3;
        public static final int timeActiveCurrentWorkout=0x7f070115;
        public static final int timeChart=0x7f0700c6;
        public static final int timeChartFragment=0x7f07011d;
        public static final int timeLeftTextBox=0x7f07005c;
        public static final int timeTextView=0x7f07001a;
        public static final int title=0x7f070119;
        public static final int trainingEnd=0x7f070015;
        public static final int trainingStart=0x7f070011;
        public static final int trainingTButton=0x7f070012;
        public static final int trend=0x7f070098;
        public static final int triangle=0x7f070008;
        public static final int two_line_list_item_text1=0x7f07011f;
        public static final int two_line_list_item_text2=0x7f070120;
        public static final int underline=0x7f070009;
        public static final int units=0x7f0700a7;
        public static final int unknown=0x7f070129;
        public static final int username_edit=0x7f0700be;
        public static final int versionTextView=0x7f0700c3;
        public static final int vertical=0x7f070006;
        public static final int video_location=0x7f07011b;
        public static final int walkingLabel=0x7f0700f2;
        public static final int walkingRecommendedValue=0x7f0700f3;
        public static final int walking_indoors=0x7f07012c;
        public static final int walking_outdoors=0x7f07012d;
        public static final int webview;
        public static final int wifi_bssid=0x7f070060;
        public static final int wifi_completed=0x7f070063;
        public static final int wifi_level=0x7f070062;
        public static final int wifi_ssid=0x7f070061;
        public static final int xValue=0x7f070123;
        public static final int yValue=0x7f070124;
        public static final int yearToggle=0x7f070067;
        public static final int zoom=0x7f0700d7;

        // Assigned here so these are not compile-time constants
        static {
            gridview=0x7f070003;
            pull_to_refresh_image=0x7f0700fe;
            pull_to_refresh_progress=0x7f0700fd;
            pull_to_refresh_sub_text=0x7f0700fc;
            pull_to_refresh_text=0x7f0700fb;
            webview=0x7f070004;
        }
    }
    public static final class integer {
        public static final int default_circle_indicator_orientation=0x7f0b0000;
        public static final int default_title_indicator_footer_indicator_style=0x7f0b0001;
    }
    public static final class layout {
        public static final int activitiesspeedchart=0x7f030000;
        public static final int activity_dump_fragment=0x7f030001;
        public static final int activity_inactive_1_fragment=0x7f030002;
        public static final int activity_inactive_2_fragment=0x7f030003;
        public static final int activity_inactive_wrapper=0x7f030004;
        public static final int activity_item=0x7f030005;
        public static final int activity_level_list_item=0x7f030006;
        public static final int activitytype_listview_dialog=0x7f030007;
        public static final int activitytype_listview_item=0x7f030008;
        public static final int add_area_activity=0x7f030009;
        public static final int add_friends_activity=0x7f03000a;
        public static final int add_report_activity=0x7f03000b;
        public static final int altdateslider=0x7f03000c;
        public static final int annotation_fragment=0x7f03000d;
        public static final int avatar_fragment=0x7f03000e;
        public static final int cellinfotest=0x7f03000f;
        public static final int challenge_container_fragment=0x7f030010;
        public static final int challenge_wifi=0x7f030011;
        public static final int challenges=0x7f030012;
        public static final int charts_activity=0x7f030013;
        public static final int choose_login_activity=0x7f030014;
        public static final int comparisonactivity=0x7f030015;
        public static final int current_state=0x7f030016;
        public static final int custom_preference_category=0x7f030017;
        public static final int custom_preference_checkbox=0x7f030018;
        public static final int customdateslider=0x7f030019;
        public static final int dailyplanfulfillment=0x7f03001a;
        public static final int datetimeslider=0x7f03001b;
        public static final int defaultdateslider=0x7f03001c;
        public static final int dialogbuttons=0x7f03001d;
        public static final int dialogtitle=0x7f03001e;
        public static final int friends_activity=0x7f03001f;
        public static final int friends_activity_intro=0x7f030020;
        public static final int friends_connect_list_item=0x7f030021;
        public static final int friends_list_item=0x7f030022;
        public static final int friends_list_item_footer=0x7f030023;
        public static final int friends_list_item_header=0x7f030024;
        public static final int friends_pending_requests_popup=0x7f030025;
        public static final int friends_request_list_item=0x7f030026;
        public static final int gender_dialog_preference=0x7f030027;
        public static final int gps_states_debug=0x7f030028;
        public static final int height_weight_dialog_preference=0x7f030029;
        public static final int history_activity=0x7f03002a;
        public static final int home_activity=0x7f03002b;
        public static final int homeactivity=0x7f03002c;
        public static final int homeactivity_not_used2=0x7f03002d;
        public static final int icon_activity_item=0x7f03002e;
        public static final int icon_gridview_item=0x7f03002f;
        public static final int icon_spinner_item=0x7f030030;
        public static final int image_news_fragment=0x7f030031;
        public static final int item_composer_header=0x7f030032;
        public static final int leaderboard_list_activity=0x7f030033;
        public static final int list_activity=0x7f030034;
        public static final int loading_overlay=0x7f030035;
        public static final int loading_view=0x7f030036;
        public static final int login_activity=0x7f030037;
        public static final int maildump=0x7f030038;
        public static final int main=0x7f030039;
        public static final int main2=0x7f03003a;
        public static final int mainactivity=0x7f03003b;
        public static final int manual_tracking_dialog=0x7f03003c;
        public static final int map_preview=0x7f03003d;
        public static final int maps=0x7f03003e;
        public static final int maps_edit=0x7f03003f;
        public static final int monthyeardateslider=0x7f030040;
        public static final int number_box_dialog=0x7f030041;
        public static final int old_homeactivity=0x7f030042;
        public static final int picture_progressbar_fragment=0x7f030043;
        public static final int picutre_progressbar_fragment=0x7f030044;
        public static final int plan_activity=0x7f030045;
        public static final int progress_notification=0x7f030046;
        public static final int pull_to_refresh_header;
        public static final int recommendation_level_activity=0x7f030048;
        public static final int recommendation_plan_activity=0x7f030049;
        public static final int register_activity=0x7f03004a;
        public static final int report_footer_item=0x7f03004b;
        public static final int report_header_item=0x7f03004c;
        public static final int report_list_item=0x7f03004d;
        public static final int report_list_item_animate=0x7f03004e;
        public static final int show_on_map_item=0x7f03004f;
        public static final int simple_main=0x7f030050;
        public static final int simple_news_fragment=0x7f030051;
        public static final int simple_spinner_item=0x7f030052;
        public static final int speedchart=0x7f030053;
        public static final int states_debug=0x7f030054;
        public static final int stats_distance=0x7f030055;
        public static final int stats_distance_light=0x7f030056;
        public static final int stats_energy=0x7f030057;
        public static final int stats_energy_light=0x7f030058;
        public static final int stats_time_active=0x7f030059;
        public static final int stats_time_active_light=0x7f03005a;
        public static final int tab_indicator=0x7f03005b;
        public static final int three_line_item=0x7f03005c;
        public static final int time_dialog_preference=0x7f03005d;
        public static final int timechart=0x7f03005e;
        public static final int timechart_fragment=0x7f03005f;
        public static final int timeslider=0x7f030060;
        public static final int toast_white_blue=0x7f030061;
        public static final int trackinglogs=0x7f030062;
        public static final int two_line_list_item=0x7f030063;
        public static final int under_construction_activity=0x7f030064;
        public static final int vpi__tab=0x7f030065;
        public static final int welcome_splash_placeholder=0x7f030066;
        public static final int welcome_splash_wrapper=0x7f030067;
        public static final int wifi_scan_action_item=0x7f030068;
        public static final int xy_chart=0x7f030069;

        // Assigned here so this is not a compile-time constant
        static {
            pull_to_refresh_header=0x7f030047;
        }
    }
    public static final class menu {
        public static final int activity_dump_menu=0x7f0f0000;
        public static final int location_select_menu=0x7f0f0001;
    }
    public static final class raw {
        public static final int keystore=0x7f060000;
    }
    public static final class string {
        public static final int Back=0x7f0800e8;
        public static final int Cancel=0x7f0800e2;
        public static final int Close=0x7f0800e6;
        public static final int Delete=0x7f0800e4;
        public static final int Finish=0x7f0800e5;
        public static final int Next=0x7f0800e7;
        public static final int No=0x7f0800ea;
        public static final int Picture=0x7f0800f0;
        public static final int Save=0x7f0800e3;
        public static final int Select_picture=0x7f0800f1;
        public static final int Yes=0x7f0800e9;
        public static final int account_preferences=0x7f08009a;
        public static final int achieved=0x7f08008f;
        public static final int active=0x7f080032;
        public static final int activity_start_date_dialog_title=0x7f08007d;
        public static final int activity_tracking_enabled_preference=0x7f080096;
        public static final int activity_tracking_enabled_summary=0x7f080097;
        public static final int activity_tracking_enabled_summary_preference_off=0x7f080099;
        public static final int activity_tracking_enabled_summary_preference_on=0x7f080098;
        public static final int activity_type_changed=0x7f080089;
        public static final int activity_type_dialog_title=0x7f08007e;
        public static final int add=0x7f08000b;
        public static final int add_activity=0x7f080083;
        public static final int add_values=0x7f080008;
        public static final int aerobic_desc=0x7f0800d1;
        public static final int aerobic_name=0x7f0800d0;
        public static final int alert_dialog_title=0x7f080057;
        public static final int app_name=0x7f080007;
        public static final int automatic_tracking_off=0x7f080050;
        public static final int automatic_tracking_on=0x7f08004f;
        public static final int back_button_label=0x7f080069;
        public static final int badminton=0x7f0800b6;
        public static final int basketball=0x7f0800b3;
        public static final int battery_is_low=0x7f08004e;
        public static final int beach_volleyball=0x7f0800b7;
        public static final int boxing=0x7f0800b8;
        public static final int cancel_button_label=0x7f08006a;
        public static final int cannot_add_friends_network_unavailable=0x7f0800c6;
        public static final int cannot_sign_in_network_unavailable=0x7f080011;
        public static final int change_activity_type=0x7f080081;
        public static final int charts=0x7f080045;
        public static final int choose_password=0x7f080078;
        public static final int cycling=0x7f0800ad;
        public static final int dateSliderTitle=0x7f08000e;
        public static final int day=0x7f08008e;
        public static final int delete_report_dialog=0x7f080084;
        public static final int delete_report_dialog_content=0x7f080085;
        public static final int dialog_current_activity_cant_be_deleted=0x7f080087;
        public static final int dialog_current_activity_cant_be_modified=0x7f080086;
        public static final int distance_label=0x7f080049;
        public static final int driving=0x7f080021;
        public static final int edit_path_clear=0x7f0800dd;
        public static final int edit_path_delete=0x7f0800de;
        public static final int edit_path_mark_as_vehicle=0x7f0800df;
        public static final int edit_path_mark_as_walking=0x7f0800e0;
        public static final int edit_path_quick_select=0x7f0800e1;
        public static final int email=0x7f080079;
        public static final int energy_label=0x7f08004b;
        public static final int enter_email_username=0x7f080077;
        public static final int exmaples_of_activities=0x7f0800d2;
        public static final int fitness_level=0x7f0800d4;
        public static final int football=0x7f0800af;
        public static final int friend_add=0x7f0800a4;
        public static final int friend_add_friends=0x7f0800a8;
        public static final int friend_find_friend=0x7f0800a7;
        public static final int friend_invite=0x7f0800a5;
        public static final int friend_unfriend=0x7f0800a6;
        public static final int friends=0x7f080046;
        public static final int friends_add_existing_users=0x7f0800a1;
        public static final int friends_invite=0x7f0800a2;
        public static final int friendship_requested=0x7f0800a3;
        public static final int gender_female=0x7f0800c3;
        public static final int gender_male=0x7f0800c2;
        public static final int gender_not_set=0x7f0800c4;
        public static final int gender_preference=0x7f0800c8;
        public static final int general_preferences=0x7f080095;
        public static final int googleMapsAPIKey=0x7f080018;
        public static final int gps_request=0x7f080039;
        public static final int gymnastics=0x7f0800ba;
        public static final int handball=0x7f0800bb;
        public static final int height_preference=0x7f0800c9;
        public static final int hello=0x7f08000d;
        public static final int history=0x7f080044;
        public static final int hockey=0x7f0800b0;
        public static final int home=0x7f080043;
        public static final int horse_riding=0x7f0800bc;
        public static final int hour_label_short=0x7f080014;
        public static final int hours_label_short=0x7f080015;
        public static final int idle=0x7f080034;
        public static final int idle_battery=0x7f080035;
        public static final int idle_gps=0x7f080036;
        public static final int kalman_filter_preference=0x7f08003d;
        public static final int kalman_filter_summary_preference=0x7f08003e;
        public static final int label=0x7f08001a;
        public static final int left=0x7f08004c;
        public static final int loading=0x7f0800ec;
        public static final int location_tracking_preference=0x7f08003f;
        public static final int location_tracking_summary_preference=0x7f080040;
        public static final int login_activity_loginfail_text_both=0x7f080062;
        public static final int login_activity_loginfail_text_pwmissing=0x7f080064;
        public static final int login_activity_loginfail_text_pwonly=0x7f080063;
        public static final int login_activity_newaccount_text=0x7f080065;
        public static final int login_activity_ok_button=0x7f080061;
        public static final int login_activity_password_label=0x7f080060;
        public static final int login_activity_user_name_and_password_missing=0x7f080067;
        public static final int login_activity_user_name_missing=0x7f080066;
        public static final int login_activity_username_label=0x7f08005f;
        public static final int login_intro_text=0x7f080075;
        public static final int manual_tracking_activity_type_alert_dialog_content=0x7f080055;
        public static final int manual_tracking_activity_type_alert_dialog_title=0x7f080054;
        public static final int manual_tracking_activity_type_dialog_title=0x7f080056;
        public static final int manual_tracking_alert_dialog_content=0x7f080053;
        public static final int manual_tracking_alert_dialog_title=0x7f080052;
        public static final int manual_tracking_on=0x7f080051;
        public static final int martial_arts=0x7f0800c0;
        public static final int measurement_units_preferences=0x7f080041;
        public static final int menu_set_recommendation=0x7f0800d6;
        public static final int merge_with_previous=0x7f080082;
        public static final int merged=0x7f08008a;
        public static final int minute_label_short=0x7f080013;
        public static final int month=0x7f08008d;
        public static final int more=0x7f080093;
        public static final int mountain_biking=0x7f0800b9;
        public static final int network_unavailable=0x7f0800c5;
        public static final int new_series=0x7f08000c;
        public static final int new_version=0x7f0800cb;
        public static final int night_idle=0x7f080033;
        public static final int night_idle_begin=0x7f08002f;
        public static final int night_idle_end=0x7f080030;
        public static final int night_sleep_preference=0x7f08002b;
        public static final int night_sleep_preferences=0x7f08002a;
        public static final int night_sleep_summary=0x7f08002c;
        public static final int night_sleep_summary_preference_off=0x7f08002e;
        public static final int night_sleep_summary_preference_on=0x7f08002d;
        public static final int not_merged=0x7f08008b;
        public static final int not_signed_in=0x7f08006e;
        public static final int notification_login_error=0x7f08005c;
        public static final int notifications=0x7f080028;
        public static final int notifications_enable=0x7f080029;
        public static final int ok=0x7f080042;
        public static final int or=0x7f0800eb;
        public static final int other=0x7f0800a9;
        public static final int password=0x7f08007b;
        public static final int password_confirmation=0x7f08007c;
        public static final int permdesc_dorrorixAuth=0x7f08005b;
        public static final int permdesc_dorrorixAuthPassword=0x7f080059;
        public static final int permission_write=0x7f080019;
        public static final int permission_write_dorrorix=0x7f08000f;
        public static final int permission_write_tracking=0x7f080010;
        public static final int permlab_dorrorixAuth=0x7f08005a;
        public static final int permlab_dorrorixAuthPassword=0x7f080058;
        public static final int plan=0x7f080047;
        public static final int preferences=0x7f08001b;
        public static final int profile_action=0x7f08006b;
        public static final int pts=0x7f080094;
        public static final int pull_to_refresh_from_bottom_pull_label;
        public static final int pull_to_refresh_from_bottom_refreshing_label;
        public static final int pull_to_refresh_from_bottom_release_label;
        public static final int pull_to_refresh_pull_label;
        public static final int pull_to_refresh_refreshing_label;
        public static final int pull_to_refresh_release_label;
        public static final int pull_to_refresh_tap_label=0x7f080006;
        public static final int recommendation_level_select=0x7f0800d3;
        public static final int recommended=0x7f080090;
        public static final int recommended_value=0x7f0800d5;
        public static final int register_button=0x7f080076;
        public static final int remove_picture=0x7f0800ef;
        public static final int report_deleted=0x7f080088;
        public static final int rowing=0x7f0800bd;
        public static final int running=0x7f0800ab;
        public static final int second_label_short=0x7f080012;
        public static final int select_activity_start_date_and_duration=0x7f08007f;
        public static final int select_activity_type=0x7f080080;
        public static final int select_gender=0x7f0800c1;
        public static final int settings=0x7f080048;
        public static final int share=0x7f0800dc;
        public static final int sign_in_button_label=0x7f080068;
        public static final int sign_in_failed=0x7f080071;
        public static final int sign_in_later=0x7f080070;
        public static final int sign_in_now=0x7f08006f;
        public static final int sign_in_successful_toast=0x7f080072;
        public static final int sign_in_title=0x7f08006d;
        public static final int sign_in_to_connect_with_friends_toast=0x7f080073;
        public static final int sing_in_text=0x7f080074;
        public static final int skating=0x7f0800ae;
        public static final int sleep_begin=0x7f08009d;
        public static final int sleep_begin_dialog=0x7f08009f;
        public static final int sleep_end=0x7f08009e;
        public static final int sleep_end_dialog=0x7f0800a0;
        public static final int squash=0x7f0800b4;
        public static final int start=0x7f08004d;
        public static final int stationary=0x7f080031;
        public static final int stationary_indoors=0x7f08001e;
        public static final int stationary_outdoors=0x7f08001d;
        public static final int stats_avg_speed_label=0x7f0800db;
        public static final int stats_distance_label=0x7f0800d8;
        public static final int stats_duration_label=0x7f0800d7;
        public static final int stats_energy_label=0x7f0800d9;
        public static final int stats_max_speed_label=0x7f0800da;
        public static final int swimming=0x7f0800ac;
        public static final int sync_gps_logs_preference=0x7f08009b;
        public static final int sync_gps_logs_summary_preference=0x7f08009c;
        public static final int table_tennis=0x7f0800be;
        public static final int tennis=0x7f0800b2;
        public static final int time_active_label=0x7f08004a;
        public static final int today=0x7f080016;
        public static final int total_distance=0x7f080091;
        public static final int total_time_active=0x7f080092;
        public static final int tracking_preferences=0x7f08003a;
        public static final int training_plan_desc=0x7f0800cd;
        public static final int training_plan_select=0x7f0800cc;
        public static final int ui_activity_authenticating=0x7f08005e;
        public static final int ui_activity_title=0x7f08005d;
        public static final int unable_to_open_file=0x7f0800ee;
        public static final int unknown=0x7f08001c;
        public static final int user_preferences=0x7f0800c7;
        public static final int username=0x7f08007a;
        public static final int vehicle_filter_preference=0x7f08003b;
        public static final int vehicle_filter_summary_preference=0x7f08003c;
        public static final int vibration=0x7f080026;
        public static final int vibration_enable=0x7f080027;
        public static final int view_profile=0x7f08006c;
        public static final int volleyball=0x7f0800b1;
        public static final int walking=0x7f0800aa;
        public static final int walking_desc=0x7f0800cf;
        public static final int walking_indoors=0x7f080020;
        public static final int walking_name=0x7f0800ce;
        public static final int walking_outdoors=0x7f08001f;
        public static final int water_polo=0x7f0800bf;
        public static final int weight_preference=0x7f0800ca;
        public static final int weight_training=0x7f0800b5;
        public static final int wifi_autostart_request=0x7f080024;
        public static final int wifi_autostart_summary=0x7f080023;
        public static final int wifi_autostart_title=0x7f080022;
        public static final int wifi_inactive=0x7f080037;
        public static final int wifi_inactive_state=0x7f080038;
        public static final int wifi_turning_on=0x7f080025;
        public static final int working=0x7f0800ed;
        public static final int x=0x7f080009;
        public static final int y=0x7f08000a;
        public static final int year=0x7f08008c;
        public static final int yesterday=0x7f080017;

        // Assigned here so these are not compile-time constants
        static {
            pull_to_refresh_from_bottom_pull_label=0x7f080003;
            pull_to_refresh_from_bottom_refreshing_label=0x7f080005;
            pull_to_refresh_from_bottom_release_label=0x7f080004;
            pull_to_refresh_pull_label=0x7f080000;
            pull_to_refresh_refreshing_label=0x7f080002;
            pull_to_refresh_release_label=0x7f080001;
        }
    }
    public static final class style {
        public static final int ActivityLabel=0x7f0d003a;
        public static final int BlueLabel=0x7f0d002f;
        public static final int BubbleText=0x7f0d003b;
        public static final int CustomButton=0x7f0d000d;
        public static final int CustomButton_Gray=0x7f0d0015;
        public static final int CustomButton_GraySmall=0x7f0d0017;
        public static final int CustomButton_Green=0x7f0d0018;
        public static final int CustomButton_LightBlue=0x7f0d0014;
        public static final int CustomButton_LightBlueSmall=0x7f0d0016;
        public static final int CustomButton_Red=0x7f0d0019;
        public static final int CustomButton_Spinner=0x7f0d0010;
        public static final int CustomButton_Spinner_Blue=0x7f0d0011;
        public static final int CustomButton_Spinner_Blue2=0x7f0d0012;
        public static final int CustomButton_ToggleButton=0x7f0d000f;
        public static final int CustomButton_ToggleButton_ToggleCenter=0x7f0d001c;
        public static final int CustomButton_ToggleButton_ToggleLeft=0x7f0d001b;
        public static final int CustomButton_ToggleButton_ToggleRight=0x7f0d001d;
        public static final int CustomCheckbox=0x7f0d000c;
        public static final int CustomCirclePageIndicator=0x7f0d003f;
        public static final int CustomTitlePageIndicator=0x7f0d003e;
        public static final int DarkBlueLabel=0x7f0d0028;
        public static final int DarkBlueLabel_FinishedActivityValue=0x7f0d002a;
        public static final int DarkBlueLabel_FinishedActivityValueAbbr=0x7f0d002b;
        public static final int DarkBlueLabel_ProgressBarPercents=0x7f0d0027;
        public static final int DarkBlueLabel_Small=0x7f0d002c;
        public static final int EditTextGrayBlue=0x7f0d000a;
        public static final int EditTextGrayBlue_SearchBox=0x7f0d000b;
        public static final int GrayLabel=0x7f0d002e;
        public static final int GrayLabel_ActivityBig=0x7f0d0039;
        public static final int GrayLabel_ActivityBigger=0x7f0d0038;
        public static final int GrayLabel_ActivityMedium=0x7f0d0037;
        public static final int GrayLabel_ActivityMediumSmaller=0x7f0d0036;
        public static final int GrayLabel_ActivitySmall=0x7f0d0035;
        public static final int GrayLabel_ActivityVerySmall=0x7f0d0034;
        public static final int GrayLabel_FinishedActivityLabel=0x7f0d0030;
        public static final int GrayLabel_Max=0x7f0d0033;
        public static final int GrayLabel_Medium=0x7f0d0031;
        public static final int GrayLabel_MediumThin=0x7f0d0032;
        public static final int LabelBubbleLeft=0x7f0d0022;
        public static final int MapIconButton=0x7f0d000e;
        public static final int NewsLabel=0x7f0d001e;
        public static final int NewsLabel_Body=0x7f0d0020;
        public static final int NewsLabel_BodyBold=0x7f0d0021;
        public static final int NewsLabel_Title=0x7f0d001f;
        public static final int ProgresBar_Green=0x7f0d001a;
        public static final int RedLabel=0x7f0d002d;
        public static final int Scroller=0x7f0d0007;
        public static final int Settings=0x7f0d0042;
        public static final int SpinnerText=0x7f0d0013;
        public static final int StyledIndicators=0x7f0d003d;
        public static final int TabTextStyle=0x7f0d0040;
        public static final int TextAppearance_TabPageIndicator=0x7f0d0006;
        public static final int TextViewHeaderBlue=0x7f0d0009;
        public static final int Theme_Home=0x7f0d0041;
        public static final int Theme_PageIndicatorDefaults=0x7f0d0000;
        public static final int UnderProgressBar=0x7f0d003c;
        public static final int WhiteLabel=0x7f0d0023;
        public static final int WhiteLabel_Big=0x7f0d0026;
        public static final int WhiteLabel_ManualUnits=0x7f0d0029;
        public static final int WhiteLabel_Medium=0x7f0d0025;
        public static final int WhiteLabel_Small=0x7f0d0024;
        public static final int Widget=0x7f0d0001;
        public static final int Widget_CirclePageIndicator=0x7f0d0002;
        public static final int Widget_TabPageIndicator=0x7f0d0004;
        public static final int Widget_TabPageIndicator_Text=0x7f0d0005;
        public static final int Widget_TitlePageIndicator=0x7f0d0003;
        public static final int app_theme=0x7f0d0008;
    }
    public static final class styleable {
        /**
         * Attributes that can be used with a CirclePageIndicator.
         * <p>Includes the following attributes:</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link #CirclePageIndicator_centered centered}</code></td><td></td></tr>
         * <tr><td><code>{@link #CirclePageIndicator_fillColor fillColor}</code></td><td></td></tr>
         * <tr><td><code>{@link #CirclePageIndicator_orientation orientation}</code></td><td></td></tr>
         * <tr><td><code>{@link #CirclePageIndicator_radius radius}</code></td><td></td></tr>
         * <tr><td><code>{@link #CirclePageIndicator_snap snap}</code></td><td></td></tr>
         * <tr><td><code>{@link #CirclePageIndicator_strokeColor strokeColor}</code></td><td></td></tr>
         * <tr><td><code>{@link #CirclePageIndicator_strokeWidth strokeWidth}</code></td><td></td></tr>
         * </table>
         * @see #CirclePageIndicator_centered
         * @see #CirclePageIndicator_fillColor
         * @see #CirclePageIndicator_orientation
         * @see #CirclePageIndicator_radius
         * @see #CirclePageIndicator_snap
         * @see #CirclePageIndicator_strokeColor
         * @see #CirclePageIndicator_strokeWidth
         */
        public static final int[] CirclePageIndicator = {
            0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b,
            0x7f01000c, 0x7f01000d, 0x7f01000e
        };
        /**
         * <p>This symbol is the offset where the {@link R.attr#centered}
         * attribute's value can be found in the {@link #CirclePageIndicator} array.
         */
        public static final int CirclePageIndicator_centered=0;
        /**
         * <p>This symbol is the offset where the {@link R.attr#fillColor}
         * attribute's value can be found in the {@link #CirclePageIndicator} array.
         */
        public static final int CirclePageIndicator_fillColor=1;
        /**
         * <p>This symbol is the offset where the {@link R.attr#orientation}
         * attribute's value can be found in the {@link #CirclePageIndicator} array.
         */
        public static final int CirclePageIndicator_orientation=2;
        /**
         * <p>This symbol is the offset where the {@link R.attr#radius}
         * attribute's value can be found in the {@link #CirclePageIndicator} array.
         */
        public static final int CirclePageIndicator_radius=3;
        /**
         * <p>This symbol is the offset where the {@link R.attr#snap}
         * attribute's value can be found in the {@link #CirclePageIndicator} array.
         */
        public static final int CirclePageIndicator_snap=4;
        /**
         * <p>This symbol is the offset where the {@link R.attr#strokeColor}
         * attribute's value can be found in the {@link #CirclePageIndicator} array.
         */
        public static final int CirclePageIndicator_strokeColor=5;
        /**
         * <p>This symbol is the offset where the {@link R.attr#strokeWidth}
         * attribute's value can be found in the {@link #CirclePageIndicator} array.
         */
        public static final int CirclePageIndicator_strokeWidth=6;
        /**
         * Attributes that can be used with a PictureProgressBar.
         */
        public static final int[] PictureProgressBar = {
            0x7f010022, 0x7f010023
        };
        /**
         * <p>This symbol is the offset where the {@link R.attr#max_value}
         * attribute's value can be found in the {@link #PictureProgressBar} array.
         */
        public static final int PictureProgressBar_max_value=0;
        /**
         * <p>This symbol is the offset where the {@link R.attr#start_value}
         * attribute's value can be found in the {@link #PictureProgressBar} array.
         */
        public static final int PictureProgressBar_start_value=1;
        /**
         * Attributes that can be used with a PullToRefresh.
         * <p>Includes the following attributes:</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link #PullToRefresh_ptrAdapterViewBackground ptrAdapterViewBackground}</code></td><td></td></tr>
         * <tr><td><code>{@link #PullToRefresh_ptrHeaderBackground ptrHeaderBackground}</code></td><td></td></tr>
         * <tr><td><code>{@link #PullToRefresh_ptrHeaderTextColor ptrHeaderTextColor}</code></td><td></td></tr>
         * <tr><td><code>{@link #PullToRefresh_ptrMode ptrMode}</code></td><td></td></tr>
         * </table>
         * @see #PullToRefresh_ptrAdapterViewBackground
         * @see #PullToRefresh_ptrHeaderBackground
         * @see #PullToRefresh_ptrHeaderTextColor
         * @see #PullToRefresh_ptrMode
         */
        public static final int[] PullToRefresh = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003
        };
        /**
         * <p>This symbol is the offset where the {@link R.attr#ptrAdapterViewBackground}
         * attribute's value can be found in the {@link #PullToRefresh} array.
         */
        public static final int PullToRefresh_ptrAdapterViewBackground=0;
        /**
         * <p>This symbol is the offset where the {@link R.attr#ptrHeaderBackground}
         * attribute's value can be found in the {@link #PullToRefresh} array.
         */
        public static final int PullToRefresh_ptrHeaderBackground=1;
        /**
         * <p>This symbol is the offset where the {@link R.attr#ptrHeaderTextColor}
         * attribute's value can be found in the {@link #PullToRefresh} array.
         */
        public static final int PullToRefresh_ptrHeaderTextColor=2;
        /**
         * <p>This symbol is the offset where the {@link R.attr#ptrMode}
         * attribute's value can be found in the {@link #PullToRefresh} array.
         */
        public static final int PullToRefresh_ptrMode=3;
        /**
         * Attributes that can be used with a ScrollLayout.
         */
        public static final int[] ScrollLayout = {
            0x7f01001c, 0x7f01001d, 0x7f01001e, 0x7f01001f,
            0x7f010020, 0x7f010021
        };
        /**
         * <p>This symbol is the offset where the {@link R.attr#labelerClass}
         * attribute's value can be found in the {@link #ScrollLayout} array.
         */
        public static final int ScrollLayout_labelerClass = 0;
        /**
         * <p>This symbol is the offset where the {@link R.attr#labelerFormat}
         * attribute's value can be found in the {@link #ScrollLayout} array.
         */
        public static final int ScrollLayout_labelerFormat = 1;
        /**
         * <p>This symbol is the offset where the {@link R.attr#childWidth}
         * attribute's value can be found in the {@link #ScrollLayout} array.
         */
        public static final int ScrollLayout_childWidth = 2;
        /**
         * <p>This symbol is the offset where the {@link R.attr#childHeight}
         * attribute's value can be found in the {@link #ScrollLayout} array.
         */
        public static final int ScrollLayout_childHeight = 3;
        /**
         * <p>This symbol is the offset where the {@link R.attr#detached}
         * attribute's value can be found in the {@link #ScrollLayout} array.
         */
        public static final int ScrollLayout_detached = 4;
        /**
         * <p>This symbol is the offset where the {@link R.attr#mask}
         * attribute's value can be found in the {@link #ScrollLayout} array.
         */
        public static final int ScrollLayout_mask = 5;
        /**
         * Attributes that can be used with a TitlePageIndicator.
         * <p>Includes the following attributes:</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link #TitlePageIndicator_clipPadding clipPadding}</code></td><td></td></tr>
         * <tr><td><code>{@link #TitlePageIndicator_footerColor footerColor}</code></td><td></td></tr>
         * <tr><td><code>{@link #TitlePageIndicator_footerIndicatorHeight footerIndicatorHeight}</code></td><td></td></tr>
         * <tr><td><code>{@link #TitlePageIndicator_footerIndicatorStyle footerIndicatorStyle}</code></td><td></td></tr>
         * <tr><td><code>{@link #TitlePageIndicator_footerIndicatorUnderlinePadding footerIndicatorUnderlinePadding}</code></td><td></td></tr>
         * <tr><td><code>{@link #TitlePageIndicator_footerLineHeight footerLineHeight}</code></td><td></td></tr>
         * <tr><td><code>{@link #TitlePageIndicator_footerPadding footerPadding}</code></td><td></td></tr>
         * <tr><td><code>{@link #TitlePageIndicator_selectedColor selectedColor}</code></td><td></td></tr>
         * <tr><td><code>{@link #TitlePageIndicator_selectedBold selectedBold}</code></td><td></td></tr>
         * <tr><td><code>{@link #TitlePageIndicator_textColor textColor}</code></td><td></td></tr>
         * <tr><td><code>{@link #TitlePageIndicator_textSize textSize}</code></td><td></td></tr>
         * <tr><td><code>{@link #TitlePageIndicator_titlePadding titlePadding}</code></td><td></td></tr>
         * <tr><td><code>{@link #TitlePageIndicator_topPadding topPadding}</code></td><td></td></tr>
         * </table>
         * @see #TitlePageIndicator_clipPadding
         * @see #TitlePageIndicator_footerColor
         * @see #TitlePageIndicator_footerIndicatorHeight
         * @see #TitlePageIndicator_footerIndicatorStyle
         * @see #TitlePageIndicator_footerIndicatorUnderlinePadding
         * @see #TitlePageIndicator_footerLineHeight
         * @see #TitlePageIndicator_footerPadding
         * @see #TitlePageIndicator_selectedColor
         * @see #TitlePageIndicator_selectedBold
         * @see #TitlePageIndicator_textColor
         * @see #TitlePageIndicator_textSize
         * @see #TitlePageIndicator_titlePadding
         * @see #TitlePageIndicator_topPadding
         */
        public static final int[] TitlePageIndicator = {
            0x7f01000f, 0x7f010010, 0x7f010011, 0x7f010012,
            0x7f010013, 0x7f010014, 0x7f010015, 0x7f010016,
            0x7f010017, 0x7f010018, 0x7f010019, 0x7f01001a,
            0x7f01001b
        };
        /**
         * <p>This symbol is the offset where the {@link R.attr#clipPadding}
         * attribute's value can be found in the {@link #TitlePageIndicator} array.
         */
        public static final int TitlePageIndicator_clipPadding = 0;
        /**
         * <p>This symbol is the offset where the {@link R.attr#footerColor}
         * attribute's value can be found in the {@link #TitlePageIndicator} array.
         */
        public static final int TitlePageIndicator_footerColor = 1;
        /**
         * <p>This symbol is the offset where the {@link R.attr#footerIndicatorHeight}
         * attribute's value can be found in the {@link #TitlePageIndicator} array.
         */
        public static final int TitlePageIndicator_footerIndicatorHeight = 4;
        /**
         * <p>This symbol is the offset where the {@link R.attr#footerIndicatorStyle}
         * attribute's value can be found in the {@link #TitlePageIndicator} array.
         */
        public static final int TitlePageIndicator_footerIndicatorStyle = 3;
        /**
         * <p>This symbol is the offset where the {@link R.attr#footerIndicatorUnderlinePadding}
         * attribute's value can be found in the {@link #TitlePageIndicator} array.
         */
        public static final int TitlePageIndicator_footerIndicatorUnderlinePadding = 5;
        /**
         * <p>This symbol is the offset where the {@link R.attr#footerLineHeight}
         * attribute's value can be found in the {@link #TitlePageIndicator} array.
         */
        public static final int TitlePageIndicator_footerLineHeight = 2;
        /**
         * <p>This symbol is the offset where the {@link R.attr#footerPadding}
         * attribute's value can be found in the {@link #TitlePageIndicator} array.
         */
        public static final int TitlePageIndicator_footerPadding = 6;
        /**
         * <p>This symbol is the offset where the {@link R.attr#selectedBold}
         * attribute's value can be found in the {@link #TitlePageIndicator} array.
         */
        public static final int TitlePageIndicator_selectedBold = 8;
        /**
         * <p>This symbol is the offset where the {@link R.attr#selectedColor}
         * attribute's value can be found in the {@link #TitlePageIndicator} array.
         */
        public static final int TitlePageIndicator_selectedColor = 7;
        /**
         * <p>This symbol is the offset where the {@link R.attr#textColor}
         * attribute's value can be found in the {@link #TitlePageIndicator} array.
         */
        public static final int TitlePageIndicator_textColor = 9;
        /**
         * <p>This symbol is the offset where the {@link R.attr#textSize}
         * attribute's value can be found in the {@link #TitlePageIndicator} array.
         */
        public static final int TitlePageIndicator_textSize = 10;
        /**
         * <p>This symbol is the offset where the {@link R.attr#titlePadding}
         * attribute's value can be found in the {@link #TitlePageIndicator} array.
         */
        public static final int TitlePageIndicator_titlePadding = 11;
        /**
         * <p>This symbol is the offset where the {@link R.attr#topPadding}
         * attribute's value can be found in the {@link #TitlePageIndicator} array.
         */
        public static final int TitlePageIndicator_topPadding = 12;
        /**
         * Attributes that can be used with a ViewPagerIndicator.
         * <p>Includes the following attributes:</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link #ViewPagerIndicator_vpiCirclePageIndicatorStyle vpiCirclePageIndicatorStyle}</code></td><td></td></tr>
         * <tr><td><code>{@link #ViewPagerIndicator_vpiTitlePageIndicatorStyle vpiTitlePageIndicatorStyle}</code></td><td></td></tr>
         * <tr><td><code>{@link #ViewPagerIndicator_vpiTabPageIndicatorStyle vpiTabPageIndicatorStyle}</code></td><td></td></tr>
         * <tr><td><code>{@link #ViewPagerIndicator_vpiTabTextStyle vpiTabTextStyle}</code></td><td></td></tr>
         * </table>
         * @see #ViewPagerIndicator_vpiCirclePageIndicatorStyle
         * @see #ViewPagerIndicator_vpiTitlePageIndicatorStyle
         * @see #ViewPagerIndicator_vpiTabPageIndicatorStyle
         * @see #ViewPagerIndicator_vpiTabTextStyle
         */
        public static final int[] ViewPagerIndicator = {
            0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007
        };
        /**
         * <p>This symbol is the offset where the {@link R.attr#vpiCirclePageIndicatorStyle}
         * attribute's value can be found in the {@link #ViewPagerIndicator} array.
         */
        public static final int ViewPagerIndicator_vpiCirclePageIndicatorStyle = 0;
        /**
         * <p>This symbol is the offset where the {@link R.attr#vpiTabPageIndicatorStyle}
         * attribute's value can be found in the {@link #ViewPagerIndicator} array.
         */
        public static final int ViewPagerIndicator_vpiTabPageIndicatorStyle = 2;
        /**
         * <p>This symbol is the offset where the {@link R.attr#vpiTabTextStyle}
         * attribute's value can be found in the {@link #ViewPagerIndicator} array.
         */
        public static final int ViewPagerIndicator_vpiTabTextStyle = 3;
        /**
         * <p>This symbol is the offset where the {@link R.attr#vpiTitlePageIndicatorStyle}
         * attribute's value can be found in the {@link #ViewPagerIndicator} array.
         */
        public static final int ViewPagerIndicator_vpiTitlePageIndicatorStyle = 1;
    }
    public static final class xml {
        public static final int account_preferences=0x7f050000;
        public static final int authenticator=0x7f050001;
        public static final int preferences=0x7f050002;
        public static final int sync=0x7f050003;
    }
}
