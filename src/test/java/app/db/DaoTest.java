/*
 * Exercises the sensor, workout and log data-access helpers against a Robolectric database named
 * sensor.db, whose tables are created before each test. Samples and a workout are stored first,
 * then a log is added and its id is pushed onto them. The log tests check editing, the saved-log
 * range, deletion and a full clear. insertLog is shared with the upgrade test, so its signature
 * and return value matter there too.
 */
package app.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.norritec.data.GSensorData;
import com.norritec.data.LogData;
import com.norritec.data.SensorData;
import com.norritec.data.WorkoutData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import app.model.LogRange;

@RunWith(RobolectricTestRunner.class)
public class DaoTest {
    Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        SensorDao.createAllTables(context);
    }

    static SensorData sample(double t, double x, double y, double z) {
        SensorData s = new SensorData();
        s.timeMillis = t;
        s.accelX = x;
        s.accelY = y;
        s.accelZ = z;
        return s;
    }

    /**
     * The row is passed with id -1. The real id comes from reading back the highest-id row, which
     * assumes a new id is always larger than the earlier ones.
     */
    static long insertLog(Context context, long timeMillis, String note, int logging) {
        SensorDbHelper helper = new SensorDbHelper(context, "sensor.db", null, 1);
        SQLiteDatabase db = helper.getWritableDatabase();
        ArrayList<LogData> logs = new ArrayList<>();
        logs.add(new LogData(-1, timeMillis, note, logging));
        LogDao.insertLogs(context, db, logs);
        helper.close();
        ArrayList<LogData> all = LogDao.queryLogsFromDb(context, "sensor.db", "", "order by id DESC", "limit 1", "");
        return all.get(0).rowId;
    }

    @Test
    public void samplesAndWorkoutsAreRelinkedToTheirLog() {
        SensorDbHelper helper = new SensorDbHelper(context, "sensor.db", null, 1);
        ArrayList<SensorData> arr = new ArrayList<>();
        arr.add(sample(1000, 1, 2, 3));
        arr.add(sample(1020, 4, 5, 6));
        SensorDao.insertSensorsFast(context, helper.getWritableDatabase(), arr);
        helper.close();
        WorkoutData start = new WorkoutData();
        start.setTimeAndType(1000, WorkoutData.WorkoutType.TYPE_START);
        WorkoutDao.insertWorkout(context, start);

        long id = insertLog(context, 1000, "walk", 1);
        // Both updates run after the log exists because they need its id. Afterwards no sample is
        // left with LOG_ID -1, as checked below.
        SensorDao.updateLogId(context, id);
        WorkoutDao.updateLogId(context, id);

        ArrayList<SensorData> rows = SensorDao.querySensorData(context, "where LOG_ID=" + id, "order by id", "", "");
        assertEquals(2, rows.size());
        assertEquals(4.0, rows.get(1).accelX, 0);
        ArrayList<GSensorData> g = SensorDao.querySensors(context, "where LOG_ID=" + id, "", "", "");
        // The second sample is (4, 5, 6), so its magnitude is the root of 16 + 25 + 36 = 77, about
        // 8.775.
        assertEquals(Math.sqrt(77), g.get(1).magnitude, 1e-5);
        assertEquals(0, SensorDao.querySensorData(context, "where LOG_ID=-1", "", "", "").size());
        WorkoutData w = WorkoutDao.queryWorkout(context, "where LOG_ID=" + id, "", "", "");
        assertEquals(WorkoutData.WorkoutType.TYPE_START, w.type);
        assertEquals(1000, w.timeMillis);
    }

    @Test
    public void logsAreUpdatedRangedAndDeleted() {
        // An empty log table gives a null range rather than a zero count.
        assertNull(LogDao.loadLogRange(context, "sensor.db"));
        long first = insertLog(context, 1_600_000_000_000L, "a", 0);
        long last = insertLog(context, 1_700_000_000_000L, "b", 0);
        // The third log has LOGGING=1, which the range below leaves out. So the count is 2, not 3,
        // and last is the second log.
        insertLog(context, 1_800_000_000_000L, "unsaved", 1);

        LogData log = LogDao.queryLogsFromDb(context, "sensor.db", "where id=" + first, "", "", "").get(0);
        log.label = "new note";
        log.durationSec = 42;
        log.stepCount = 7;
        // updateLog writes the label, duration and step count but must not move the start time, as
        // the time check afterwards proves.
        LogDao.updateLog(context, log);
        LogData read = LogDao.queryLogsFromDb(context, "sensor.db", "where id=" + first, "", "", "").get(0);
        assertEquals("new note", read.label);
        assertEquals(42, read.durationSec);
        assertEquals(7, read.stepCount);
        assertEquals(1_600_000_000_000L, (long) read.timeMillis);

        LogRange range = LogDao.loadLogRange(context, "sensor.db");
        assertEquals(2, range.count);
        assertEquals(first, range.first.rowId);
        assertEquals(last, range.last.rowId);

        DbUtils.deleteRows(context, "sensor.db", "log", "id=" + last);
        // After the later saved log is deleted, only the first LOGGING=0 row remains.
        assertEquals(1, DbUtils.countRows(context, "sensor.db", "log", "LOGGING=0"));
        DatabaseCleaner.clearAll(context);
        assertEquals(0, DbUtils.countRows(context, "sensor.db", "log", "id>0"));
        // clearAll empties the rows but keeps the tables in the expected shape.
        assertTrue(DatabaseCleaner.isSchemaValid(context, "sensor.db"));
    }
}
