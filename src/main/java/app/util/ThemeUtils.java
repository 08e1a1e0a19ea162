/*
 * Theme helpers. isDarkTheme always returns false, so isLightTheme is always true and invertColor
 * returns its input unchanged.
 */
package app.util;

import android.app.Activity;
import android.util.Log;

public abstract class ThemeUtils {
    public static boolean isDarkTheme(Activity activity)
    {
        return false;
    }

    public static boolean isLightTheme(Activity activity)
    {
        return !isDarkTheme(activity);
    }

    public static int invertColor(Activity activity, int color)
    {
        if (isLightTheme(activity)) return color;
        // Inverts each RGB channel and keeps alpha. For example, 0xFF336699 becomes 0xFFCC9966.
        int invColorRGB = 0xFFFFFF - (color & 0xFFFFFF) ;
        int alpha = color & 0xFF000000;
        int invColorARGB = invColorRGB | alpha;
        Log.d("gsensor","light color : "+String.format("%08X",color) );
        Log.d("gsensor","dark color : "+String.format("%08X",invColorARGB) );
        return invColorARGB;
    }
}
