package app.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.p0_2;

/**
 * Static lookups of colour state lists and drawables by resource id, given a Context.
 */
public abstract class ResourceHelper {

    public static ColorStateList getColorStateList(Context context, int id) {
        return androidx.core.content.a_2.c(context, id);
    }

    public static Drawable getDrawable(Context context, int id) {
        return p0_2.h().j(context, id);
    }

}
