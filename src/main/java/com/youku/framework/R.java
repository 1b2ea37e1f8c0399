package com.youku.framework;

public final class R {
	public static final class anim {
		public static final int activity_alpha_action_in = 2130968576;
		public static final int fade = 2130968581;
		public static final int layout_random_fade = 2130968591;
		public static final int loading_gray = 2130968593;
		public static final int my_alpha_action_show = 2130968595;
		public static final int none = 2130968596;
		public static final int pb_default = 2130968597;
		public static final int popup_from_right_in = 2130968598;
		public static final int popup_from_right_out = 2130968599;
		public static final int poster_slide_in = 2130968600;
		public static final int poster_slide_out = 2130968601;
		public static final int progressdialog_loading = 2130968602;
		public static final int push_left_in = 2130968605;
		public static final int push_left_out = 2130968606;
		public static final int push_right_in = 2130968607;
		public static final int push_right_out = 2130968608;
		public static final int rotate_animation = 2130968610;
		public static final int shrink_from_bottom = 2130968611;
		public static final int shrink_from_bottomleft_to_topright = 2130968612;
		public static final int shrink_from_bottomright_to_topleft = 2130968613;
		public static final int shrink_from_top = 2130968614;
		public static final int shrink_from_topleft_to_bottomright = 2130968616;
		public static final int shrink_from_topright_to_bottomleft = 2130968617;
		public static final int silde_left_in = 2130968618;
		public static final int silde_left_out = 2130968619;
		public static final int silde_right_in = 2130968620;
		public static final int silde_right_out = 2130968621;
		public static final int silde_top_in = 2130968622;
		public static final int silde_top_out = 2130968623;
		public static final int slide_bottom_in = 2130968624;
		public static final int slide_up = 2130968626;
		public static final int translate_down = 2130968627;
		public static final int translate_down_current = 2130968628;
		public static final int translate_up = 2130968629;
		public static final int translate_up_current = 2130968630;
		public static final int grow_from_topleft_to_bottomright = 2130968589;
		public static final int grow_from_topright_to_bottomleft = 2130968590;
		public static final int grow_from_bottom = 2130968584;
		public static final int grow_from_top = 2130968588;
		public static final int grow_from_bottomright_to_topleft = 2130968587;
		public static final int grow_from_bottomleft_to_topright = 2130968586;
	}

	public static final class attr {
		public static final int actionSheetBackground = 2130771968;
		public static final int actionSheetPadding = 2130771976;
		public static final int actionSheetStyle = 2130771980;
		public static final int actionSheetTextSize = 2130771979;
		public static final int cancelButtonBackground = 2130771969;
		public static final int cancelButtonMarginTop = 2130771978;
		public static final int cancelButtonTextColor = 2130771974;
		public static final int isAutoLoadOnBottom = 2130772015;
		public static final int isDropDownStyle = 2130772013;
		public static final int isOnBottomStyle = 2130772014;
		public static final int otherButtonBottomBackground = 2130771972;
		public static final int otherButtonMiddleBackground = 2130771971;
		public static final int otherButtonSingleBackground = 2130771973;
		public static final int otherButtonSpacing = 2130771977;
		public static final int otherButtonTextColor = 2130771975;
		public static final int otherButtonTopBackground = 2130771970;
		public static final int progress_reached_bar_height = 2130771994;
		public static final int progress_reached_color = 2130771993;
		public static final int progress_text_color = 2130771997;
		public static final int progress_text_offset = 2130771998;
		public static final int progress_text_size = 2130771996;
		public static final int progress_text_visibility = 2130771999;
		public static final int progress_unreached_bar_height = 2130771995;
		public static final int progress_unreached_color = 2130771992;
		public static final int radius = 2130772000;
		public static final int state_current_month = 2130772008;
		public static final int state_range_first = 2130772010;
		public static final int state_range_last = 2130772012;
		public static final int state_range_middle = 2130772011;
		public static final int state_selectable = 2130772007;
		public static final int state_today = 2130772009;
	}

	public static final class color {
		public static final int btn_bg_normal = 2131230732;
		public static final int result_view = 2131230851;
		public static final int possible_result_points = 2131230845;
		public static final int viewfinder_mask = 2131230894;
		public static final int viewfinder_laser = 2131230893;
		public static final int viewfinder_frame = 2131230892;
		public static final int transparent = 2131230891;
		public static final int linked_str = 2131230837;
		public static final int calendar_selected_day_bg = 2131230741;
		public static final int calendar_inactive_month_bg = 2131230740;
		public static final int calendar_active_month_bg = 2131230737;
		public static final int calendar_active_bg = 2131230736;
		public static final int calendar_text_active = 2131230743;
		public static final int calendar_text_selected = 2131230745;
		public static final int calendar_text_inactive = 2131230744;
		public static final int calendar_text_unselectable = 2131230746;
		public static final int calendar_bg = 2131230738;
		public static final int calendar_selected_range_bg = 2131230742;
		public static final int calendar_divider = 2131230739;
		public static final int calendar_text_selector = 2131230896;
		public static final int drop_down_list_footer_font_color = 2131230824;
		public static final int drop_down_list_header_second_font_color = 2131230826;
		public static final int drop_down_list_header_font_color = 2131230825;
	}

	public static final class dimen {
		public static final int calendar_month_topmargin = 2131296267;
		public static final int calendar_text_medium = 2131296268;
		public static final int calendar_text_small = 2131296269;
		public static final int calendar_day_headers_paddingbottom = 2131296265;
		public static final int calendar_month_title_bottommargin = 2131296266;
		public static final int drop_down_list_header_padding_top = 2131296314;
		public static final int drop_down_list_header_padding_bottom = 2131296313;
		public static final int drop_down_list_header_release_min_distance = 2131296316;
		public static final int sticky_item_horizontalSpacing = 2131296444;
		public static final int sticky_item_verticalSpacing = 2131296445;
		public static final int drop_down_list_footer_button_margin_left = 2131296311;
		public static final int drop_down_list_footer_button_height = 2131296310;
		public static final int drop_down_list_footer_progress_bar_height = 2131296312;
		public static final int activity_vertical_margin = 2131296257;
		public static final int activity_horizontal_margin = 2131296256;
		public static final int collection_photo_toolbar_height = 2131296282;
		public static final int keyboard_height = 2131296367;
		public static final int checkbox_height = 2131296276;
		public static final int albumitem_height = 2131296259;
		public static final int albumitem_content_height = 2131296258;
		public static final int albumitem_image_height = 2131296260;
		public static final int layout_title_content_heigh = 2131296368;
		public static final int layout_title_heigh = 2131296369;
		public static final int layout_title_mini_textsize = 2131296370;
		public static final int drop_down_list_header_progress_bar_height = 2131296315;
	}

	public static final class drawable {
		public static final int bg_grey_dark = 2130837568;
		public static final int bg_dark_selector = 2130837561;
		public static final int btn_black_textcolor_selector = 2130837602;
		public static final int bg_title_pressed = 2130837583;
		public static final int bg_title = 2130837581;
		public static final int ic_back_arrow_white_normal = 2130837768;
		public static final int edit_background = 2130837735;
		public static final int btn_green_selector_rectangle = 2130837611;
		public static final int ic_title_btn_back = 2130837782;
		public static final int btn_back_selector = 2130837594;
		public static final int navbar_back = 2130837916;
		public static final int ic_picture_loading = 2130837779;
		public static final int ic_picture_loadfailed = 2130837778;
		public static final int ic_checkbox_normal = 2130837772;
		public static final int ic_checkbox_pressed = 2130837773;
		public static final int ic_choice_green = 2130837774;
		public static final int ic_dialog_alert = 2130837775;
		public static final int icon_warning = 2130837824;
		public static final int slt_as_ios7_other_bt_bottom = 2130838035;
		public static final int actionsheet_bottom_pressed = 2130837506;
		public static final int actionsheet_bottom_normal = 2130837505;
		public static final int actionsheet_single_normal = 2130837509;
		public static final int actionsheet_single_pressed = 2130837510;
		public static final int actionsheet_middle_pressed = 2130837508;
		public static final int actionsheet_middle_normal = 2130837507;
		public static final int slt_as_ios7_other_bt_top = 2130838038;
		public static final int slt_as_ios7_other_bt_middle = 2130838036;
		public static final int as_other_bt_bg = 2130837534;
		public static final int pull_to_refresh_header_background = 2130837976;
		public static final int btn_camera_selector = 2130837605;
		public static final int ic_camera_pressed = 2130837771;
		public static final int ic_camera_normal = 2130837770;
		public static final int as_bg_ios6 = 2130837532;
		public static final int btn_checkbox_selector = 2130837607;
		public static final int actionsheet_top_pressed = 2130837512;
		public static final int textfield_multiline_default_holo_light = 2130838072;
		public static final int ic_spinner_white = 2130837781;
		public static final int xlistview_arrow = 2130838150;
		public static final int slt_as_ios7_other_bt_single = 2130838037;
		public static final int slt_as_ios7_cancel_bt = 2130838034;
		public static final int loading_01 = 2130837861;
		public static final int loading_03 = 2130837863;
		public static final int loading_gray = 2130837868;
		public static final int as_cancel_bt_bg = 2130837533;
		public static final int bg_album_border = 2130837541;
		public static final int headphoto_default_70x70 = 2130837761;
		public static final int headphoto_default_38x38 = 2130837760;
		public static final int timeline_default_big = 2130838074;
		public static final int timeline_default_small = 2130838075;
		public static final int loading_07 = 2130837867;
		public static final int loading_04 = 2130837864;
		public static final int loading_02 = 2130837862;
		public static final int loading_05 = 2130837865;
		public static final int loading_06 = 2130837866;
		public static final int ic_loading_white = 2130837777;
		public static final int ic_launcher = 2130837776;
		public static final int calendar_bg_selector = 2130837627;
		public static final int ic_pulltorefresh_arrow = 2130837780;
		public static final int bg_back_arrow_white_selector = 2130837547;
		public static final int ic_back_arrow_white_pressed = 2130837769;
		public static final int bg_dark_translucent = 2130837562;
		public static final int bg_title_normal = 2130837582;
		public static final int bg_light_rectangle_editor = 2130837569;
		public static final int bg_dark = 2130837560;
		public static final int actionsheet_top_normal = 2130837511;
		public static final int drop_down_list_arrow = 2130837734;
		public static final int xlistview_refresh = 2130838151;
	}

	public static final class id {
		public static final int tv_toast_text = 2131362491;
		public static final int imgVv_toast_logo = 2131362490;
		public static final int viewfinder_view = 2131361890;
		public static final int preview_view = 2131361889;
		public static final int barcode_seach = 2131362026;
		public static final int layoutError = 2131362024;
		public static final int barcode_scan = 2131362027;
		public static final int layoutNormal = 2131361905;
		public static final int pull_to_refresh_text = 2131362520;
		public static final int pull_to_refresh_updated_at = 2131362521;
		public static final int pull_to_refresh_image = 2131362519;
		public static final int pull_to_refresh_progress = 2131362518;
		public static final int desc = 2131361894;
		public static final int title = 2131361893;
		public static final int invisible = 2131361797;
		public static final int visible = 2131361798;
		public static final int calendar_grid = 2131361895;
		public static final int xlistview_header_content = 2131362728;
		public static final int xlistview_header_hint_textview = 2131362730;
		public static final int xlistview_footer_progressbar = 2131362726;
		public static final int xlistview_header_time = 2131362731;
		public static final int xlistview_header_progressbar = 2131362733;
		public static final int xlistview_header_arrow = 2131362732;
		public static final int txtVwError = 2131362025;
		public static final int progLoading = 2131362489;
		public static final int txtVwLoading = 2131361906;
		public static final int xlistview_header_text = 2131362729;
		public static final int list_item_textview = 2131362377;
		public static final int pull_to_refresh_header = 2131362517;
		public static final int xlistview_footer_hint_textview = 2131362727;
		public static final int xlistview_footer_content = 2131362725;
	}

	public static final class layout {
		public static final int calendar_week = 2130903066;
		public static final int list_item = 2130903266;
		public static final int progress_common_loading = 2130903298;
		public static final int calendar_month = 2130903065;
		public static final int barcode_capture = 2130903063;
		public static final int xlistview_footer = 2130903397;
		public static final int xlistview_header = 2130903399;
		public static final int progressdialog = 2130903301;
		public static final int pull_to_refresh_header = 2130903310;
		public static final int xlistview_footer2 = 2130903398;
		public static final int config_barcode_scan = 2130903095;
	}

	public static final class raw {
		public static final int barcode_beep = 2131034112;
	}

	public static final class string {
		public static final int pull_to_refresh_release_label = 2131165331;
		public static final int pull_to_refresh_pull_label = 2131165329;
		public static final int pull_to_refresh_refreshing_label = 2131165330;
		public static final int pull_to_refresh_tap_label = 2131165332;
		public static final int drop_down_list_header_pull_text = 2131165234;
		public static final int drop_down_list_header_release_text = 2131165235;
		public static final int drop_down_list_header_loading_text = 2131165233;
		public static final int drop_down_list_header_default_text = 2131165232;
		public static final int app_name = 2131165191;
		public static final int action_settings = 2131165190;
		public static final int drop_down_list_footer_no_more_text = 2131165231;
		public static final int drop_down_list_footer_loading_text = 2131165230;
		public static final int drop_down_list_footer_default_text = 2131165229;
		public static final int xlistview_header_last_time = 2131165456;
		public static final int xlistview_footer_hint_normal = 2131165451;
		public static final int xlistview_footer_hint_ready = 2131165452;
		public static final int xlistview_header_hint_loading = 2131165453;
		public static final int xlistview_header_hint_normal = 2131165454;
		public static final int xlistview_header_hint_ready = 2131165455;
		public static final int day_name_format = 2131165475;
		public static final int image_content = 2131165486;
		public static final int invalid_date = 2131165487;
		public static final int month_name_format = 2131165488;
	}

	public static final class styleable {
		public static final int[] ActionSheet = new int[] { 2130771968,
				2130771969, 2130771970, 2130771971, 2130771972, 2130771973,
				2130771974, 2130771975, 2130771976, 2130771977, 2130771978,
				2130771979 };
		public static final int ActionSheet_otherButtonTextColor = 7;
		public static final int ActionSheet_otherButtonTopBackground = 2;
		public static final int ActionSheet_actionSheetTextSize = 11;
		public static final int ActionSheets_actionSheetStyle = 0;
		public static final int ActionSheet_cancelButtonMarginTop = 10;
		public static final int ActionSheet_cancelButtonTextColor = 6;
		public static final int ActionSheet_cancelButtonBackground = 1;
		public static final int ActionSheet_otherButtonSingleBackground = 5;
		public static final int ActionSheet_actionSheetPadding = 8;
		public static final int ActionSheet_otherButtonSpacing = 9;
		public static final int ActionSheet_actionSheetBackground = 0;
		public static final int ActionSheet_otherButtonBottomBackground = 4;
		public static final int ActionSheet_otherButtonMiddleBackground = 3;
		public static final int[] HorizontalProgressBarWithNumber = new int[] {
				2130771992, 2130771993, 2130771994, 2130771995, 2130771996,
				2130771997, 2130771998, 2130771999 };
		public static final int HorizontalProgressBarWithNumber_progress_unreached_color = 0;
		public static final int HorizontalProgressBarWithNumber_progress_text_offset = 6;
		public static final int HorizontalProgressBarWithNumber_progress_reached_bar_height = 2;
		public static final int HorizontalProgressBarWithNumber_progress_text_visibility = 7;
		public static final int HorizontalProgressBarWithNumber_progress_unreached_bar_height = 3;
		public static final int HorizontalProgressBarWithNumber_progress_reached_color = 1;
		public static final int HorizontalProgressBarWithNumber_progress_text_color = 5;
		public static final int HorizontalProgressBarWithNumber_progress_text_size = 4;
		public static final int[] RoundProgressBarWidthNumber = new int[] { 2130772000 };
		public static final int RoundProgressBarWidthNumber_radius = 0;
		public static final int[] calendar_cell = new int[] { 2130772007,
				2130772008, 2130772009, 2130772010, 2130772011, 2130772012 };
		public static final int calendar_cell_state_range_middle = 4;
		public static final int calendar_cell_state_range_last = 5;
		public static final int calendar_cell_state_selectable = 0;
		public static final int calendar_cell_state_current_month = 1;
		public static final int calendar_cell_state_range_first = 3;
		public static final int calendar_cell_state_today = 2;
		public static final int[] ActionSheets = new int[] { 2130771980 };
		public static final int[] drop_down_list_attr = new int[] {
				2130772013, 2130772014, 2130772015 };
		public static final int drop_down_list_attr_isOnBottomStyle = 1;
		public static final int drop_down_list_attr_isAutoLoadOnBottom = 2;
		public static final int drop_down_list_attr_isDropDownStyle = 0;
	}

	public static final class style {
		public static final int ProgressDialogView = 2131492876;
		public static final int CalendarCell_CalendarDate = 2131492871;
		public static final int CalendarTitle = 2131492873;
		public static final int ActionSheetStyleIOS6 = 2131492864;
		public static final int ActionSheetStyleIOS7 = 2131492865;
		public static final int drop_down_list_header_second_font_style = 2131492887;
		public static final int CalendarCell = 2131492870;
		public static final int drop_down_list_header_font_style = 2131492885;
		public static final int drop_down_list_header_progress_bar_style = 2131492886;
		public static final int drop_down_list_footer_font_style = 2131492883;
		public static final int CalendarCell_DayHeader = 2131492872;
		public static final int drop_down_list_footer_progress_bar_style = 2131492884;
	}
}
