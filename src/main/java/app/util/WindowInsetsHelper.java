/*
 * Sets up edge-to-edge layout for an activity that has an R.id.main view. System-bar and cutout
 * insets become padding on that view, and the status-bar height becomes top padding on
 * R.id.appbar. The bar colors and icon appearance are also set.
 */
package app.util;

import android.app.Activity;
import android.os.Build;
import android.view.Window;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.norritec.gsensor_debug.R;

public abstract class WindowInsetsHelper {
    public static void setupEdgeToEdge(Activity activity) {
        // Activities without this view are left untouched.
        if (activity.findViewById(R.id.main) != null) {
            ViewCompat.setOnApplyWindowInsetsListener(activity.findViewById(R.id.main), (v, insets) -> {
                Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
                v.setPadding(systemBars.left, 0, systemBars.right, systemBars.bottom);
                Insets a_bar = insets.getInsets(WindowInsetsCompat.Type.statusBars());
                activity.findViewById(R.id.appbar).setPadding(0, a_bar.top, 0, 0);
                return WindowInsetsCompat.CONSUMED;
            });

            // below is for adjust status bar icon
            Window w = activity.getWindow();
            w.setStatusBarColor(activity.getResources().getColor(android.R.color.transparent));
            w.setNavigationBarColor(activity.getResources().getColor(android.R.color.transparent));

            new WindowInsetsControllerCompat(activity.getWindow(), activity.getWindow().getDecorView()).setAppearanceLightStatusBars(!ThemeUtils.isDarkTheme(activity));


            final int SDK_INT = Build.VERSION.SDK_INT;
            if (SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                w.setStatusBarColor(activity.getResources().getColor(R.color.colorPrimaryDark));
            }
            if (SDK_INT >= Build.VERSION_CODES.M) {
                // Clears every system UI visibility flag on API 23 and above.
                w.getDecorView().setSystemUiVisibility(0);
            }
            // Passing false asks for light navigation bar icons.
            new WindowInsetsControllerCompat(activity.getWindow(), activity.getWindow().getDecorView()).setAppearanceLightNavigationBars(false);
            if (SDK_INT >= Build.VERSION_CODES.Q) {
                // From API 29, turning off contrast enforcement keeps the transparent navigation
                // bar free of a system scrim.
                w.setNavigationBarContrastEnforced(false);
            }


        }
    }

}
