/*
 * Stand-in for the styled dialog library's push button (served by no registry here): a plain
 * Button, so layouts that declare it inflate and its click listener works.
 */
package com.crowdfire.cfalertdialog.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class CFPushButton extends Button {

    public CFPushButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
