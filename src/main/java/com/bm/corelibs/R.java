package com.bm.corelibs;

public final class R {

    public static final class anim {
        public static final int address_pop_in = 2130968578;
        public static final int address_pop_out = 2130968579;
        public static final int in_bottom_top = 2130968580;
        public static final int in_left_right = 2130968581;
        public static final int in_left_right_short = 2130968582;
        public static final int in_right_left = 2130968583;
        public static final int in_right_left_short = 2130968584;
        public static final int in_top_bottom = 2130968585;
        public static final int in_top_bottom_short = 2130968586;
        public static final int out_bottom_top = 2130968587;
        public static final int out_bottom_top_short = 2130968588;
        public static final int out_left_right = 2130968589;
        public static final int out_left_right_short = 2130968590;
        public static final int out_right_left = 2130968591;
        public static final int out_right_left_short = 2130968592;
        public static final int out_top_bottom = 2130968593;
        public static final int photo_dialog_in_anim = 2130968594;
        public static final int photo_dialog_out_anim = 2130968595;
        public static final int popup_bottom_in = 2130968596;
        public static final int popup_bottom_out = 2130968597;
        public static final int pull_to_refresh_progressbar_indeterminate = 2130968600;
        public static final int scale_large_out_bottom_center = 2130968603;
        public static final int scale_large_out_bottom_left = 2130968604;
        public static final int scale_large_out_bottom_right = 2130968605;
        public static final int scale_large_out_top_center = 2130968606;
        public static final int scale_large_out_top_left = 2130968607;
        public static final int scale_large_out_top_right = 2130968608;
        public static final int shake = 2130968609;
        public static final int slide_in_from_bottom = 2130968610;
        public static final int slide_in_from_top = 2130968611;
        public static final int slide_out_to_bottom = 2130968612;
        public static final int slide_out_to_top = 2130968613;
        public static final int switcher_in_next = 2130968614;
        public static final int switcher_in_top = 2130968615;
        public static final int switcher_out_next = 2130968616;
        public static final int switcher_out_top = 2130968617;
    }

    public static final class attr {
        public static final int circle_border_color = 2130771969;
        public static final int circle_border_width = 2130771968;
        public static final int circularBackgroundColor = 2130771971;
        public static final int circularColor = 2130771970;
        public static final int circularWidth = 2130771972;
        public static final int colorFillOff = 2130771977;
        public static final int colorFillOn = 2130771976;
        public static final int colorFillPressedOff = 2130771979;
        public static final int colorFillPressedOn = 2130771978;
        public static final int colorOutlineOff = 2130771974;
        public static final int colorOutlineOn = 2130771973;
        public static final int colorOutlinePressed = 2130771975;
        public static final int h = 2130772024;
        public static final int isEnable = 2130771992;
        public static final int itemNumber = 2130771988;
        public static final int lineColor = 2130771989;
        public static final int maskHight = 2130771990;
        public static final int noEmpty = 2130771991;
        public static final int normalTextColor = 2130771983;
        public static final int normalTextSize = 2130771984;
        public static final int polygonRotation = 2130771981;
        public static final int polygonVertices = 2130771980;
        public static final int ptrAdapterViewBackground = 2130772009;
        public static final int ptrAnimationStyle = 2130772005;
        public static final int ptrDrawable = 2130771999;
        public static final int ptrDrawableBottom = 2130772011;
        public static final int ptrDrawableEnd = 2130772001;
        public static final int ptrDrawableStart = 2130772000;
        public static final int ptrDrawableTop = 2130772010;
        public static final int ptrHeaderBackground = 2130771994;
        public static final int ptrHeaderSubTextColor = 2130771996;
        public static final int ptrHeaderTextAppearance = 2130772003;
        public static final int ptrHeaderTextColor = 2130771995;
        public static final int ptrListViewExtrasEnabled = 2130772007;
        public static final int ptrMode = 2130771997;
        public static final int ptrOverScroll = 2130772002;
        public static final int ptrRefreshableViewBackground = 2130771993;
        public static final int ptrRotateDrawableWhilePulling = 2130772008;
        public static final int ptrScrollingWhileRefreshingEnabled = 2130772006;
        public static final int ptrShowIndicator = 2130771998;
        public static final int ptrSubHeaderTextAppearance = 2130772004;
        public static final int riv_border_color = 2130772018;
        public static final int riv_border_width = 2130772017;
        public static final int riv_corner_radius = 2130772012;
        public static final int riv_corner_radius_bottom_left = 2130772015;
        public static final int riv_corner_radius_bottom_right = 2130772016;
        public static final int riv_corner_radius_top_left = 2130772013;
        public static final int riv_corner_radius_top_right = 2130772014;
        public static final int riv_mutate_background = 2130772019;
        public static final int riv_oval = 2130772020;
        public static final int riv_tile_mode = 2130772021;
        public static final int riv_tile_mode_x = 2130772022;
        public static final int riv_tile_mode_y = 2130772023;
        public static final int selecredTextColor = 2130771985;
        public static final int selecredTextSize = 2130771986;
        public static final int strokeWidth = 2130771982;
        public static final int unitHight = 2130771987;
        public static final int vpiIconPageIndicatorStyle = 2130772026;
        public static final int w = 2130772025;
    }

    public static final class color {
        public static final int black = 2131165185;
        public static final int dark = 2131165187;
        public static final int white = 2131165218;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131099648;
        public static final int activity_vertical_margin = 2131099649;
        public static final int header_footer_left_right_padding = 2131099653;
        public static final int header_footer_top_bottom_padding = 2131099654;
        public static final int indicator_corner_radius = 2131099656;
        public static final int indicator_internal_padding = 2131099657;
        public static final int indicator_right_padding = 2131099658;
        public static final int stgv_margin = 2131099661;
    }

    public static final class drawable {
        public static final int default_ptr_flip = 2130837549;
        public static final int default_ptr_rotate = 2130837550;
        public static final int ic_launcher = 2130837573;
        public static final int icon_pull_refresh_process_1 = 2130837580;
        public static final int icon_pull_refresh_process_10 = 2130837581;
        public static final int icon_pull_refresh_process_11 = 2130837582;
        public static final int icon_pull_refresh_process_12 = 2130837583;
        public static final int icon_pull_refresh_process_2 = 2130837584;
        public static final int icon_pull_refresh_process_3 = 2130837585;
        public static final int icon_pull_refresh_process_4 = 2130837586;
        public static final int icon_pull_refresh_process_5 = 2130837587;
        public static final int icon_pull_refresh_process_6 = 2130837588;
        public static final int icon_pull_refresh_process_7 = 2130837589;
        public static final int icon_pull_refresh_process_8 = 2130837590;
        public static final int icon_pull_refresh_process_9 = 2130837591;
        public static final int indicator_bg_bottom = 2130837599;
        public static final int indicator_bg_top = 2130837600;
        public static final int loading_dialog = 2130837606;
        public static final int loading_dialog_2 = 2130837607;
        public static final int scrollbar_bg = 2130837670;
    }

    public static final class id {
        public static final int both = 2131230724;
        public static final int clamp = 2131230733;
        public static final int disabled = 2131230725;
        public static final int fl_inner = 2131231115;
        public static final int flip = 2131230731;
        public static final int gridview = 2131230720;
        public static final int loadingText = 2131231076;
        public static final int manualOnly = 2131230726;
        public static final int mirror = 2131230734;
        public static final int pb_load_more = 2131231120;
        public static final int pullDownFromTop = 2131230727;
        public static final int pullFromEnd = 2131230728;
        public static final int pullFromStart = 2131230729;
        public static final int pullUpFromBottom = 2131230730;
        public static final int pull_to_refresh_image = 2131231116;
        public static final int pull_to_refresh_progress = 2131231117;
        public static final int pull_to_refresh_sub_text = 2131231119;
        public static final int pull_to_refresh_text = 2131231118;
        public static final int repeat = 2131230735;
        public static final int rotate = 2131230732;
        public static final int scrollview = 2131230721;
        public static final int stgv = 2131230722;
        public static final int tv_load_more = 2131231121;
        public static final int webview = 2131230723;
    }

    public static final class layout {
        public static final int layout_test = 2130903118;
        public static final int loading_more = 2130903122;
        public static final int pull_to_refresh_header_horizontal = 2130903133;
        public static final int pull_to_refresh_header_vertical = 2130903134;
        public static final int pullrefresh_load_more_view = 2130903135;
    }

    public static final class string {
        public static final int delay_load = 2131296281;
        public static final int general_code_error = 2131296289;
        public static final int general_download_error = 2131296290;
        public static final int general_error = 2131296291;
        public static final int general_force_close = 2131296292;
        public static final int general_network_error = 2131296293;
        public static final int general_no_camera_app = 2131296294;
        public static final int general_no_gallery_app = 2131296295;
        public static final int general_no_internet = 2131296296;
        public static final int general_server_down = 2131296297;
        public static final int loading_more = 2131296300;
        public static final int pull_to_refresh_from_bottom_pull_label = 2131296368;
        public static final int pull_to_refresh_from_bottom_refreshing_label = 2131296369;
        public static final int pull_to_refresh_from_bottom_release_label = 2131296370;
        public static final int pull_to_refresh_pull_bottom_label = 2131296371;
        public static final int pull_to_refresh_pull_label = 2131296372;
        public static final int pull_to_refresh_refreshing_label = 2131296373;
        public static final int pull_to_refresh_release_label = 2131296374;
        public static final int pullrefresh_load_more = 2131296375;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131034112;
    }

    public static final class styleable {
        public static final int CircleImageView_circle_border_color = 1;
        public static final int CircleImageView_circle_border_width = 0;
        public static final int CircularBar_circularBackgroundColor = 1;
        public static final int CircularBar_circularColor = 0;
        public static final int CircularBar_circularWidth = 2;
        public static final int FlexibleRatingBar_colorFillOff = 4;
        public static final int FlexibleRatingBar_colorFillOn = 3;
        public static final int FlexibleRatingBar_colorFillPressedOff = 6;
        public static final int FlexibleRatingBar_colorFillPressedOn = 5;
        public static final int FlexibleRatingBar_colorOutlineOff = 1;
        public static final int FlexibleRatingBar_colorOutlineOn = 0;
        public static final int FlexibleRatingBar_colorOutlinePressed = 2;
        public static final int FlexibleRatingBar_polygonRotation = 8;
        public static final int FlexibleRatingBar_polygonVertices = 7;
        public static final int FlexibleRatingBar_strokeWidth = 9;
        public static final int NumberPicker_isEnable = 9;
        public static final int NumberPicker_itemNumber = 5;
        public static final int NumberPicker_lineColor = 6;
        public static final int NumberPicker_maskHight = 7;
        public static final int NumberPicker_noEmpty = 8;
        public static final int NumberPicker_normalTextColor = 0;
        public static final int NumberPicker_normalTextSize = 1;
        public static final int NumberPicker_selecredTextColor = 2;
        public static final int NumberPicker_selecredTextSize = 3;
        public static final int NumberPicker_unitHight = 4;
        public static final int PullToRefresh_ptrAdapterViewBackground = 16;
        public static final int PullToRefresh_ptrAnimationStyle = 12;
        public static final int PullToRefresh_ptrDrawable = 6;
        public static final int PullToRefresh_ptrDrawableBottom = 18;
        public static final int PullToRefresh_ptrDrawableEnd = 8;
        public static final int PullToRefresh_ptrDrawableStart = 7;
        public static final int PullToRefresh_ptrDrawableTop = 17;
        public static final int PullToRefresh_ptrHeaderBackground = 1;
        public static final int PullToRefresh_ptrHeaderSubTextColor = 3;
        public static final int PullToRefresh_ptrHeaderTextAppearance = 10;
        public static final int PullToRefresh_ptrHeaderTextColor = 2;
        public static final int PullToRefresh_ptrListViewExtrasEnabled = 14;
        public static final int PullToRefresh_ptrMode = 4;
        public static final int PullToRefresh_ptrOverScroll = 9;
        public static final int PullToRefresh_ptrRefreshableViewBackground = 0;
        public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 15;
        public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 13;
        public static final int PullToRefresh_ptrShowIndicator = 5;
        public static final int PullToRefresh_ptrSubHeaderTextAppearance = 11;
        public static final int RoundedImageView_android_scaleType = 0;
        public static final int RoundedImageView_riv_border_color = 7;
        public static final int RoundedImageView_riv_border_width = 6;
        public static final int RoundedImageView_riv_corner_radius = 1;
        public static final int RoundedImageView_riv_corner_radius_bottom_left = 4;
        public static final int RoundedImageView_riv_corner_radius_bottom_right = 5;
        public static final int RoundedImageView_riv_corner_radius_top_left = 2;
        public static final int RoundedImageView_riv_corner_radius_top_right = 3;
        public static final int RoundedImageView_riv_mutate_background = 8;
        public static final int RoundedImageView_riv_oval = 9;
        public static final int RoundedImageView_riv_tile_mode = 10;
        public static final int RoundedImageView_riv_tile_mode_x = 11;
        public static final int RoundedImageView_riv_tile_mode_y = 12;
        public static final int SelfFitImageView_h = 0;
        public static final int SelfFitImageView_w = 1;
        public static final int ViewPagerIndicator_vpiIconPageIndicatorStyle = 0;
        public static final int[] CircleImageView = {R.attr.circle_border_width, R.attr.circle_border_color};
        public static final int[] CircularBar = {R.attr.circularColor, R.attr.circularBackgroundColor, R.attr.circularWidth};
        public static final int[] FlexibleRatingBar = {R.attr.colorOutlineOn, R.attr.colorOutlineOff, R.attr.colorOutlinePressed, R.attr.colorFillOn, R.attr.colorFillOff, R.attr.colorFillPressedOn, R.attr.colorFillPressedOff, R.attr.polygonVertices, R.attr.polygonRotation, R.attr.strokeWidth};
        public static final int[] NumberPicker = {R.attr.normalTextColor, R.attr.normalTextSize, R.attr.selecredTextColor, R.attr.selecredTextSize, R.attr.unitHight, R.attr.itemNumber, R.attr.lineColor, R.attr.maskHight, R.attr.noEmpty, R.attr.isEnable};
        public static final int[] PullToRefresh = {R.attr.ptrRefreshableViewBackground, R.attr.ptrHeaderBackground, R.attr.ptrHeaderTextColor, R.attr.ptrHeaderSubTextColor, R.attr.ptrMode, R.attr.ptrShowIndicator, R.attr.ptrDrawable, R.attr.ptrDrawableStart, R.attr.ptrDrawableEnd, R.attr.ptrOverScroll, R.attr.ptrHeaderTextAppearance, R.attr.ptrSubHeaderTextAppearance, R.attr.ptrAnimationStyle, R.attr.ptrScrollingWhileRefreshingEnabled, R.attr.ptrListViewExtrasEnabled, R.attr.ptrRotateDrawableWhilePulling, R.attr.ptrAdapterViewBackground, R.attr.ptrDrawableTop, R.attr.ptrDrawableBottom};
        public static final int[] RoundedImageView = {android.R.attr.scaleType, R.attr.riv_corner_radius, R.attr.riv_corner_radius_top_left, R.attr.riv_corner_radius_top_right, R.attr.riv_corner_radius_bottom_left, R.attr.riv_corner_radius_bottom_right, R.attr.riv_border_width, R.attr.riv_border_color, R.attr.riv_mutate_background, R.attr.riv_oval, R.attr.riv_tile_mode, R.attr.riv_tile_mode_x, R.attr.riv_tile_mode_y};
        public static final int[] SelfFitImageView = {R.attr.h, R.attr.w};
        public static final int[] ViewPagerIndicator = {R.attr.vpiIconPageIndicatorStyle};
    }
}
