/*
 * A preference that shows a seek bar for an integer between minValue and maxValue, snapped to
 * multiples of stepSize, with the value and an optional unit beside it. Limits come from XML
 * styled attributes, or default to 0 to 100 in steps of 5 with 50 as the current value. The bar's
 * progress is offset from the value by minValue. A drag proposes a new value through
 * callChangeListener, and a rejected value puts the bar back. persistInt clamps the value into
 * range before storing it.
 */
package com.garlatix.playlock.common;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garlatix.playlock.R;

import app.applist.Styleables;

public class BrinkSeekBarPreference extends Preference implements
        SeekBar.OnSeekBarChangeListener {

    private SeekBar seekBar;
    private TextView valueText;

    private String measurementUnit;
    /**
     * Stored in value units; the bar's progress is this minus minValue.
     */
    private int currentValue;
    private int maxValue;
    private int minValue;
    private int stepSize;
    private TextView unitText;
    private LinearLayout valueHolder;

    public BrinkSeekBarPreference(final Context context) {
        super(context);
        initLayout(null);
    }

    public BrinkSeekBarPreference(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initLayout(attrs);
    }

    public BrinkSeekBarPreference(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout(attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BrinkSeekBarPreference(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initLayout(attrs);
    }

    /**
     * Called by every constructor, so the layout and limits are set before any binding.
     */
    private void initLayout(final AttributeSet attrs) {
        // Set custom preference layout
        setLayoutResource(R.layout.seekbar_view_layout);
        // Read attributes from XML
        readAttributes(attrs);
    }

    /**
     * The one-argument constructor passes null and gets the fixed defaults, with measurementUnit
     * left null. Each XML attribute that is missing falls back on its own default, and the current
     * value comes from android:defaultValue, or 50 if that is absent.
     */
    private void readAttributes(final AttributeSet attrs) {
        if (attrs == null) {
            currentValue = 50;
            minValue = 0;
            maxValue = 100;
            stepSize = 5;
        } else {
            // Read values from xml file
            final TypedArray typedArray = getContext().obtainStyledAttributes(attrs, Styleables.SeekBarPreference);
            try {
                // Min value
                minValue = typedArray.getInt(Styleables.SeekBarPreference_msbp_minValue, 0);
                // Max value
                maxValue = typedArray.getInt(Styleables.SeekBarPreference_msbp_maxValue, 100);
                // Step size
                stepSize = typedArray.getInt(Styleables.SeekBarPreference_msbp_interval, 5);
                // Measurement unit
                measurementUnit = typedArray.getString(Styleables.SeekBarPreference_msbp_measurementUnit);
                // Current value
                currentValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android",
                        "defaultValue", 50);
            } finally {
                // Recycled in finally so the TypedArray is released even if a read throws.
                typedArray.recycle();
            }
        }
    }

    /**
     * Only stores the value; the bar and the text update at the next bind or progress change.
     */
    public void setCurrentValue(final int value) {
        currentValue = value;
    }

    /**
     * The bar's range starts at 0. For example, min 10, max 60 and current 35 give a bar max of 50
     * and progress 25. Nothing happens to the bar before the first bind.
     */
    public void setMaxValue(final int value) {
        maxValue = value;
        if (seekBar != null) {
            seekBar.setMax(maxValue - minValue);
            seekBar.setProgress(currentValue - minValue);
        }
    }

    /**
     * Rebinds the views on each bind and reapplies range, progress, listener, unit and value text
     * from the stored fields.
     */
    @Override
    protected void onBindView(final View view) {
        super.onBindView(view);

        // Get views
        seekBar = view.findViewById(R.id.seekbar);
        unitText = view.findViewById(R.id.measurement_unit);
        valueText = view.findViewById(R.id.seekbar_value);

        // Set max value
        setMaxValue(maxValue);
        // Set listener
        seekBar.setOnSeekBarChangeListener(this);
        // Set unit of measurement text
        unitText.setText(measurementUnit);
        // Restore existing state
        setCurrentValue(currentValue);
        valueText.setText(String.valueOf(currentValue));

        valueHolder = view.findViewById(R.id.value_holder);
        // A disabled row disables the bar and the value text and drops any click handler on the
        // value holder.
        if (!view.isEnabled()) {
            seekBar.setEnabled(false);
            valueText.setEnabled(false);
            valueHolder.setOnClickListener(null);
        }
    }

    @Override
    public void onStartTrackingTouch(final SeekBar seek) {
        // Do nothing
    }

    @Override
    public void onProgressChanged(final SeekBar seek, final int progress,
                                  final boolean fromTouch) {
        // Progress is shifted back into value units. Rounding snaps to multiples of stepSize, not
        // to steps from minValue. For example, min 10, step 5 and progress 23 give 33, then
        // round(6.6) = 7, so the value is 35.
        int newValue = progress + minValue;

        // If the new value is higher than the max value
        if (newValue > maxValue) {
            newValue = maxValue;
        } else if (newValue < minValue) {
            // If new progress is lower than the min value
            newValue = minValue;
        } else if (stepSize != 1 && !(newValue % stepSize == 0)) {
            // Calculate rounded value
            final int roundedValue = Math.round((float) newValue / stepSize);
            // Use rounded value
            newValue = stepSize * roundedValue;
        }

        // On rejection currentValue stays unchanged and the bar moves back to the stored value.
        if (!callChangeListener(newValue)) {
            seek.setProgress(currentValue - minValue);
            return;
        }
        // Change current value
        currentValue = newValue;
        // Update the TextView
        valueText.setText(String.valueOf(newValue));
    }

    @Override
    public void onStopTrackingTouch(final SeekBar seek) {
        // Notifies the hierarchy once the drag ends.
        notifyChanged();
        setCurrentValue(currentValue);
    }

    @Override
    protected boolean persistInt(int value) {
        // For example, with range 0 to 100, a value of 120 is stored and persisted as 100; the
        // result is whatever super.persistInt reports.
        if (value < minValue) {
            value = minValue;
        }
        if (value > maxValue) {
            value = maxValue;
        }

        currentValue = value;

        return super.persistInt(value);
    }
}
