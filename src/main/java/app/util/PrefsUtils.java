package app.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * All keys live in the preferences file "pref".
 */
public abstract class PrefsUtils {

    /**
     * check rate APP status
     */
    public static boolean isRateApp(Context con) {
//Restore preferences
        SharedPreferences settings = con.getSharedPreferences("pref", Context.MODE_PRIVATE);
        return settings.getBoolean("RateApp", false);
    }


    /**
     * Get launch count
     */
    public static int getLaunchCount(Context con) {
//Restore preferences
        SharedPreferences settings = con.getSharedPreferences("pref", Context.MODE_PRIVATE);
        // Returns 1 when nothing is stored, so the first launch reads as 1.
        int iLaunch = settings.getInt("LaunchCount", 1);    //default = 1
        return iLaunch;
    }

    /**
     * set rate APP status
     */
    public static void setRateApp(Context con, boolean b) {
        SharedPreferences settings = con.getSharedPreferences("pref", Context.MODE_PRIVATE);

        //Save preferences
        SharedPreferences.Editor editor = settings.edit();
        // commit() writes to disk synchronously on the calling thread and reports success as a
        // boolean.
        editor.putBoolean("RateApp", b);

        // Commit the edits!
        editor.commit();
    }

    /**
     * set launch count
     */
    public static void setLaunchCount(Context con, int i) {
        SharedPreferences settings = con.getSharedPreferences("pref", Context.MODE_PRIVATE);

        //Save preferences
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("LaunchCount", i);

        // Commit the edits!
        editor.commit();
    }

}
