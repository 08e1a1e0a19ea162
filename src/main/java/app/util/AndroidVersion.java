/*
 * Reports whether the device runs API level 23 (Marshmallow) or higher, where permissions are
 * granted at run time.
 */
package app.util;

import android.os.Build;

public abstract class AndroidVersion {
    public static boolean supportsRuntimePermissions()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
