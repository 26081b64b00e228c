/*
 * Declares attribute arrays and index constants for three custom styleables: a button bar
 * container theme, a seek bar preference and a switch button. Each int[] lists R.attr ids, and
 * each int constant is the position of one attribute in its array. They are used to read values
 * from the TypedArray that obtainStyledAttributes returns for that array. Constants and array
 * order must match one to one, so inserting, removing or reordering an attr shifts later positions
 * and means renumbering the constants.
 */
package app.applist;

import com.garlatix.playlock.R;

/**
 * Holds only static constants; being abstract, the class is not instantiated directly.
 */
public abstract class Styleables {
	/**
	 * Indexes 0 and 1 pick metaButtonBarButtonStyle and metaButtonBarStyle, in the order the array
	 * lists them.
	 */
	public static final int                           ButtonBarContainerTheme_metaButtonBarButtonStyle                      = 0;
	public static final int                           ButtonBarContainerTheme_metaButtonBarStyle                            = 1;
	/**
	 * Pass this array to obtainStyledAttributes and read the values with the two constants above;
	 * the returned TypedArray has valid indexes 0 and 1 only.
	 */
	public static final int[]                         ButtonBarContainerTheme                                               = new int[]{ 
			R.attr.metaButtonBarButtonStyle,
			R.attr.metaButtonBarStyle};

	/**
	 * The nine SeekBarPreference indexes run from 0 to 8 in the same order as the attrs in the
	 * array below.
	 */
	public static final int                           SeekBarPreference_msbp_dialogEnabled                                  = 0;
	public static final int                           SeekBarPreference_msbp_interval                                        = 1;
	public static final int                           SeekBarPreference_msbp_maxValue                                        = 2;
	public static final int                           SeekBarPreference_msbp_measurementUnit                                = 3;
	public static final int                           SeekBarPreference_msbp_minValue                                        = 4;
	public static final int                           SeekBarPreference_msbp_view_defaultValue                               = 5;
	public static final int                           SeekBarPreference_msbp_view_enabled                                    = 6;
	public static final int                           SeekBarPreference_msbp_view_summary                                   = 7;
	public static final int                           SeekBarPreference_msbp_view_title                                      = 8;
	/**
	 * SeekBarPreference_msbp_maxValue is 2 because R.attr.msbp_maxValue is the third entry;
	 * reading index 2 from the TypedArray returns the value set for that attribute.
	 */
	public static final int[]                         SeekBarPreference                                                     = new int[]{ 
			R.attr.msbp_dialogEnabled,
			R.attr.msbp_interval,
			R.attr.msbp_maxValue,
			R.attr.msbp_measurementUnit,
			R.attr.msbp_minValue,
			R.attr.msbp_view_defaultValue,
			R.attr.msbp_view_enabled,
			R.attr.msbp_view_summary,
			R.attr.msbp_view_title};

	/**
	 * The twenty-three SwitchButton indexes run from 0 to 22, one for each attr listed in the
	 * array below.
	 */
	public static final int                           SwitchButton_kswAnimationDuration                                     = 0;
	public static final int                           SwitchButton_kswBackColor                                             = 1;
	public static final int                           SwitchButton_kswBackDrawable                                          = 2;
	public static final int                           SwitchButton_kswBackMeasureRatio                                      = 3;
	public static final int                           SwitchButton_kswBackRadius                                            = 4;
	public static final int                           SwitchButton_kswFadeBack                                              = 5;
	public static final int                           SwitchButton_kswTextAdjust                                            = 6;
	public static final int                           SwitchButton_kswTextExtra                                             = 7;
	public static final int                           SwitchButton_kswTextOff                                               = 8;
	public static final int                           SwitchButton_kswTextOn                                                = 9;
	public static final int                           SwitchButton_kswTextThumbInset                                        = 10;
	public static final int                           SwitchButton_kswThumbColor                                            = 11;
	public static final int                           SwitchButton_kswThumbDrawable                                         = 12;
	public static final int                           SwitchButton_kswThumbHeight                                           = 13;
	public static final int                           SwitchButton_kswThumbMargin                                           = 14;
	public static final int                           SwitchButton_kswThumbMarginBottom                                     = 15;
	public static final int                           SwitchButton_kswThumbMarginLeft                                       = 16;
	public static final int                           SwitchButton_kswThumbMarginRight                                      = 17;
	public static final int                           SwitchButton_kswThumbMarginTop                                        = 18;
	public static final int                           SwitchButton_kswThumbRadius                                           = 19;
	public static final int                           SwitchButton_kswThumbRangeRatio                                       = 20;
	public static final int                           SwitchButton_kswThumbWidth                                            = 21;
	public static final int                           SwitchButton_kswTintColor                                             = 22;
	/**
	 * SwitchButton_kswTextOn is 9 because R.attr.kswTextOn is the tenth entry, and
	 * SwitchButton_kswTintColor is 22 as the last of the twenty-three. Adding an attr anywhere but
	 * the end would move these positions.
	 */
	public static final int[]                         SwitchButton                                                          = new int[]{ 
			R.attr.kswAnimationDuration,
			R.attr.kswBackColor,
			R.attr.kswBackDrawable,
			R.attr.kswBackMeasureRatio,
			R.attr.kswBackRadius,
			R.attr.kswFadeBack,
			R.attr.kswTextAdjust,
			R.attr.kswTextExtra,
			R.attr.kswTextOff,
			R.attr.kswTextOn,
			R.attr.kswTextThumbInset,
			R.attr.kswThumbColor,
			R.attr.kswThumbDrawable,
			R.attr.kswThumbHeight,
			R.attr.kswThumbMargin,
			R.attr.kswThumbMarginBottom,
			R.attr.kswThumbMarginLeft,
			R.attr.kswThumbMarginRight,
			R.attr.kswThumbMarginTop,
			R.attr.kswThumbRadius,
			R.attr.kswThumbRangeRatio,
			R.attr.kswThumbWidth,
			R.attr.kswTintColor};

}
