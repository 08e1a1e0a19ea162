/*
 * Opens the app's store listing or a search for related apps, shares a store link and starts the
 * about screen. Store requests first try the market: scheme and fall back to the web store address
 * when no app handles that scheme.
 */
package appinfo;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.norritec.about.Activity_about;
import com.norritec.gsensor_debug.R;

/**
 * The app's store page, the maker's other apps, sharing the app, and the about screen.
 */
public abstract class AppInfoHelper {
    /**
     * query is the part after the scheme, such as details?id=... or search?q=..., so one string
     * serves both the app form and the web form.
     */
    static void openStore(Context context, String query) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + query)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/" + query)));
        }
    }

    static String storeLink(Context context) {
        return "https://play.google.com/store/apps/details?id=" + context.getPackageName();
    }

    public static void rateUs(Context context) {
        openStore(context, "details?id=" + context.getPackageName());
    }

    /** A store search for the apps whose package starts as this one's does. */
    public static void moreApps(Context context) {
        String pkg = context.getPackageName();
        // The package name up to its last dot is the search term, so a.b.c searches for a.b.
        openStore(context, "search?q=" + pkg.substring(0, pkg.lastIndexOf('.')));
    }

    public static void tellFriend(Context context) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        share.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.app_name) + "\n" + storeLink(context));
        // The chooser lets the user pick the app to share with. Both subject and text carry the
        // app name, and the text adds the store link on a new line.
        context.startActivity(Intent.createChooser(share, context.getString(R.string.tell_a_friend)));
    }

    public static void showAbout(Context context) {
        context.startActivity(new Intent(context, Activity_about.class));
    }
}
