/*
 * Holds int IDs for views and view tags as compile-time constants, with no behavior.
 */
package app.ids;

/**
 * Every field is a static final int with a constant initializer, so Java inlines the values into
 * the classes that read them. A changed value takes effect there only when those classes are
 * recompiled too. Values rise strictly from the first field to the last and all differ, so they
 * can be used together as case labels in one switch.
 */
public abstract class ViewIds {
    /**
     * The accessibility fields take consecutive values from 2131361815 through 2131361847, one per
     * field, in the order listed.
     */
    public static final int accessibility_action_clickable_span = 2131361815;
    public static final int accessibility_custom_action_0 = 2131361816;
    /**
     * Custom action values follow the text sort of their names, not their numbers. _1 is
     * 2131361817, _10 to _19 come next, and _2 is 2131361828. So accessibility_custom_action_0
     * plus n does not give action n: n = 2 gives 2131361818, which is _10. Look each one up by
     * name.
     */
    public static final int accessibility_custom_action_1 = 2131361817;
    public static final int accessibility_custom_action_10 = 2131361818;
    public static final int accessibility_custom_action_11 = 2131361819;
    public static final int accessibility_custom_action_12 = 2131361820;
    public static final int accessibility_custom_action_13 = 2131361821;
    public static final int accessibility_custom_action_14 = 2131361822;
    public static final int accessibility_custom_action_15 = 2131361823;
    public static final int accessibility_custom_action_16 = 2131361824;
    public static final int accessibility_custom_action_17 = 2131361825;
    public static final int accessibility_custom_action_18 = 2131361826;
    public static final int accessibility_custom_action_19 = 2131361827;
    public static final int accessibility_custom_action_2 = 2131361828;
    public static final int accessibility_custom_action_20 = 2131361829;
    public static final int accessibility_custom_action_21 = 2131361830;
    public static final int accessibility_custom_action_22 = 2131361831;
    public static final int accessibility_custom_action_23 = 2131361832;
    public static final int accessibility_custom_action_24 = 2131361833;
    public static final int accessibility_custom_action_25 = 2131361834;
    public static final int accessibility_custom_action_26 = 2131361835;
    public static final int accessibility_custom_action_27 = 2131361836;
    public static final int accessibility_custom_action_28 = 2131361837;
    public static final int accessibility_custom_action_29 = 2131361838;
    public static final int accessibility_custom_action_3 = 2131361839;
    public static final int accessibility_custom_action_30 = 2131361840;
    public static final int accessibility_custom_action_31 = 2131361841;
    public static final int accessibility_custom_action_4 = 2131361842;
    public static final int accessibility_custom_action_5 = 2131361843;
    public static final int accessibility_custom_action_6 = 2131361844;
    public static final int accessibility_custom_action_7 = 2131361845;
    public static final int accessibility_custom_action_8 = 2131361846;
    public static final int accessibility_custom_action_9 = 2131361847;
    /**
     * From here on the values have gaps, e.g. action_container is 2131361859 and action_divider is
     * 2131361861, so no value can be derived from its neighbour.
     */
    public static final int action_container = 2131361859;
    public static final int action_divider = 2131361861;
    public static final int action_image = 2131361862;
    public static final int action_text = 2131361870;
    public static final int actions = 2131361871;
    public static final int async = 2131361974;
    public static final int blocking = 2131361992;
    public static final int chronometer = 2131362061;
    public static final int dialog_button = 2131362101;
    public static final int forever = 2131362164;
    public static final int fragment_container_view_tag = 2131362165;
    public static final int icon = 2131362185;
    public static final int icon_group = 2131362187;
    public static final int info = 2131362216;
    public static final int italic = 2131362224;
    public static final int line1 = 2131362238;
    public static final int line3 = 2131362239;
    public static final int normal = 2131362351;
    public static final int notification_background = 2131362353;
    public static final int notification_main_column = 2131362354;
    public static final int notification_main_column_container = 2131362355;
    public static final int right_icon = 2131362405;
    public static final int right_side = 2131362406;
    public static final int special_effects_controller_view_tag = 2131362489;
    public static final int tag_accessibility_actions = 2131362517;
    public static final int tag_accessibility_clickable_spans = 2131362518;
    public static final int tag_accessibility_heading = 2131362519;
    public static final int tag_accessibility_pane_title = 2131362520;
    public static final int tag_screen_reader_focusable = 2131362524;
    public static final int tag_transition_group = 2131362526;
    public static final int tag_unhandled_key_event_manager = 2131362527;
    public static final int tag_unhandled_key_listeners = 2131362528;
    public static final int text = 2131362530;
    public static final int text2 = 2131362531;
    public static final int time = 2131362551;
    public static final int title = 2131362552;
    public static final int view_tree_lifecycle_owner = 2131362598;
    public static final int view_tree_saved_state_registry_owner = 2131362600;
    public static final int view_tree_view_model_store_owner = 2131362601;
    public static final int visible_removing_fragment_view_tag = 2131362603;
}
