/*
 * Checks and requests the permission to draw over other apps. Before Android 6 that permission is
 * granted at install, so canDrawOverlays returns true. Otherwise it asks Settings, and if that
 * method is missing it falls back to a reflective app-ops check.
 */
package app.playlock;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import com.garlatix.playlock.R;

import java.lang.reflect.Method;

public abstract class OverlayPermissions {

    public static boolean canDrawOverlays(Context context) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            return true;
        }

        try {
            return Settings.canDrawOverlays(context);
        } catch (NoSuchMethodError e){
            return canDrawOverlaysLegacy(context);
        }
    }

    /**
     * Any failure in the reflective lookup or call returns false. Binder.getCallingUid returns
     * this process's own UID when no IPC call is being handled.
     */
    public static boolean canDrawOverlaysLegacy(Context ctx) {
        try {
            AppOpsManager manager = (AppOpsManager)ctx.getSystemService(Context.APP_OPS_SERVICE);
            Method checkOpMethod = AppOpsManager.class.getMethod("checkOp", new Class[] {int.class, int.class, String.class});
            // 24 is AppOpsManager.OP_SYSTEM_ALERT_WINDOW
            int mode = ((Integer)checkOpMethod.invoke(manager, new Object[] {Integer.valueOf(24),Binder.getCallingUid(), ctx.getApplicationContext().getPackageName()})).intValue();
            return (mode == AppOpsManager.MODE_ALLOWED);
        }catch (Exception e) {
            return false;
        }
    }

    /**
     * Needs Android 6 or later. Opens the system overlay-settings page for this package and shows
     * a toast. Nothing is returned, so callers must check again when the user comes back.
     */
    public static void requestOverlayPermission(Activity context) {
        if (!Settings.canDrawOverlays(context)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + context.getPackageName()));

            context.startActivity(intent);
            Toast.makeText(context, R.string.request_overlay_toast, Toast.LENGTH_LONG).show();
        }
    }
}
