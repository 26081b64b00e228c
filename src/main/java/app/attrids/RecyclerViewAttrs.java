/*
 * Groups int constants named for RecyclerView attributes such as fast-scroll drawables, layout
 * manager, span count and stacking; nine of them reappear, in order, as entries 3 to 11 of
 * StyleableIds.RecyclerView.
 */
package app.attrids;

public abstract class RecyclerViewAttrs {
	public static final int fastScrollEnabled = 2130969089;
	public static final int fastScrollHorizontalThumbDrawable = 2130969090;
	public static final int fastScrollHorizontalTrackDrawable = 2130969091;
	public static final int fastScrollVerticalThumbDrawable = 2130969092;
	public static final int fastScrollVerticalTrackDrawable = 2130969093;
	public static final int layoutManager = 2130969279;
	/**
	 * Unlike the other constants here, this value does not occur in the StyleableIds.RecyclerView
	 * array.
	 */
	public static final int recyclerViewStyle = 2130969606;
	public static final int reverseLayout = 2130969612;
	public static final int spanCount = 2130969674;
	public static final int stackFromEnd = 2130969685;
}
