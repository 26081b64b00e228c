/*
 * Makes every TextView in a bound switch preference row wrap across lines by walking the row's
 * view tree after the standard binding.
 */
package com.garlatix.playlock.common;

import android.content.Context;
import android.preference.SwitchPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A SwitchPreference whose text views may span several lines
 * instead of being cut off to a single line.
 */
public class BrinkCheckBoxPreference extends SwitchPreference {
    public BrinkCheckBoxPreference(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Recurses depth-first through ViewGroups. Any TextView subclass, including the switch widget
     * itself, loses its single-line limit and its ellipsis.
     */
    protected void wrapTextViews(final View view) {
        if (view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup)view;
            for (int index = 0; index < group.getChildCount(); index++) {
                wrapTextViews(group.getChildAt(index));
            }
        } else if (view instanceof TextView) {
            final TextView textView = (TextView)view;
            textView.setSingleLine(false);
            textView.setEllipsize(null);
        }
    }

    @Override
    protected void onBindView(final View view) {
        // Runs after super.onBindView so the change applies to the views as they were bound.
        super.onBindView(view);
        wrapTextViews(view);
    }
}
