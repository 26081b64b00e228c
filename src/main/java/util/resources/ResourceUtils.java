/*
 * Static shortcuts that read a color through ContextCompat and a dimension, in pixels, from a
 * context's resources.
 */
package util.resources;

import android.content.Context;

import androidx.core.content.ContextCompat;

public abstract class ResourceUtils {

    public static int getColor(Context context, int color) {
        return ContextCompat.getColor(context, color);
    }

    /**
     * Returns a float in pixels, scaled by the device's display metrics.
     */
    public static float getDimension(Context context, int id) {
        return context.getResources().getDimension(id);
    }
}
