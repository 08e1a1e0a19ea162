/*
 * Runs the database upgrade task on a Robolectric activity and checks the stored version, the kept
 * logs and the rebuilt schema. Current tables without a version read as version 1 and keep their
 * rows. A second run adds no stamp. An older log table is replaced by a valid schema.
 */
package app.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class DbUpgradeTaskTest {

    /**
     * Waits for the task's done message by polling up to 500 times at 10 ms, about 5 s in all.
     * Each round idles the main looper so the handler runs. Exactly one done message must arrive.
     */
    static void runUpgrade(Activity activity) throws InterruptedException {
        AtomicInteger done = new AtomicInteger();
        Handler handler = new Handler(Looper.getMainLooper(), msg -> {
            if (msg.arg1 == DbUpgradeTask.MSG_DONE) done.incrementAndGet();
            return true;
        });
        new DbUpgradeTask(activity, activity, handler, new ProgressDialog(activity)).execute("");
        for (int i = 0; i < 500 && done.get() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, done.get());
    }

    @Test
    public void currentTablesWithoutVersionKeepTheirLogs() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SensorDao.createAllTables(activity);
        DaoTest.insertLog(activity, 1_700_000_000_000L, "kept", 0);
        // Tables made by createAllTables carry no version stamp yet, so they read as version 1.
        assertEquals(DbVersion.VERSION_1, DbVersion.getDbVersion(activity, "sensor.db"));

        runUpgrade(activity);
        assertEquals(DbVersion.VERSION_2, DbVersion.getDbVersion(activity, "sensor.db"));
        assertEquals(1, DbUtils.countRows(activity, "sensor.db", "log", "NOTE='kept'"));
        // a second start finds the stamp and changes nothing
        runUpgrade(activity);
        // The build table holds the stamp, so one row after two runs means the second run wrote
        // nothing.
        assertEquals(1, DbUtils.countRows(activity, "sensor.db", "build", "id>0"));
    }

    @Test
    public void oldTablesAreReplaced() throws Exception {
        Context context = Robolectric.buildActivity(Activity.class).setup().get();
        SensorDbHelper helper = new SensorDbHelper(context, "sensor.db", null, 1);
        // A log table with only id and ELAPSE columns is the old layout that the upgrade has to
        // replace.
        helper.execSql(helper.getWritableDatabase(), "CREATE TABLE log (id INTEGER PRIMARY KEY, ELAPSE DOUBLE)");
        helper.close();

        runUpgrade((Activity) context);
        assertEquals(DbVersion.VERSION_2, DbVersion.getDbVersion(context, "sensor.db"));
        assertTrue(DatabaseCleaner.isSchemaValid(context, "sensor.db"));
    }
}
