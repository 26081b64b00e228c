/*
 * Holds named int constants, one per drawable name, with no methods or instance state. Each value
 * is distinct, and the values rise in declaration order, with gaps between some name groups. Most
 * fields get their value from a literal initializer; ten are blank finals filled in by the static
 * block at the end. Readers use the fields directly as static values, and nothing in the class
 * writes to them after initialization.
 */
package app.resources;

/**
 * Being abstract, the class cannot be created with new. No constructor is declared, so the
 * implicit one still lets subclasses exist, but every member is static, so a subclass gains
 * nothing beyond inherited access to the names.
 */
public abstract class DrawableResources {

	/**
	 * A field with a literal initializer is a compile-time constant, so Java copies its value into
	 * any class that reads it. Changing a number here means recompiling those readers, or they
	 * keep the old value. From this field to abc_vector_test the values climb by exactly one per
	 * line, from 2131230770 to 2131230848.
	 */
	public static final int abc_ab_share_pack_mtrl_alpha = 2131230770;

	public static final int abc_action_bar_item_background_material = 2131230771;

	public static final int abc_btn_borderless_material = 2131230772;

	public static final int abc_btn_check_material = 2131230773;

	public static final int abc_btn_check_material_anim = 2131230774;

	public static final int abc_btn_check_to_on_mtrl_000 = 2131230775;

	public static final int abc_btn_check_to_on_mtrl_015 = 2131230776;

	public static final int abc_btn_colored_material = 2131230777;

	public static final int abc_btn_default_mtrl_shape = 2131230778;

	public static final int abc_btn_radio_material = 2131230779;

	public static final int abc_btn_radio_material_anim = 2131230780;

	public static final int abc_btn_radio_to_on_mtrl_000 = 2131230781;

	public static final int abc_btn_radio_to_on_mtrl_015 = 2131230782;

	public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230783;

	public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230784;

	public static final int abc_cab_background_internal_bg = 2131230785;

	public static final int abc_cab_background_top_material = 2131230786;

	public static final int abc_cab_background_top_mtrl_alpha = 2131230787;

	public static final int abc_control_background_material = 2131230788;

	public static final int abc_dialog_material_background = 2131230789;

	public static final int abc_edit_text_material = 2131230790;

	public static final int abc_ic_ab_back_material = 2131230791;

	public static final int abc_ic_arrow_drop_right_black_24dp = 2131230792;

	public static final int abc_ic_clear_material = 2131230793;

	public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230794;

	public static final int abc_ic_go_search_api_material = 2131230795;

	public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230796;

	public static final int abc_ic_menu_cut_mtrl_alpha = 2131230797;

	public static final int abc_ic_menu_overflow_material = 2131230798;

	public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230799;

	public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230800;

	public static final int abc_ic_menu_share_mtrl_alpha = 2131230801;

	public static final int abc_ic_search_api_material = 2131230802;

	public static final int abc_ic_voice_search_api_material = 2131230803;

	public static final int abc_item_background_holo_dark = 2131230804;

	public static final int abc_item_background_holo_light = 2131230805;

	public static final int abc_list_divider_material = 2131230806;

	public static final int abc_list_divider_mtrl_alpha = 2131230807;

	public static final int abc_list_focused_holo = 2131230808;

	public static final int abc_list_longpressed_holo = 2131230809;

	public static final int abc_list_pressed_holo_dark = 2131230810;

	public static final int abc_list_pressed_holo_light = 2131230811;

	public static final int abc_list_selector_background_transition_holo_dark = 2131230812;

	public static final int abc_list_selector_background_transition_holo_light = 2131230813;

	public static final int abc_list_selector_disabled_holo_dark = 2131230814;

	public static final int abc_list_selector_disabled_holo_light = 2131230815;

	public static final int abc_list_selector_holo_dark = 2131230816;

	public static final int abc_list_selector_holo_light = 2131230817;

	public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230818;

	public static final int abc_popup_background_mtrl_mult = 2131230819;

	public static final int abc_ratingbar_indicator_material = 2131230820;

	public static final int abc_ratingbar_material = 2131230821;

	public static final int abc_ratingbar_small_material = 2131230822;

	public static final int abc_scrubber_control_off_mtrl_alpha = 2131230823;

	public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230824;

	public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230825;

	public static final int abc_scrubber_primary_mtrl_alpha = 2131230826;

	public static final int abc_scrubber_track_mtrl_alpha = 2131230827;

	public static final int abc_seekbar_thumb_material = 2131230828;

	public static final int abc_seekbar_tick_mark_material = 2131230829;

	public static final int abc_seekbar_track_material = 2131230830;

	public static final int abc_spinner_mtrl_am_alpha = 2131230831;

	public static final int abc_spinner_textfield_background_material = 2131230832;

	public static final int abc_star_black_48dp = 2131230833;

	public static final int abc_star_half_black_48dp = 2131230834;

	public static final int abc_switch_thumb_material = 2131230835;

	public static final int abc_switch_track_mtrl_alpha = 2131230836;

	public static final int abc_tab_indicator_material = 2131230837;

	public static final int abc_tab_indicator_mtrl_alpha = 2131230838;

	public static final int abc_text_cursor_material = 2131230839;

	public static final int abc_text_select_handle_left_mtrl = 2131230840;

	public static final int abc_text_select_handle_middle_mtrl = 2131230841;

	public static final int abc_text_select_handle_right_mtrl = 2131230842;

	public static final int abc_textfield_activated_mtrl_alpha = 2131230843;

	public static final int abc_textfield_default_mtrl_alpha = 2131230844;

	public static final int abc_textfield_search_activated_mtrl_alpha = 2131230845;

	public static final int abc_textfield_search_default_mtrl_alpha = 2131230846;

	public static final int abc_textfield_search_material = 2131230847;

	/**
	 * This ends the consecutive run at 2131230848. The next field jumps to 2131230982, so these
	 * values cannot be treated as one unbroken range by offset arithmetic.
	 */
	public static final int abc_vector_test = 2131230848;

	/**
	 * Two adjacent values, 2131230982 and 2131230983, then a skip of one to 2131230985 for the
	 * first btn_ entry. The btn_ fields then run consecutively to 2131230992.
	 */
	public static final int avd_hide_password = 2131230982;

	public static final int avd_show_password = 2131230983;

	public static final int btn_checkbox_checked_mtrl = 2131230985;

	public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230986;

	public static final int btn_checkbox_unchecked_mtrl = 2131230987;

	public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230988;

	public static final int btn_radio_off_mtrl = 2131230989;

	public static final int btn_radio_off_to_on_mtrl_animation = 2131230990;

	public static final int btn_radio_on_mtrl = 2131230991;

	public static final int btn_radio_on_to_off_mtrl_animation = 2131230992;

	/**
	 * The design_ group runs from 2131231023 to 2131231027. It is only unbroken because
	 * design_password_eye takes 2131231026, and that field is assigned in the static block rather
	 * than here.
	 */
	public static final int design_fab_background = 2131231023;

	public static final int design_ic_visibility = 2131231024;

	public static final int design_ic_visibility_off = 2131231025;

	/**
	 * This is a blank final with no initializer, so it is not a constant expression even though it
	 * never changes. It cannot serve as a switch case label or an annotation element value. Its
	 * value, 2131231026, is read at run time after the class has been initialized.
	 */
	public static final int design_password_eye;

	public static final int design_snackbar_background = 2131231027;

	/**
	 * The ic_ group is not contiguous. 2131231038, 2131231041, 2131231042, 2131231044, 2131231048,
	 * 2131231053 and 2131231054 lie between its values without a field here.
	 */
	public static final int ic_arrow_back_black_24 = 2131231037;

	public static final int ic_clear_black_24 = 2131231039;

	public static final int ic_clock_black_24dp = 2131231040;

	public static final int ic_keyboard_black_24dp = 2131231043;

	public static final int ic_m3_chip_check = 2131231045;

	public static final int ic_m3_chip_checked_circle = 2131231046;

	public static final int ic_m3_chip_close = 2131231047;

	public static final int ic_mtrl_checked_circle = 2131231049;

	public static final int ic_mtrl_chip_checked_black = 2131231050;

	public static final int ic_mtrl_chip_checked_circle = 2131231051;

	public static final int ic_mtrl_chip_close_circle = 2131231052;

	public static final int ic_search_black_24 = 2131231055;

	/**
	 * The m3_ and material_ fields run unbroken from 2131231074 to 2131231094. That holds only
	 * because the two blank finals in this stretch take 2131231086 and 2131231088 in the static
	 * block.
	 */
	public static final int m3_appbar_background = 2131231074;

	public static final int m3_avd_hide_password = 2131231075;

	public static final int m3_avd_show_password = 2131231076;

	public static final int m3_password_eye = 2131231077;

	public static final int m3_popupmenu_background_overlay = 2131231078;

	public static final int m3_radiobutton_ripple = 2131231079;

	public static final int m3_selection_control_ripple = 2131231080;

	public static final int m3_tabs_background = 2131231081;

	public static final int m3_tabs_line_indicator = 2131231082;

	public static final int m3_tabs_rounded_line_indicator = 2131231083;

	public static final int m3_tabs_transparent_background = 2131231084;

	public static final int material_cursor_drawable = 2131231085;

	/**
	 * This is a blank final, like the field two lines further on. It gets 2131231086, between
	 * material_ic_clear_black_24dp's 2131231087 and the 2131231085 above. Because it is not a
	 * constant, it is not copied into callers.
	 */
	public static final int material_ic_calendar_black_24dp;

	public static final int material_ic_clear_black_24dp = 2131231087;

	public static final int material_ic_edit_black_24dp;

	public static final int material_ic_keyboard_arrow_left_black_24dp = 2131231089;

	public static final int material_ic_keyboard_arrow_next_black_24dp = 2131231090;

	public static final int material_ic_keyboard_arrow_previous_black_24dp = 2131231091;

	public static final int material_ic_keyboard_arrow_right_black_24dp = 2131231092;

	public static final int material_ic_menu_arrow_down_black_24dp = 2131231093;

	public static final int material_ic_menu_arrow_up_black_24dp = 2131231094;

	/**
	 * The value skips from 2131231094 to 2131231101 here. The three blank finals that follow take
	 * 2131231102 to 2131231104 in the static block, which keeps the mtrl_checkbox_ run consecutive
	 * up to 2131231111.
	 */
	public static final int mtrl_bottomsheet_drag_handle = 2131231101;

	public static final int mtrl_checkbox_button;

	public static final int mtrl_checkbox_button_checked_unchecked;

	public static final int mtrl_checkbox_button_icon;

	public static final int mtrl_checkbox_button_icon_checked_indeterminate = 2131231105;

	public static final int mtrl_checkbox_button_icon_checked_unchecked = 2131231106;

	public static final int mtrl_checkbox_button_icon_indeterminate_checked = 2131231107;

	public static final int mtrl_checkbox_button_icon_indeterminate_unchecked = 2131231108;

	public static final int mtrl_checkbox_button_icon_unchecked_checked = 2131231109;

	public static final int mtrl_checkbox_button_icon_unchecked_indeterminate = 2131231110;

	public static final int mtrl_checkbox_button_unchecked_checked = 2131231111;

	public static final int mtrl_dialog_background = 2131231112;

	/**
	 * Two blank finals, 2131231113 and 2131231114, sit between literal fields. mtrl_ic_cancel
	 * below takes 2131231116 the same way. With them filled in, the mtrl_ run is unbroken from
	 * 2131231112 to 2131231137.
	 */
	public static final int mtrl_dropdown_arrow;

	public static final int mtrl_ic_arrow_drop_down;

	public static final int mtrl_ic_arrow_drop_up = 2131231115;

	public static final int mtrl_ic_cancel;

	public static final int mtrl_ic_check_mark = 2131231117;

	public static final int mtrl_ic_checkbox_checked = 2131231118;

	public static final int mtrl_ic_checkbox_unchecked = 2131231119;

	public static final int mtrl_ic_error = 2131231120;

	public static final int mtrl_ic_indeterminate = 2131231121;

	public static final int mtrl_navigation_bar_item_background = 2131231122;

	public static final int mtrl_popupmenu_background = 2131231123;

	public static final int mtrl_popupmenu_background_overlay = 2131231124;

	public static final int mtrl_switch_thumb = 2131231125;

	public static final int mtrl_switch_thumb_checked = 2131231126;

	public static final int mtrl_switch_thumb_checked_pressed = 2131231127;

	public static final int mtrl_switch_thumb_checked_unchecked = 2131231128;

	public static final int mtrl_switch_thumb_pressed = 2131231129;

	public static final int mtrl_switch_thumb_pressed_checked = 2131231130;

	public static final int mtrl_switch_thumb_pressed_unchecked = 2131231131;

	public static final int mtrl_switch_thumb_unchecked = 2131231132;

	public static final int mtrl_switch_thumb_unchecked_checked = 2131231133;

	public static final int mtrl_switch_thumb_unchecked_pressed = 2131231134;

	public static final int mtrl_switch_track = 2131231135;

	public static final int mtrl_switch_track_decoration = 2131231136;

	public static final int mtrl_tabs_default_indicator = 2131231137;

	/**
	 * This is a blank final assigned 2131231138. That value joins mtrl_tabs_default_indicator's
	 * 2131231137 with notification_action_background's 2131231139.
	 */
	public static final int navigation_empty_icon;

	/**
	 * The notification_ and notify_ fields run consecutively from 2131231139 to 2131231150.
	 */
	public static final int notification_action_background = 2131231139;

	public static final int notification_bg = 2131231140;

	public static final int notification_bg_low = 2131231141;

	public static final int notification_bg_low_normal = 2131231142;

	public static final int notification_bg_low_pressed = 2131231143;

	public static final int notification_bg_normal = 2131231144;

	public static final int notification_bg_normal_pressed = 2131231145;

	public static final int notification_icon_background = 2131231146;

	public static final int notification_template_icon_bg = 2131231147;

	public static final int notification_template_icon_low_bg = 2131231148;

	public static final int notification_tile_bg = 2131231149;

	public static final int notify_panel_notification_icon_bg = 2131231150;

	/**
	 * The value jumps from 2131231150 to 2131231193. The last three fields then run consecutively
	 * to 2131231195, the largest value in the class.
	 */
	public static final int test_level_drawable = 2131231193;

	public static final int tooltip_frame_dark = 2131231194;

	public static final int tooltip_frame_light = 2131231195;

	static {
		// These assignments run once, when the class is first initialized and before any field can
		// be read through it. Java requires each blank final to be assigned exactly once. Removing
		// a line here, or assigning a field twice, stops the class from compiling. No assignment
		// depends on another, so their order does not matter.
		design_password_eye = 2131231026;
		material_ic_calendar_black_24dp = 2131231086;
		material_ic_edit_black_24dp = 2131231088;
		mtrl_checkbox_button = 2131231102;
		mtrl_checkbox_button_checked_unchecked = 2131231103;
		mtrl_checkbox_button_icon = 2131231104;
		mtrl_dropdown_arrow = 2131231113;
		mtrl_ic_arrow_drop_down = 2131231114;
		mtrl_ic_cancel = 2131231116;
		// This last assignment, 2131231138, is also the largest value set in the static block.
		// Every value set here falls into a gap left by the literal fields, so the class keeps one
		// distinct value per name.
		navigation_empty_icon = 2131231138;
	}

}
