/*
 * Drives the database screen end to end on Robolectric. Each test starts from two saved logs of 10
 * and 20 samples. The tests then check the count and the first and last dates shown, a backup to a
 * file shared by a send chooser, and a restore from a picked file that rejects a non-database.
 * They also check clear-all behind a confirmation. Row counts are read straight from sensor.db, so
 * the screen's labels and the stored data are checked separately.
 */
package com.norritec.Activity_database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.norritec.data.LogData;
import com.norritec.gsensor_debug.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import app.db.DbUtils;
import testutil.Db;
import testutil.Ui;

@RunWith(RobolectricTestRunner.class)
public class DatabaseScreenTest {
    Application app;
    LogData first, last;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Ui.addHostParts(app);
        first = Db.saveLog(app, 1_600_000_000_000L, "a", 10);
        last = Db.saveLog(app, 1_700_000_000_000L, "b", 20);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Counts log rows with a positive id, used here as the number of logs.
     */
    long logs() {
        return DbUtils.countRows(app, "sensor.db", "log", "id>0");
    }

    @Test
    public void showsTheSavedLogsAndBacksThemUp() throws Exception {
        Activity_database a = Robolectric.buildActivity(Activity_database.class).setup().get();
        assertTrue(text(a, R.id.tv_db_count).endsWith(": 2"));
        assertTrue(text(a, R.id.tv_db_first).endsWith(first.getDateString()));
        assertTrue(text(a, R.id.tv_db_last).endsWith(last.getDateString()));

        a.findViewById(R.id.btn_db_backup).performClick();
        // A backup is recognised by the gsensor_ prefix and .db suffix in the files directory, and
        // its length must equal the live database file's length.
        File[] backups = app.getFilesDir().listFiles((dir, name) -> name.startsWith("gsensor_") && name.endsWith(".db"));
        assertEquals(1, backups.length);
        assertEquals(app.getDatabasePath("sensor.db").length(), backups[0].length());
        // The backup is offered through a chooser whose wrapped intent is a send, with the backup
        // as its stream.
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith(backups[0].getName()));
    }

    @Test
    public void restorePutsBackAPickedDatabaseAndRefusesOtherFiles() throws Exception {
        File copy = new File(app.getFilesDir(), "copy.db");
        // The copy is taken while both logs exist, and the logs are deleted afterwards. So a
        // successful restore shows as the count going from 0 back to 2.
        Files.copy(app.getDatabasePath("sensor.db").toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
        File text = new File(app.getFilesDir(), "notes.txt");
        Files.write(text.toPath(), "not a database".getBytes());
        DbUtils.deleteRows(app, "sensor.db", "log", "id>0");

        Activity_database a = Robolectric.buildActivity(Activity_database.class).setup().get();
        assertTrue(text(a, R.id.tv_db_count).endsWith(": 0"));
        a.findViewById(R.id.btn_db_restore).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.getAction());

        // A plain text file must be refused with an alert and must leave the empty database
        // untouched.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(text)));
        assertEquals(app.getString(R.string.db_not_valid), Ui.alertText());
        assertEquals(0, logs());

        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(copy)));
        assertEquals(app.getString(R.string.db_restored), Ui.alertText());
        assertEquals(2, logs());
        // The screen must refresh its count label after a restore, not only the stored data.
        assertTrue(text(a, R.id.tv_db_count).endsWith(": 2"));
    }

    @Test
    public void clearAllAsksThenEmptiesTheTables() {
        Activity_database a = Robolectric.buildActivity(Activity_database.class).setup().get();
        a.findViewById(R.id.btn_db_clear).performClick();
        assertEquals(app.getString(R.string.db_clear_ask), Ui.alertText());
        // Cancelling the prompt must keep both logs. Only the positive button clears, and it also
        // empties the sensor table.
        Ui.press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(2, logs());
        a.findViewById(R.id.btn_db_clear).performClick();
        Ui.press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, logs());
        assertEquals(0, DbUtils.countRows(app, "sensor.db", "sensor", "id>0"));
        assertTrue(text(a, R.id.tv_db_count).endsWith(": 0"));
    }
}
