/*
 * Groups int constants named for fast-scroll sizes and item touch helper drag and swipe limits;
 * the abstract class only carries constants.
 */
package app.attrids;

public abstract class DimenIds {
	public static final int fastscroll_default_thickness = 2131165406;
	public static final int fastscroll_margin = 2131165407;
	public static final int fastscroll_minimum_range = 2131165408;
	public static final int item_touch_helper_max_drag_scroll_per_frame = 2131165418;
	public static final int item_touch_helper_swipe_escape_max_velocity = 2131165419;
	public static final int item_touch_helper_swipe_escape_velocity = 2131165420;
}
