/*
 * Robolectric tests of MainActivity_level2, the logging screen: a device without an accelerometer,
 * starting and stopping a session, saving, discarding, resuming, the settings round trip, and the
 * rate prompt. startLogging presses the start button and waits for the sensor listener. stop
 * presses the same button and waits for logTask to end, after which the pause dialog with its
 * save, discard and resume buttons is on screen. Rows are counted straight in sensor.db, and
 * PlotGraph's private state is read by reflection.
 */
package com.norritec.gsensor_debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.norritec.chart.PlotGraph;
import com.norritec.data.FilterSetting;
import com.norritec.data.GSensorData;
import com.norritec.data.LogData;
import com.norritec.data.WorkoutData;
import com.norritec.setting.Activity_setting;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.ArrayList;

import app.db.DbUtils;
import app.db.LogDao;
import app.db.WorkoutDao;
import app.dialog.MessageDialog;
import testutil.Ui;

@RunWith(RobolectricTestRunner.class)
public class LoggingScreenTest {
    Application app;
    ActivityController<MainActivity_level2> controller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Ui.addHostParts(app);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Reads a private field by its exact name, so renaming the field in PlotGraph breaks the tests
     * that use this.
     */
    static Object field(PlotGraph plot, String name) throws Exception {
        Field f = PlotGraph.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(plot);
    }

    static long rows(Context c, String table, String where) {
        return DbUtils.countRows(c, "sensor.db", table, where);
    }

    /**
     * btnStart toggles between start and stop. The wait holds until the logging has registered a
     * sensor listener, so the accelerations the test sends next have a receiver.
     */
    MainActivity_level2 startLogging() {
        controller = Robolectric.buildActivity(MainActivity_level2.class).setup();
        MainActivity_level2 a = controller.get();
        a.findViewById(R.id.btnStart).performClick();
        Ui.waitFor(() -> !Ui.sensors(app).getListeners().isEmpty());
        return a;
    }

    void stop(MainActivity_level2 a) {
        a.findViewById(R.id.btnStart).performClick();
        // Stopping is complete only once the task has ended, and only then do the tests touch the
        // pause dialog.
        Ui.waitFor(() -> !a.logTask.isRunning());
    }

    void pauseDialogButton(int id) {
        Ui.dialog().findViewById(id).performClick();
        Ui.idle();
    }

    @Test
    public void withoutAccelerometerTheScreenCloses() {
        android.hardware.SensorManager sm = (android.hardware.SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Removing the default accelerometer and forcing registration to fail leaves the screen no
        // sensor to use, so it must show the NO_ACCELEROMETER alert and finish.
        Ui.sensors(app).removeSensor(sm.getDefaultSensor(android.hardware.Sensor.TYPE_ACCELEROMETER));
        // the shadow registers listeners for any sensor; a device without one refuses them
        Ui.sensors(app).setForceListenersToFail(true);
        Activity a = Robolectric.buildActivity(MainActivity_level2.class).setup().get();
        assertEquals(app.getString(R.string.NO_ACCELEROMETER), Ui.alertText());
        assertTrue(a.isFinishing());
    }

    @Test
    public void startShowsSamplesAndSaveKeepsTheSession() throws Exception {
        MainActivity_level2 a = startLogging();
        // While a session runs, its log row is marked LOGGING=1, and its start event is stored
        // under LOG_ID -1 until the session is saved.
        assertEquals(1, rows(app, "log", "LOGGING=1"));
        assertEquals(1, rows(app, "workout", "LOG_ID=-1 AND TYPE=0"));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        assertNotNull(nm.getNotificationChannel("CHANNEL1_ID"));
        // tapping the notification opens the logging screen
        Intent tap = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(MainActivity_level2.class.getName(), tap.getComponent().getClassName());

        // The last sample (0, 5, -2) sets the current readout, with magnitude √29. The extremes
        // are x min -3 and y max 5. The largest magnitude is also √29 ≈ 5.3852, above 3, 5 and √5.
        float[][] samples = {{1, 2, 2}, {-3, 0, 4}, {2, -1, 0}, {0, 5, -2}};
        for (float[] s : samples) Ui.sendAcceleration(app, s[0], s[1], s[2]);
        Ui.idle();
        assertEquals("x : 0.0000", text(a, R.id.textViewx));
        assertEquals("z : -2.0000", text(a, R.id.textViewz));
        assertEquals(String.format("|V| : %.4f", Math.sqrt(29)), text(a, R.id.textViewMag));
        assertEquals("-3.0000", text(a, R.id.textViewx_min));
        assertEquals("5.0000", text(a, R.id.textViewy_max));
        assertEquals("5.3852", text(a, R.id.textViewV_max));
        Ui.waitFor(() -> text(a, R.id.tv_count).equals("4"));
        // the plot holds the samples with their moving averages (MA of 4: x 1, -3, 2, 0 gives 0)
        ArrayList<GSensorData> plotted = (ArrayList<GSensorData>) field(a.plotGraph, "samples");
        assertEquals(4, plotted.size());
        assertEquals(0f, plotted.get(3).avgX, 1e-6);
        assertEquals(1.5f, plotted.get(3).avgY, 1e-6);
        assertTrue(text(a, R.id.tv_duration).matches("\\d+:\\d\\d:\\d\\d"));

        for (int i = 0; i < 100; i++) Ui.sendAcceleration(app, i, 0, 0);
        // Only 100 stored rows are awaited here; the count of 104 (4 + 100) is checked once the
        // log is saved.
        Ui.waitFor(() -> rows(app, "sensor", "LOG_ID=-1") == 100);

        stop(a);
        // Stopping removes the notification and adds a TYPE=1 event for the session.
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
        assertEquals(1, rows(app, "workout", "LOG_ID=-1 AND TYPE=1"));
        pauseDialogButton(R.id.btn_save);

        // With empty filter arguments this returns every log, and the saved session is the only
        // one.
        LogData log = LogDao.queryLogsFromDb(app, "sensor.db", "", "", "", "").get(0);
        assertEquals(0, log.logType);
        // The step count equals the 104 samples sent, and saving moves both the samples and the
        // two events from -1 to the new log's id.
        assertEquals(104, log.stepCount);
        assertEquals(104, rows(app, "sensor", "LOG_ID=" + log.rowId));
        assertEquals(2, rows(app, "workout", "LOG_ID=" + log.rowId));
        assertEquals(app.getString(R.string.save_completed), Ui.alertText());
        assertEquals("---", text(a, R.id.tv_duration));
    }

    @Test
    public void discardAsksFirstThenDeletesTheSession() {
        MainActivity_level2 a = startLogging();
        Ui.sendAcceleration(app, 1, 1, 1);
        stop(a);
        pauseDialogButton(R.id.btn_discard);
        // Discard first asks for confirmation, and the negative answer leaves the pause dialog on
        // screen.
        assertEquals(app.getString(R.string.ASK_DISCARD), Ui.alertText());
        Ui.press(AlertDialog.BUTTON_NEGATIVE);
        assertNotNull(Ui.dialog().findViewById(R.id.btn_discard));
        pauseDialogButton(R.id.btn_discard);
        Ui.press(AlertDialog.BUTTON_POSITIVE);

        // Confirming deletes the log, sensor and workout rows of the session, and the button
        // returns to START.
        assertEquals(0, rows(app, "log", "id>0"));
        assertEquals(0, rows(app, "sensor", "id>0"));
        assertEquals(0, rows(app, "workout", "id>0"));
        assertEquals(app.getString(R.string.START), text(a, R.id.btnStart));
    }

    @Test
    public void resumeKeepsTheFirstStartTime() throws Exception {
        MainActivity_level2 a = startLogging();
        // The TYPE=0 row holds the session's first start time.
        long firstStart = WorkoutDao.queryWorkout(app, "where TYPE=0", "", "", "").timeMillis;
        stop(a);
        // The pause makes a fresh start time differ from the first one, so the equality below
        // proves that resuming kept the first start time.
        Thread.sleep(20);
        pauseDialogButton(R.id.btn_resume);
        Ui.waitFor(() -> a.logTask.isRunning());
        assertEquals(firstStart, a.startTime);
        assertEquals(app.getString(R.string.STOP), text(a, R.id.btnStart));
        ArrayList<WorkoutData> events = WorkoutDao.queryWorkouts(app, "", "order by id", "", "");
        // The events run start, stop, start, so resuming stores a new start event while startTime
        // stays unchanged.
        assertEquals(3, events.size());
        assertEquals(WorkoutData.WorkoutType.TYPE_START, events.get(2).type);

        // Back is ignored while logging runs and finishes the screen once logging has stopped.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(a.isFinishing());
        stop(a);
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(a.isFinishing());
        // the one-second duration thread ends with the screen
        controller.pause().stop().destroy();
        // The join is bounded, so a thread that keeps running fails the assertion instead of
        // hanging the test.
        a.durationThread.join(2000);
        assertFalse(a.durationThread.isAlive());
    }

    @Test
    public void stopBeforeTheTaskStartsOffersThePauseDialog() {
        // the logging task stays queued, so STOP comes before its work has begun
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        MainActivity_level2 a = Robolectric.buildActivity(MainActivity_level2.class).setup().get();
        a.findViewById(R.id.btnStart).performClick();
        a.findViewById(R.id.btnStart).performClick();
        Ui.idle();
        assertNotNull(Ui.dialog().findViewById(R.id.btn_resume));
        assertEquals(app.getString(R.string.START), text(a, R.id.btnStart));
    }

    @Test
    public void settingsReturnTheFilterAndTheScreenFollowsIt() throws Exception {
        MainActivity_level2 a = startLogging();
        for (float x : new float[]{0, 0, 0, 8}) Ui.sendAcceleration(app, x, 0, 0);
        Ui.waitFor(() -> text(a, R.id.tv_count).equals("4"));
        a.findViewById(R.id.ibtn_filtersetting).performClick();
        // The filter button must start Activity_setting for a result; the test then plays that
        // screen itself.
        ShadowActivity.IntentForResult sent = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Activity_setting.class.getName(), sent.intent.getComponent().getClassName());

        // Android parcels the intent, so the settings screen works on its own copy of the filter
        Parcel parcel = Parcel.obtain();
        sent.intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        Activity_setting s = Robolectric.buildActivity(Activity_setting.class, copy).setup().get();
        assertTrue(((android.widget.CheckBox) s.findViewById(R.id.cb_filter)).isChecked());
        Spinner type = s.findViewById(R.id.spinner_filterType);
        Spinner size = s.findViewById(R.id.spinner_filterSize);
        assertEquals(0, type.getSelectedItemPosition());
        // The settings screen opens on the current filter: enabled, type 0, size 4.
        assertEquals("4", size.getSelectedItem());
        s.findViewById(R.id.cb_filter).performClick();
        // The checkbox shows or hides the averaging options.
        assertEquals(View.GONE, s.findViewById(R.id.ll_avg).getVisibility());
        s.findViewById(R.id.cb_filter).performClick();
        assertEquals(View.VISIBLE, s.findViewById(R.id.ll_avg).getVisibility());
        type.setSelection(1);
        // Type 1 and size position 6 come back as a filter of type 1 with period 8, which the
        // assertions after receiveResult check.
        size.setSelection(6);
        s.findViewById(R.id.cb_AVGX).performClick();
        // Back on the settings screen returns RESULT_OK with the chosen filter in the result
        // intent.
        s.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(s.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
        Intent result = shadowOf(s).getResultIntent();

        // The result goes to the logging screen as if Android had delivered it.
        shadowOf(a).receiveResult(sent.intent, Activity.RESULT_OK, result);
        FilterSetting f = a.filter;
        assertEquals(1, f.type);
        assertEquals(8, f.period);
        assertEquals("EMAx- ", text(a, R.id.tv_legendmax));
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_legendmax).getVisibility());
        // The screen and its plot must share the same FilterSetting instance, not two copies.
        assertSame(f, field(a.plotGraph, "filter"));
        // the held samples are refiltered: EMA of 8 (alpha 2/9) over x 0, 0, 0, 8
        ArrayList<GSensorData> plotted = (ArrayList<GSensorData>) field(a.plotGraph, "samples");
        // With an alpha of 2/9, the EMA stays 0 over the three zeros, and the 8 gives 0 + 2/9 × 8
        // = 16/9.
        assertEquals(16f / 9, plotted.get(3).emaX, 1e-5);
        stop(a);
    }

    @Test
    public void rateDialogShowsOnTheThirdLaunchUntilRated() {
        // At a launch count of 3 the rate prompt appears, and declining it stores a count of 4.
        app.getSharedPreferences("pref", 0).edit().putInt("LaunchCount", 3).commit();
        Robolectric.buildActivity(MainActivity_level2.class).setup();
        assertEquals(app.getString(R.string.RATE_DESC), Ui.alertText());
        Ui.press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(4, app.getSharedPreferences("pref", 0).getInt("LaunchCount", 0));

        app.getSharedPreferences("pref", 0).edit().putInt("LaunchCount", 6).commit();
        Activity a = Robolectric.buildActivity(MainActivity_level2.class).setup().get();
        AlertDialog rate = Ui.alert();
        // Accepting opens the store page for this package.
        Ui.press(AlertDialog.BUTTON_POSITIVE);
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
        // once rated, no later launch asks again
        Robolectric.buildActivity(MainActivity_level2.class).setup();
        // The latest alert is still the one accepted above, so the later launch showed no prompt.
        assertSame(rate, Ui.alert());
    }
}
