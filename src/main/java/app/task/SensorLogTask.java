/*
 * Runs accelerometer logging as an AsyncTask. On the worker thread it opens the SQLite database,
 * writes one log row, takes a partial wake lock, posts a notification and registers a listener,
 * then loops until the task is cancelled. Each sample goes into a four-item UI batch and into
 * whichever of two lists is current. A full batch is copied to the handler as message 1003, and a
 * current list that reaches 100 entries is handed to a new thread for insertion while the other
 * list takes new samples. Cancelling leads to onCancelled, which runs shutdown and then sends
 * message 1002.
 */
package app.task;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.norritec.data.LogData;
import com.norritec.data.SensorData;
import com.norritec.gsensor_debug.MainActivity_level2;
import com.norritec.gsensor_debug.R;
import com.norritec.myapp.Myapp;

import java.util.ArrayList;

import app.db.LogDao;
import app.db.SensorDao;
import app.db.SensorDbHelper;

import app.util.NotificationHelper;

public class SensorLogTask extends AsyncTask<String, Integer, Void> {
    /**
     * The SDK level from which startLogging posts through the channel helper instead of a plain
     * builder; shutdown uses the same test before cancelling through the helper.
     */
    final int channelApiLevel = 26;
    /**
     * Used only by the pre-26 notification; the channel path posts its notification with id 1.
     */
    final int notificationId = 1000;
    /**
     * Size at which the current list is handed off for insertion; with uiBatchSize 4, a list is
     * passed to the handler with SIZE 4, 8, …, 100 before each hand-off.
     */
    final int dbBatchSize = 100;
    // batch size pushed to uiHandler
    final int uiBatchSize = 4;
    Handler uiHandler;

    SensorManager sensorManager;
    SensorEventListener sensorListener;
    SensorDbHelper databaseHelper;
    SQLiteDatabase database;
    int sampleCount = 0;
    PowerManager powerManager;
    PowerManager.WakeLock wakeLock;
    Context context;
    Activity activity;
    NotificationManager notificationManager;
    NotificationCompat.Builder notificationBuilder;
    /**
     * Holds the most recently started thread that inserts a list taken from bufferA; shutdown
     * joins it before closing the database.
     */
    Thread bufferSaveThread;
    Thread altBufferSaveThread;
    long startTime, wakeTime;
    int progress;
    /**
     * Set true in runLogging, and false in onCancelled and onCopyFinished; isRunning reports it.
     */
    boolean running;
    long copyDurationMs;
    /**
     * Selects the buffer that receives new samples. A full buffer is handed to a save thread and
     * replaced by a new list.
     */
    boolean usingFirstBuffer = true;
    long taskStartMs;
    private NotificationHelper notifChannel = null;
    ArrayList bufferA = new ArrayList<SensorData>();
    ArrayList bufferB = new ArrayList<SensorData>();
    ArrayList uiBatch = new ArrayList<SensorData>();
    Myapp app;

    /**
     * The activity's application must be a Myapp, or the cast throws ClassCastException.
     */
    public SensorLogTask(Context context, Activity activity, Handler handler) {
        super();
        this.context = context;
        this.activity = activity;
        this.uiHandler = handler;
        app = (Myapp) activity.getApplication();
        running = false;
    }

    /**
     * Inserts the current list synchronously, then clears both. A list that has been handed to a
     * save thread was already replaced by a new one, so the other field holds only an empty fresh
     * list. For example, 37 samples in bufferB are inserted and then discarded from memory.
     */
    public void flushBuffers() {
        long s1 = System.currentTimeMillis();
        if (usingFirstBuffer) {
            SensorDao.insertSensorsFast(context, database, bufferA);
        } else {
            SensorDao.insertSensorsFast(context, database, bufferB);
        }
        long s2 = System.currentTimeMillis();
        Log.v("gsensor_srv", String.format("time for save DB : %d ms (last size = %d)", (s2 - s1), (usingFirstBuffer ? bufferA.size() : bufferB.size())));
        bufferA.clear();
        bufferB.clear();
    }

    public void handleSensorEvent(SensorEvent event) {
        int buffer_size;
        // Samples that arrive after cancellation but before shutdown unregisters the listener are
        // dropped.
        if (isCancelled()) {
            return;
        }
        Sensor sensor = event.sensor;
        if (sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
            Log.v("gsensor", "Service : event no accelerator");
            return;
        }

        if (sensor == null) {
            Log.v("gsensor", "Service : sensor null");
            return;
        }
        float[] sensor_values = event.values;

        SensorData sd = new SensorData();
        sd.accelX = sensor_values[0];
        sd.accelY = sensor_values[1];
        sd.accelZ = sensor_values[2];
        // Stamped with wall-clock time on delivery, not with event.timestamp.
        sd.timeMillis = System.currentTimeMillis();

        // The same SensorData object is shared by the UI batch and the database list.
        uiBatch.add(sd);
        if (usingFirstBuffer) {
            bufferA.add(sd);
            buffer_size = bufferA.size();
        } else {
            bufferB.add(sd);
            buffer_size = bufferB.size();
        }


        // Push data to UI every 4 samples
        if (uiBatch.size() == uiBatchSize) {
            Bundle bundle = new Bundle();
            // The handler gets its own list, because uiBatch is cleared right after sending.
            ArrayList copy = new ArrayList<>(uiBatch);
            bundle.putParcelableArrayList("SENSOR_DATA_ARRAY", copy);
            bundle.putFloat("MAX_RANGE", sensor.getMaximumRange());
            // SIZE is the count of the current list, including this sample.
            bundle.putInt("SIZE", buffer_size);
            Message msg = new Message();
            // arg1 tells the handler the message kind: 1003 carries data here, and 1002 in
            // onCancelled signals stop.
            msg.arg1 = 1003;
            msg.obj = bundle;
            if (uiHandler != null) uiHandler.sendMessage(msg);

            uiBatch.clear();
        }

        // Every 100 samples, save the full buffer in a background thread and switch to the other buffer
        if (buffer_size >= dbBatchSize) {
            if (usingFirstBuffer) {
                usingFirstBuffer = false;
                // The save thread owns the full list, and bufferA starts afresh, so a later swap
                // back or a flush never touches the list being inserted.
                final ArrayList fullA = bufferA;
                bufferA = new ArrayList<SensorData>();
                // The thread uses the shared database field, so the database must stay open until
                // the thread ends; shutdown joins it before closing.
                bufferSaveThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        long start = System.currentTimeMillis();
                        SensorDao.insertSensorsFast(context, database, fullA);
                        long end = System.currentTimeMillis();
                        Log.v("gsensor_srv", String.format("time for save DB : %d ms", (end - start)));
                        // Frees the saved samples once inserted; no buffer field refers to this
                        // list any more.
                        fullA.clear();
                    }
                });
                bufferSaveThread.start();
            } else {
                usingFirstBuffer = true;
                // Mirrors the bufferA branch: the full list belongs to the thread, and bufferB
                // restarts empty.
                final ArrayList fullB = bufferB;
                bufferB = new ArrayList<SensorData>();
                altBufferSaveThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        long s1 = System.currentTimeMillis();
                        SensorDao.insertSensorsFast(context, database, fullB);
                        long e1 = System.currentTimeMillis();
                        Log.v("gsensor_srv", String.format("time for save DB : %d ms", (e1 - s1)));
                        fullB.clear();
                    }
                });
                altBufferSaveThread.start();
            }
        }
    }

    // called when the task is cancelled
    public void shutdown() {
        // Order matters. Unregister first so no new samples arrive, then flush and wait for each
        // save thread. Close the database only after that, so pending inserts still have it.
        Log.v("gsensor", "Service : onDestroy() ");

        // Fetched again here, so this works even if startLogging never assigned the field.
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();

        if (android.os.Build.VERSION.SDK_INT >= channelApiLevel) {
            if (notifChannel != null) {
                notifChannel.cancelAllNotifications();
            }
        }
        if (sensorManager != null) {
            sensorManager.unregisterListener(sensorListener);
        }

        // Saves the partly filled current list, which holds fewer than 100 samples and was never
        // handed off.
        flushBuffers();
        
        // Wait for any pending background saves to complete
        if (bufferSaveThread != null) {
            try {
                bufferSaveThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (altBufferSaveThread != null) {
            try {
                altBufferSaveThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        if (database != null) {
            database.close();
        }
        if (databaseHelper != null) {
            databaseHelper.close();
        }
        // Releases the partial wake lock acquired in startLogging. A task cancelled before it
        // started has none.
        if (wakeLock != null) {
            wakeLock.release();
        }
    }

    /**
     * Background cancellation loop. Waits while task is active.
     * Called from doInBackground(String... params)
     *
     * @return NULL
     */
    protected Void runLogging(String... params) {
        // running is set before any setup, so isRunning is already true while the database and
        // sensor are being prepared.
        running = true;

        taskStartMs = System.currentTimeMillis();

        startLogging();

        // Exits only once isCancelled() is true; AsyncTask then calls onCancelled() on the UI
        // thread, where the teardown happens.
        while (true) {
            if (isCancelled()) {
                break;
            }
        }
        return null;
    }

    /**
     * Override default AsyncTask doInBackground
     *
     * @return NULL
     */
    @Override
    protected Void doInBackground(String... params) {
        // Runs on the worker thread, so startLogging's database open and log insert stay off the
        // UI thread; params are not read.
        return runLogging(params);
    }

    public boolean isRunning() {
        return running;
    }

    protected void onCopyProgress(Integer... progress) {
    }

    /**
     * On Post Execute
     */
    protected void onCopyFinished(Void result) {
        // Measured from taskStartMs, which runLogging resets after onPreExecute first set it.
        long taskEndMs = System.currentTimeMillis();
        copyDurationMs = taskEndMs - taskStartMs;

        Log.v("gsensor", "=== copy cloud file = " + copyDurationMs + " ms");
        running = false;
    }

    /**
     * Setup order: database first, so the listener registered last never sees a null database; the
     * wake lock and notification come before sampling starts.
     */
    public void startLogging() {
        ArrayList<LogData> arr = new ArrayList<>();

        databaseHelper = new SensorDbHelper(context, "sensor.db", null, 1);
        database = databaseHelper.getWritableDatabase();

        LogData logdata = new LogData(-1, System.currentTimeMillis(), "---", 1);
        arr.add(logdata);
        // One LogData row stamped with the start time is written before any samples.
        LogDao.insertLogs(context, database, arr);

        powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "GSensorLoggerPro_Tag");
        // Acquired without a timeout, so it is held until shutdown releases it.
        wakeLock.acquire();
        startTime = wakeTime = System.currentTimeMillis();

        // Devices at API 26 and above require a notification channel, so that path goes through
        // NotificationHelper.
        if (android.os.Build.VERSION.SDK_INT < channelApiLevel) {
            Intent notifyIntent = new Intent(context, MainActivity_level2.class);
            int PENDING_FLAG = PendingIntent.FLAG_UPDATE_CURRENT;
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notifyIntent, PENDING_FLAG);

            notificationBuilder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentText(context.getString(R.string.LOGGING_PROCESS))
                    .setContentIntent(contentIntent);

            Notification notification = notificationBuilder.build();
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(notificationId, notification);
        } else {
            // Android O and later: notify through the channel helper
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notifChannel = new NotificationHelper(context);
            String title = context.getString(R.string.app_name);
            String content = context.getString(R.string.LOGGING_PROCESS);
            NotificationCompat.Builder nb = notifChannel.getNotificationBuilder(title, content);
            // Posted under id 1 with the helper's own manager.
            notifChannel.getNotificationManager().notify(1, nb.build());
        }

        sensorListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                handleSensorEvent(event);
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
                // Not used
            }
        };

        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Events at SENSOR_DELAY_GAME rate arrive at sensorListener, which passes each one to
        // handleSensorEvent.
        sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
    }


    /**
     * On Gui update
     */
    @Override
    protected void onProgressUpdate(Integer... values) {
        onCopyProgress(values);
    }


    /**
     * onCancelled
     */
    @Override
    protected void onCancelled() {
        // shutdown joins the save threads here, so the UI thread waits for pending inserts to
        // finish before the stop message is sent.
        super.onCancelled();
        Log.d("gsensor_srv", "onCancelled: ");

        shutdown();

        Message msg = new Message();
        msg.arg1 = 1002;
        uiHandler.sendMessage(msg);
        running = false;
    }

    /**
     * onPostExecute
     */
    @Override
    protected void onPostExecute(Void result) {
        onCopyFinished(result);
    }


    /**
     * onPreExecute
     */
    @Override
    protected void onPreExecute() {
        // taskStartMs is set here on the UI thread and set again when runLogging starts.
        progress = 0;
        taskStartMs = System.currentTimeMillis();
    }
}
