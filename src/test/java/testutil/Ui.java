/*
 * Gives the screen tests one set of moves over Robolectric's shadows. The helpers run the paused
 * main looper, wait on background work, read and press the newest dialog, and feed fake
 * accelerometer readings. addHostParts prepares the device side once per test before any activity
 * starts, and sendAcceleration depends on the accelerometer it adds. All helpers are static and
 * act on global Robolectric state, so they see the latest dialog and looper of whichever test is
 * running.
 */
package testutil;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.function.BooleanSupplier;

import standin.FolderDocumentsProvider;

/** Helpers the screen tests share: the looper, dialogs and the shadow accelerometer. */
public final class Ui {
    private Ui() {
    }

    /**
     * Runs every task that is due now on the paused main looper, including tasks those tasks post,
     * without moving the clock.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, for work on background threads. */
    public static void waitFor(BooleanSupplier condition) {
        // Runs at most 500 rounds of 10 ms, about five seconds. Each round idles the looper, so
        // results posted back to the main thread can make the condition true.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            idle();
        }
        // Checks once more after the loop, because the last round's idle may have met the
        // condition.
        if (!condition.getAsBoolean()) throw new AssertionError("condition not reached");
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    public static AlertDialog alert() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The message of the latest AlertHelper or MessageDialog dialog. */
    public static String alertText() {
        AlertDialog d = alert();
        TextView msg = d.findViewById(android.R.id.message);
        // An AlertDialog given a plain message shows it in android.R.id.message. An empty message
        // there falls through to the custom layout's tv_msg.
        if (msg != null && msg.getText().length() > 0) return msg.getText().toString();
        msg = d.findViewById(com.norritec.gsensor_debug.R.id.tv_msg);
        // Returns an empty string rather than null when neither view exists, so assertEquals
        // reports a mismatch instead of throwing.
        return msg == null ? "" : msg.getText().toString();
    }

    public static void press(int whichButton) {
        alert().getButton(whichButton).performClick();
        // Idles after the click so that work the button posts, such as dismissing the dialog or
        // starting an activity, has run before the test checks it.
        idle();
    }

    public static ShadowSensorManager sensors(Context context) {
        return shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
    }

    public static void sendAcceleration(Context context, float x, float y, float z) {
        SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Uses the accelerometer that addHostParts registered, with the values taken as x, y and z
        // in that order.
        SensorEvent e = SensorEventBuilder.newBuilder(accelerometer, new float[]{x, y, z}).build();
        // Delivers the event directly to every listener registered with the shadow sensor manager.
        sensors(context).sendSensorEventToListeners(e);
    }

    /** The host parts that the app finds on a device: an accelerometer, mounted storage and document storage. */
    public static void addHostParts(Context context) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The maximum range is 2 g, about 19.6 m/s², based on SensorManager.STANDARD_GRAVITY.
        shadowOf(accelerometer).setMaximumRange(2 * SensorManager.STANDARD_GRAVITY);
        sensors(context).addSensor(accelerometer);
        ProviderInfo info = new ProviderInfo();
        info.authority = FolderDocumentsProvider.AUTHORITY;
        info.grantUriPermissions = true;
        info.exported = true;
        info.readPermission = android.Manifest.permission.MANAGE_DOCUMENTS;
        info.writePermission = android.Manifest.permission.MANAGE_DOCUMENTS;
        // Creating the provider with this info registers it under its authority, so the app's
        // content resolver finds it. Both read and write access require MANAGE_DOCUMENTS.
        Robolectric.buildContentProvider(FolderDocumentsProvider.class).create(info);
    }

}
