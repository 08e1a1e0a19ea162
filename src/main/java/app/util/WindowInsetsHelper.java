package app.util;

import android.app.Activity;
import android.os.Build;
import android.view.Window;

import androidx.core.view.l1_2;
import androidx.core.view.z0_2;
import androidx.core.view.z1_2;

import com.norritec.gsensor_debug.R;

public abstract class WindowInsetsHelper {
    public static void setupEdgeToEdge(Activity activity) {
        // Does nothing without R.id.main. R.id.appbar must also exist, or setPadding throws. Left,
        // right and bottom insets pad main, and the top of the second set pads the appbar.
        if (activity.findViewById(R.id.main) != null) {
            z0_2.F0(activity.findViewById(R.id.main), (v, insets) -> {
                androidx.core.graphics.e_2 systemBars = insets.f(z1_2.m_2.f() | z1_2.m_2.a());
                v.setPadding(systemBars.a, 0, systemBars.c, systemBars.d);
                androidx.core.graphics.e_2 a_bar = insets.f(z1_2.m_2.e());
                activity.findViewById(R.id.appbar).setPadding(0, a_bar.b, 0, 0);
                return z1_2.b;
            });

            // below is for adjust status bar icon
            Window w = activity.getWindow();
            // The status bar colour set here is replaced below by colorPrimaryDark.
            w.setStatusBarColor(activity.getResources().getColor(android.R.color.transparent));
            w.setNavigationBarColor(activity.getResources().getColor(android.R.color.transparent));

            l1_2.a(activity.getWindow(), activity.getWindow().getDecorView()).c(!ThemeUtils.isDarkTheme(activity));


            final int SDK_INT = Build.VERSION.SDK_INT;
            if (SDK_INT >= 21) {
                w.setStatusBarColor(activity.getResources().getColor(R.color.colorPrimaryDark));
            }
            if (SDK_INT >= 23) {
                // Clears every system UI visibility flag on API 23 and above.
                w.getDecorView().setSystemUiVisibility(0);
            }
            l1_2.a(activity.getWindow(), activity.getWindow().getDecorView()).d(false);
            if (SDK_INT >= 29) {
                // From API 29, stops the system from adding a contrast scrim behind the navigation
                // bar.
                w.setNavigationBarContrastEnforced(false);
            }


        }
    }

}
