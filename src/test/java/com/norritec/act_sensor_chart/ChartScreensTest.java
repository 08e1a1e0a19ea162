/*
 * Robolectric tests that drive the chart screens: the log preview, the playback screen for a saved
 * log, the realtime chart over the sample table, and the common linear and log charts. setUp saves
 * a 300-sample log that most tests pass in the intent. open builds a screen up to the resumed
 * state and keeps its controller, so tearDown can take that screen down after the test. The static
 * helpers read the chart data, the seek bar and the play/pause buttons straight from the views,
 * and most assertions check where the 200-entry window of samples sits after a click.
 */
package com.norritec.act_sensor_chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.norritec.act_realtime_chart.Activity_realtime_chart;
import com.norritec.chart.Activity_preview_chart;
import com.norritec.chart_common.Activity_chart_line_common_linear;
import com.norritec.chart_common.Activity_chart_line_common_log;
import com.norritec.chart_common.LinePropery;
import com.norritec.data.LogData;
import com.norritec.gsensor_debug.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

import app.sensor.SampleTable;
import testutil.Db;
import testutil.Ui;

@RunWith(RobolectricTestRunner.class)
public class ChartScreensTest {
    /**
     * Re-read for every test, since Robolectric gives each test a new application.
     */
    Application app;
    LogData log;
    /**
     * Only the screen opened last is kept here, because each call to open replaces it, so only
     * that screen is paused, stopped and destroyed in tearDown.
     */
    ActivityController<? extends Activity> controller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // 300 samples against a 200-wide window leaves 100 positions of play, which is the seek
        // bar maximum the playback tests expect.
        log = Db.saveLog(app, 1_700_000_000_000L, "walk", 300);
    }

    @After
    public void tearDown() {
        // ends a playback task, which holds the AsyncTask executor while its screen lives
        if (controller != null) controller.pause().stop().destroy();
    }

    <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setup() takes the activity through create, start and resume, so the chart already holds
        // data when the test reads it.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        controller = c;
        return c.get();
    }

    Intent withLog(Class<?> cls) {
        return new Intent(app, cls).putExtra("LogData", log);
    }

    /**
     * Every helper goes through this lookup, so the screens under test must all use a LineChart
     * with the id linechart.
     */
    static LineData data(Activity a) {
        return ((LineChart) a.findViewById(R.id.linechart)).getData();
    }

    /** The x of the first and last entries of the first series. */
    static float[] window(Activity a) {
        ILineDataSet set = data(a).getDataSetByIndex(0);
        // Only the first series is read; the tests use it to wait until the window has moved,
        // before they check all series with assertWindow.
        return new float[]{set.getEntryForIndex(0).getX(), set.getEntryForIndex(set.getEntryCount() - 1).getX()};
    }

    /**
     * With start 90 and size 200, the first series must hold x from 90 to 289 with y equal to x,
     * and the second series must hold y from -90 to -289.
     */
    static void assertWindow(Activity a, int start, int size) {
        ILineDataSet x = data(a).getDataSetByIndex(0);
        assertEquals(size, x.getEntryCount());
        for (int i = 0; i < size; i++) {
            assertEquals(start + i, x.getEntryForIndex(i).getX(), 0);
            // the saved samples have x = their index and y = minus it
            assertEquals(start + i, x.getEntryForIndex(i).getY(), 0);
            assertEquals(-(start + i), data(a).getDataSetByIndex(1).getEntryForIndex(i).getY(), 0);
        }
    }

    static int progress(Activity a) {
        return ((SeekBar) a.findViewById(R.id.seekBar)).getProgress();
    }

    /**
     * Both conditions are needed, because while playback runs the pause button takes the place of
     * the play button.
     */
    static boolean showsPlay(Activity a) {
        return a.findViewById(R.id.ibtn_play).getVisibility() == View.VISIBLE
                && a.findViewById(R.id.ibtn_pause).getVisibility() == View.GONE;
    }

    @Test
    public void previewShowsTheFirst200SamplesInThreeColours() {
        // The preview is expected to keep its playback controls disabled, which the loop at the
        // end checks.
        Activity a = open(Activity_preview_chart.class, withLog(Activity_preview_chart.class));
        LineData d = data(a);
        assertEquals(3, d.getDataSetCount());
        assertWindow(a, 0, 200);
        assertEquals(app.getColor(R.color.blue), d.getDataSetByIndex(0).getColor());
        assertEquals(app.getColor(R.color.light_green), d.getDataSetByIndex(1).getColor());
        assertEquals(app.getColor(R.color.red), d.getDataSetByIndex(2).getColor());
        LineChart chart = a.findViewById(R.id.linechart);
        // The y axis spans ±299, the largest value of a saved sample in magnitude, while the x
        // axis covers only the 200 samples shown.
        assertEquals(-299, chart.getAxisLeft().getAxisMinimum(), 0);
        assertEquals(299, chart.getAxisLeft().getAxisMaximum(), 0);
        assertEquals(0, chart.getXAxis().getAxisMinimum(), 0);
        assertEquals(199, chart.getXAxis().getAxisMaximum(), 0);
        for (int id : new int[]{R.id.ibtn_play, R.id.ibtn_pause, R.id.ibtn_stop, R.id.btn_prev10, R.id.btn_next10, R.id.btn_speed}) {
            assertFalse(a.findViewById(id).isEnabled());
        }
    }

    @Test
    public void playPauseAndStopMoveTheWindow() throws Exception {
        Activity_sensor_chart2 a = open(Activity_sensor_chart2.class, withLog(Activity_sensor_chart2.class));
        assertWindow(a, 0, 200);
        assertTrue(showsPlay(a));
        // The maximum is 100, the 300 samples minus the 200 that are shown.
        assertEquals(100, ((SeekBar) a.findViewById(R.id.seekBar)).getMax());

        a.findViewById(R.id.ibtn_play).performClick();
        assertFalse(showsPlay(a));
        // Playback runs in the background, so the test waits for the progress to reach 10 instead
        // of reading it right away.
        Ui.waitFor(() -> progress(a) >= 10);
        a.findViewById(R.id.ibtn_pause).performClick();
        Ui.idle();
        // The sleep and the second idle let any step already in progress land before the paused
        // position is read, so that the next comparison proves nothing moves any more.
        Thread.sleep(100);
        Ui.idle();
        int paused = progress(a);
        Thread.sleep(100);
        Ui.idle();
        assertEquals(paused, progress(a));
        assertWindow(a, paused, 200);
        assertTrue(showsPlay(a));

        a.findViewById(R.id.ibtn_stop).performClick();
        // Stop goes back to position 0 and the play button shows again.
        Ui.waitFor(() -> progress(a) == 0);
        assertWindow(a, 0, 200);
        assertTrue(showsPlay(a));
    }

    @Test
    public void stepButtonsMove50SamplesWithinTheLog() {
        Activity_sensor_chart2 a = open(Activity_sensor_chart2.class, withLog(Activity_sensor_chart2.class));
        View next = a.findViewById(R.id.btn_next10), prev = a.findViewById(R.id.btn_prev10);
        // Each pair is {1 for next or 0 for prev, expected window start}. Next moves the window 50
        // samples, from 0 to 50 to 100, and stops at 100, where the window ends at sample 299.
        // Prev goes back from 100 to 50 to 0 and then stays at 0.
        int[][] steps = {{1, 50}, {1, 100}, {1, 100}, {0, 50}, {0, 0}, {0, 0}};
        for (int[] step : steps) {
            (step[0] == 1 ? next : prev).performClick();
            Ui.idle();
            assertWindow(a, step[1], 200);
        }
    }

    @Test
    public void seekingShowsTheWindowThereAndPlaybackStopsAtTheEnd() {
        Activity_sensor_chart2 a = open(Activity_sensor_chart2.class, withLog(Activity_sensor_chart2.class));
        SeekBar bar = a.findViewById(R.id.seekBar);
        // setProgress does not stand in for a finger, so the test calls the release callback
        // itself, as the end of a real drag would.
        bar.setProgress(90);
        a.onStopTrackingTouch(bar);
        Ui.waitFor(() -> window(a)[0] == 90);
        assertWindow(a, 90, 200);

        // Playback from 90 runs to the end, where the progress sits at the maximum of 100 and the
        // play button shows again.
        a.findViewById(R.id.ibtn_play).performClick();
        Ui.waitFor(() -> showsPlay(a));
        assertEquals(100, progress(a));
        assertWindow(a, 100, 200);
    }

    @Test
    public void speedDialogChangesTheSpeed() {
        Activity_sensor_chart2 a = open(Activity_sensor_chart2.class, withLog(Activity_sensor_chart2.class));
        a.findViewById(R.id.btn_speed).performClick();
        Ui.waitFor(() -> Ui.alert() != null && Ui.alert().isShowing());
        AlertDialog dialog = Ui.alert();
        // This picks the third entry of the speed list before OK confirms it. The button label and
        // both the screen's speed and the running task's speed must then read 4.
        dialog.getListView().performItemClick(null, 2, 2);
        Ui.press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("x4", ((Button) a.findViewById(R.id.btn_speed)).getText().toString());
        assertEquals(4, a.speed.factor);
        assertEquals(4, a.chartTask.speed.factor);
        // a plain pause afterwards runs no request again
        a.findViewById(R.id.ibtn_pause).performClick();
        Ui.idle();
        // The latest alert is still the speed dialog, now closed, so the pause opened no new
        // dialog.
        assertSame(dialog, Ui.alert());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void realtimeChartPlaysAndStepsTheSampleTable() {
        Activity_realtime_chart a = open(Activity_realtime_chart.class, new Intent(app, Activity_realtime_chart.class));
        int samples = SampleTable.buildSamples().size();
        SeekBar bar = a.findViewById(R.id.seekBar);
        // Like the log playback, the bar range is the sample count less the 200 samples shown.
        assertEquals(samples - 200, bar.getMax());
        assertEquals(0, window(a)[0], 0);
        assertEquals(199, window(a)[1], 0);
        assertEquals(((Double) SampleTable.buildSamples().get(5)).floatValue(), data(a).getDataSetByIndex(0).getEntryForIndex(5).getY(), 0);

        a.findViewById(R.id.btn_reset).performClick();
        // The reset button starts the ticks, and the wait on a start of at least 3 shows that the
        // window is advancing.
        Ui.waitFor(() -> window(a)[0] >= 3);
        a.findViewById(R.id.btn_next10).performClick();
        // The start is read after the step, so the end check holds whatever tick position the step
        // began from.
        float start = window(a)[0];
        // the ticks and the step append each sample after the last one shown
        assertEquals(start + 199, window(a)[1], 0);
        a.findViewById(R.id.btn_prev10).performClick();
        // Going back 10 must keep the window at 200 entries and not shrink it.
        assertEquals(start - 10, window(a)[0], 0);
        assertEquals(200, data(a).getDataSetByIndex(0).getEntryCount());

        a.findViewById(R.id.btn_seek_next).performClick();
        a.findViewById(R.id.btn_seek_next).performClick();
        // Each seek button moves the bar by 10, so two presses forward and one back leave it at
        // 10, and the window starts there.
        assertEquals(20, bar.getProgress());
        a.findViewById(R.id.btn_seek_prev).performClick();
        assertEquals(10, bar.getProgress());
        assertEquals(10, window(a)[0], 0);
    }

    @Test
    public void commonChartsDrawTheEntriesOfTheirIntent() {
        ArrayList<Entry> entries = new ArrayList<>();
        // y is i squared, so the last entry, at i = 4, must have y 16.
        for (int i = 0; i < 5; i++) entries.add(new Entry(i, i * i));
        LinePropery p = new LinePropery();
        p.title = "Squares";
        p.lineColor = Color.MAGENTA;
        p.xMin = 0;
        p.xMax = 4;
        // Both chart classes read the entries, the title and the colour from the same extras, so
        // one intent serves both.
        for (Class<? extends Activity> cls : new Class[]{Activity_chart_line_common_linear.class, Activity_chart_line_common_log.class}) {
            Intent i = new Intent(app, cls).putParcelableArrayListExtra("Entry", entries).putExtra("LinePropery", p);
            Activity a = open(cls, i);
            ILineDataSet set = data(a).getDataSetByIndex(0);
            assertEquals(1, data(a).getDataSetCount());
            assertEquals(5, set.getEntryCount());
            assertEquals(16, set.getEntryForIndex(4).getY(), 0);
            assertEquals(Color.MAGENTA, set.getColor());
            assertEquals("Squares", ((android.widget.TextView) a.findViewById(R.id.tv_chart_title)).getText().toString());

            // Without the extras the screen is expected to finish right away.
            Activity bare = open(cls, new Intent(app, cls));
            assertTrue(bare.isFinishing());
        }
    }
}
