/*
 * Estimates the physical screen size of an activity's display.
 */
package app.util;

import android.app.Activity;
import android.util.DisplayMetrics;

public abstract class VersionUtil {
    /**
     * The diagonal of the screen in inches, from its display metrics.
     */
    public static double getScreenSizeInch(Activity activity) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // Pixels divided by dots per inch give inches per side. For example, 1080 by 2340 px at
        // 420 dpi gives 2.57 and 5.57 in, a diagonal of about 6.14 in.
        double w = dm.widthPixels / (double) dm.xdpi;
        double h = dm.heightPixels / (double) dm.ydpi;
        return Math.sqrt(w * w + h * h);
    }
}
