/*
 * Pairs an int array with index constants so each RecyclerView_ index picks one array entry; for
 * example RecyclerView_layoutManager is 8, and entry 8 equals RecyclerViewAttrs.layoutManager.
 */
package app.attrids;

public abstract class StyleableIds {
	/**
	 * Positions 0 to 2 are addressed by the three android_ index constants, and positions 3 to 11
	 * hold the RecyclerViewAttrs values.
	 */
	public static final int[] RecyclerView = new int[] {16842948, 16842987, 16842993, 2130969089, 2130969090, 2130969091, 2130969092, 2130969093, 2130969279,
			2130969612, 2130969674, 2130969685};
	/**
	 * Each index must match the array order, so reordering the array without these constants makes
	 * lookups read the wrong entry.
	 */
	public static final int RecyclerView_android_clipToPadding = 1;
	public static final int RecyclerView_android_descendantFocusability = 2;
	public static final int RecyclerView_android_orientation = 0;
	public static final int RecyclerView_fastScrollEnabled = 3;
	public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 4;
	public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 5;
	public static final int RecyclerView_fastScrollVerticalThumbDrawable = 6;
	public static final int RecyclerView_fastScrollVerticalTrackDrawable = 7;
	public static final int RecyclerView_layoutManager = 8;
	public static final int RecyclerView_reverseLayout = 9;
	public static final int RecyclerView_spanCount = 10;
	public static final int RecyclerView_stackFromEnd = 11;
}
