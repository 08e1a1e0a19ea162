/*
 * Writes one saved log into sensor.db as the logging screen would leave it: a log row, its
 * accelerometer samples, and a START and a PAUSE workout event. The log row is written and read
 * back first, because the samples and events need the row id that the database assigned.
 */
package testutil;

import android.content.Context;

import com.norritec.data.LogData;
import com.norritec.data.SensorData;
import com.norritec.data.WorkoutData;

import java.util.ArrayList;

import app.db.LogDao;
import app.db.SensorDao;
import app.db.SensorDbHelper;
import app.db.WorkoutDao;

/** Saved logs in sensor.db, as the logging screen leaves them. */
public final class Db {
    private Db() {
    }

    /** A saved log of n samples, 20 ms apart, with x = i, y = -i, z = 1, and a START and a PAUSE event. */
    public static LogData saveLog(Context context, long startMillis, String note, int n) {
        // Creates the tables first so the inserts work on a fresh test database.
        SensorDao.createAllTables(context);
        SensorDbHelper helper = new SensorDbHelper(context, "sensor.db", null, 1);
        ArrayList<LogData> logs = new ArrayList<>();
        LogData log = new LogData(-1, startMillis, note, 0);
        // Samples are 20 ms apart, so there are 50 per second. Integer division drops the
        // remainder: n = 120 gives 2 s and n = 30 gives 0.
        log.durationSec = n / 50;
        log.stepCount = n;
        logs.add(log);
        LogDao.insertLogs(context, helper.getWritableDatabase(), logs);
        // Reads back the newest row by id, which is the one just inserted, to learn its assigned
        // rowId.
        log = LogDao.queryLogsFromDb(context, "sensor.db", "", "order by id DESC", "limit 1", "").get(0);
        ArrayList<SensorData> samples = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            SensorData s = new SensorData();
            s.logId = log.rowId;
            s.timeMillis = startMillis + 20L * i;
            s.accelX = i;
            s.accelY = -i;
            s.accelZ = 1;
            samples.add(s);
        }
        SensorDao.insertSensorsFast(context, helper.getWritableDatabase(), samples);
        helper.close();
        for (WorkoutData.WorkoutType type : new WorkoutData.WorkoutType[]{WorkoutData.WorkoutType.TYPE_START, WorkoutData.WorkoutType.TYPE_PAUSE}) {
            WorkoutData w = new WorkoutData();
            w.logId = log.rowId;
            // START sits at the first sample and PAUSE one step after the last. For example, n = 3
            // puts samples at +0, +20 and +40 ms and PAUSE at +60 ms.
            w.setTimeAndType(startMillis + (type == WorkoutData.WorkoutType.TYPE_START ? 0 : 20L * n), type);
            WorkoutDao.insertWorkout(context, w);
        }
        return log;
    }
}
