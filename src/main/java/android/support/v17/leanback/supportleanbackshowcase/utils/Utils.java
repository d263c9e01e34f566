package android.support.v17.leanback.supportleanbackshowcase.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Small helpers shared by the showcase screens.
 */
public class Utils {

    /**
     * True when the app holds the given permission.
     */
    public static boolean hasPermission(final Context context, final String permission) {
        return PackageManager.PERMISSION_GRANTED == context.getPackageManager().checkPermission(
                permission, context.getPackageName());
    }
}
