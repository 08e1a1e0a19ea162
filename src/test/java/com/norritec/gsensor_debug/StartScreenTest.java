package com.norritec.gsensor_debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;

import com.android.billingclient.api.BillingClient;
import com.norritec.Activity_database.Activity_database;
import com.norritec.about.Activity_about;
import com.norritec.myapp.Myapp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Locale;

import app.db.DbVersion;
import purchase.PurchaseCache;
import testutil.Ui;

@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {
    Myapp app;
    /**
     * The default locale from before the test, kept so that tearDown can restore it after a test
     * that switches the language.
     */
    Locale locale;

    @Before
    public void setUp() {
        app = (Myapp) RuntimeEnvironment.getApplication();
        locale = Locale.getDefault();
        // Runs before any activity starts, so the start screen finds an accelerometer, mounted
        // storage and the document provider.
        Ui.addHostParts(app);
    }

    @After
    public void tearDown() {
        BillingClient.clearOwnedPurchases();
        PurchaseCache.load().clear();
        Locale.setDefault(locale);
    }

    /**
     * Launches the start screen as the launcher does and returns it once start-up work has
     * settled. A second call in one test starts a fresh activity against the same application and
     * database.
     */
    MainActivity launch() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Fails if the manifest's launcher entry stops pointing at MainActivity, so the tests
        // always go through the real entry point.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        // setup() drives the activity through create, start and resume on the main looper.
        MainActivity a = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // the upgrade runs in the background; billing answers, then the screen updates 500 ms later
        Ui.waitFor(() -> DbVersion.getDbVersion(app, "sensor.db") == DbVersion.VERSION_2);
        // Runs the billing client's callbacks, which it posts to the main looper rather than
        // calling directly. Idling also runs the tasks that those callbacks post in turn.
        Ui.idle();
        // 600 ms clears the 500 ms delayed screen update with a margin. Advancing the looper clock
        // runs the delayed tasks without any real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return a;
    }

    @Test
    public void startUpgradesTheDatabaseAndShowsTheEdition() {
        MainActivity a = launch();
        // Without a purchase, the title is the app name plus a trailing space.
        assertEquals(app.getString(R.string.app_name) + " ", a.getTitle().toString());
        assertTrue(app.isFree());
        assertFalse(a.progressDialog.isShowing());

        // Registering before the second launch makes the purchase query report this product as
        // owned.
        BillingClient.registerOwnedPurchase("sku_gsensor_lite_to_pro");
        // The database is already at version 2 here, so the wait in launch() ends at once and only
        // the billing answers differ.
        MainActivity owner = launch();
        assertEquals(app.getString(R.string.app_name) + " Pro", owner.getTitle().toString());
        assertFalse(app.isFree());
        assertEquals("Pro", app.getEditionName());
        // Owning this product gives the Pro edition while isProUnlocked stays false, so the two
        // checks are not interchangeable.
        assertFalse(app.isProUnlocked());
    }

    @Test
    public void savedLanguageIsAppliedAtStart() {
        // commit writes synchronously, so the value is stored before onCreate reads it. Mode 0 is
        // MODE_PRIVATE.
        app.getSharedPreferences("pref", 0).edit().putInt("PREF_LOCALE2", 2).commit();
        // Rerunning the application's onCreate repeats the start-up path that reads the saved
        // language. As the assertion shows, value 2 selects Locale.GERMANY.
        app.onCreate();
        assertEquals(Locale.GERMANY, app.getResources().getConfiguration().getLocales().get(0));
    }

    @Test
    public void startOpensTheLoggingScreenWhenNotificationsAreAllowed() {
        // With the permission granted up front, the start button goes straight on without showing
        // the reason dialog.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        MainActivity a = launch();
        a.findViewById(R.id.btn_start).performClick();
        // The logging screen is started for a result, so its intent is read from the for-result
        // queue and not from getNextStartedActivity.
        assertEquals(MainActivity_level2.class.getName(), shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void startExplainsThenAsksAndGoesOnWhenRefused() {
        // The permission is not granted in this test, so the start button first shows the reason
        // text.
        MainActivity a = launch();
        a.findViewById(R.id.btn_start).performClick();
        assertEquals(app.getString(R.string.reason_notification_permssion), Ui.alertText());
        Ui.press(AlertDialog.BUTTON_POSITIVE);
        // The shadow records the request. Its request code and permission list are fed back below,
        // as the system would feed them.
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions[0]);

        // A denial while the rationale flag is at its default of false picks the first of the two
        // messages.
        a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.PERMISSION_NOTI_FIRST_SETTING), Ui.alertText());
        // getNextStartedActivityForResult removes what it returns, so this sees the start that
        // followed the denial. The logging screen opens even when the permission is refused.
        assertEquals(MainActivity_level2.class.getName(), shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // Turning the rationale flag on makes the same denial pick the other message, so both
        // branches of the result handler are covered.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS, true);
        a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.PERMISSION_NOTI_FIRST), Ui.alertText());
        assertEquals(MainActivity_level2.class.getName(), shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void buttonsAndExitDialog() {
        MainActivity a = launch();
        // getNextStartedActivity removes the intent it returns, so the second check sees only the
        // about screen.
        a.findViewById(R.id.ibtn_db).performClick();
        assertEquals(Activity_database.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.ibtn_info).performClick();
        assertEquals(Activity_about.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // Only the key-down event is sent, and the exit dialog appears without a matching key-up.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        a.dispatchKeyEvent(back);
        assertEquals(app.getString(R.string.EXIT_PROGRAM), Ui.alertText());
        Ui.press(AlertDialog.BUTTON_NEUTRAL);
        assertEquals("market://search?q=com.norritec", shadowOf(a).getNextStartedActivity().getDataString());
        a.dispatchKeyEvent(back);
        // The negative button keeps the activity running, so the same activity can show the dialog
        // a third time.
        Ui.press(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(a.isFinishing());

        // Changing the setting before the exit lets the check below confirm that the exit writes
        // the Z preference from settingData.
        app.settingData.zEnabled = false;
        a.dispatchKeyEvent(back);
        Ui.press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(a.isFinishing());
        // The read uses a default of true, so a missing key would fail the check; false must
        // actually have been written.
        assertFalse(app.getSharedPreferences("pref", 0).getBoolean("Z", true));
    }
}
