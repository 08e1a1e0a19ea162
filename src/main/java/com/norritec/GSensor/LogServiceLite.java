/*
 * Runs an Android service that logs accelerometer samples to an SQLite database while holding a
 * partial wake lock and showing a logging notification. onStartCommand opens the database, writes
 * a start row to the log table, acquires the wake lock, posts the notification and registers a
 * listener whose callbacks go to handleSensorEvent. Each sample goes into the active one of two
 * buffers and also into a group of four that is broadcast to the UI. When the active buffer
 * reaches 100 samples it is handed to a new thread for insertion and a fresh list replaces it.
 * onDestroy unregisters the listener, writes what remains, waits for both save threads and then
 * closes the database.
 */
package com.norritec.GSensor;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import common.library.database.LogTable;
import common.library.database.SensorTable;
import common.library.database.SensorDbHelper;
import common.library.util.AppUtil;
import common.library.util.NotificationHelper;

import com.norritec.data.LogData;
import com.norritec.data.SensorData;
import com.norritec.gsensor_debug.MainActivity;
import com.norritec.gsensor_debug.R;

import java.util.ArrayList;

public class LogServiceLite extends Service {

    NotificationManager notificationManager;
    PowerManager powerManager;
    PowerManager.WakeLock wakeLock;
    NotificationCompat.Builder notificationBuilder;
    SensorManager sensorManager;
    SensorEventListener sensorListener;

    /**
     * Refers to the service itself; the table helpers and the save threads receive it.
     */
    Context context = this;


    //-----subclass
    public class LocalBinder extends Binder {

    }

    // Double buffering: one buffer collects samples while the other is saved to the database
    boolean useFirstBuffer = true;
    // Buffer for sensor data

    ArrayList<SensorData> firstBuffer = new ArrayList<>();
    ArrayList<SensorData> secondBuffer = new ArrayList<>();

    /**
     * Holds samples waiting to be broadcast. It is filled alongside the active buffer and cleared
     * after each successful broadcast of four.
     */
    ArrayList<SensorData> pendingData=new ArrayList<>();

    /**
     * Set each time the matching buffer is handed off; onDestroy joins whichever thread each field
     * holds at that point.
     */
    Thread firstSaveThread = null;
    Thread secondSaveThread = null;

    long startTime;
    SensorDbHelper dbHelper;
    /**
     * Opened in onStartCommand and shared by saveBuffers and the save threads. onDestroy closes it
     * only after joining the threads.
     */
    SQLiteDatabase database;



    public LogServiceLite() {
        new LocalBinder();
    }



    /**
     * Writes the buffer currently collecting samples, since any full buffer was already handed to
     * its own thread. For example, after 250 samples the first 200 went out in two threads and
     * this call inserts the last 50 from firstBuffer.
     */
    public void saveBuffers() {
        long startTime = System.currentTimeMillis();
        ArrayList<SensorData> bufferToSave = useFirstBuffer ? firstBuffer : secondBuffer;
        SensorTable.insertAll(context, database, bufferToSave);
        long endTime = System.currentTimeMillis();
        Log.v("gsensor_srv", String.format("time for save DB : %d ms (last size = %d)", (endTime - startTime),bufferToSave.size()));
        // Both fields point at live lists here, not at lists a save thread owns, so clearing them
        // leaves running inserts untouched.
        firstBuffer.clear();
        secondBuffer.clear();
    }

    public void handleSensorEvent(SensorEvent event) {
        Sensor s = event.sensor;
        int bufferSize = 0;
        // Check if the sensor type is accelerometer
        if (s.getType() != Sensor.TYPE_ACCELEROMETER) {
            Log.v("gsensor", "Service : event no accelerator");
            return;
        }
        if (s == null) {
            Log.v("gsensor", "Service : sensor null");
            return;
        }

        // For an accelerometer, values holds x, y and z in that order. The stored time is the wall
        // clock when the event is handled, not the event's own timestamp.
        float[] values = event.values;
        SensorData data = new SensorData();
        data.accelX = values[0];
        data.accelY = values[1];
        data.accelZ = values[2];
        data.timeMillis = System.currentTimeMillis();

        pendingData.add(data);

        if (useFirstBuffer) {
            firstBuffer.add(data);
            bufferSize = firstBuffer.size();
        } else {
            secondBuffer.add(data);
            bufferSize = secondBuffer.size();
        }

        // Broadcast samples to the UI in groups of four
        if (pendingData.size() == 4){
            // Broadcasts the four samples with the sensor's maximum range and the active buffer's
            // current count. For example, SIZE is 8 when the eighth sample lands in a fresh
            // buffer.
            if (isLimitReached()==false){
                Bundle b = new Bundle();
                b.putParcelableArrayList("SENSOR_DATA_ARRAY", pendingData);
                b.putFloat("MAX_RANGE", s.getMaximumRange());
                b.putInt("SIZE", bufferSize);

                Intent i = new Intent();
                i.setAction("ACTION_GSENSOR_" + "gsensor");
                i.putExtras(b);
                sendBroadcast(i);

                pendingData.clear();
            }
            else{
                // When the limit is reached the UI gets a bare limitation action, and pendingData
                // is left as it is.
                Intent i = new Intent();
                i.setAction("ACTION_GSENSOR_LITE_LIMITATION");
                sendBroadcast(i);
            }
        }

        // Every 100 samples the buffers swap: new samples go to the other buffer while the full
        // one is written on its own thread, which clears it when done. The thread owns the full
        // list and the buffer starts afresh, so a later swap back or a save never touches it.
        if (bufferSize >= 100) {
            // With the limit reached the active buffer is not handed off and keeps growing past
            // 100; saveBuffers writes it when the service is destroyed.
            if (isLimitReached()){
                return;
            }
            if (useFirstBuffer) {
                // Flipping the flag makes the next sample go to secondBuffer. For example, the
                // 100th sample brings firstBuffer's size to 100, so sample 101 is the first in
                // secondBuffer.
                useFirstBuffer = false;
                final ArrayList<SensorData> fullFirst = firstBuffer;
                firstBuffer = new ArrayList<>();
                Runnable saveTask = new Runnable() {
                    @Override
                    public void run() {
                        long startTime = System.currentTimeMillis();
                        SensorTable.insertAll(context, database, fullFirst);
                        long endTime = System.currentTimeMillis();
                        Log.v("gsensor_srv", String.format("time for save DB : %d ms", (endTime - startTime)));
                        fullFirst.clear();
                    }
                };
                // The thread is kept so onDestroy can join it before closing the database.
                firstSaveThread = new Thread(saveTask);
                firstSaveThread.start();
            } else {
                useFirstBuffer = true;
                final ArrayList<SensorData> fullSecond = secondBuffer;
                secondBuffer = new ArrayList<>();
                Runnable saveTask = new Runnable() {
                    @Override
                    public void run() {
                        long startTime = System.currentTimeMillis();
                        SensorTable.insertAll(context, database, fullSecond);
                        long endTime = System.currentTimeMillis();
                        Log.v("gsensor_srv", String.format("time for save DB : %d ms", (endTime - startTime)));
                        fullSecond.clear();
                    }
                };
                secondSaveThread = new Thread(saveTask);
                secondSaveThread.start();
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    public void deleteNotificationChannels() {
        // Removes the channels with ids "default" and "second"; channel APIs exist only from
        // Android O.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.deleteNotificationChannel("default");
            notificationManager.deleteNotificationChannel("second");
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public Notification buildNotification(int API_VERSION, String title, String text) {
        // Returns null unless the helper was created, which onStartCommand does only on Android O
        // and later, and API_VERSION equals NOTIFICATION_API_1.
        if (notificationHelper == null) {
            return null;
        }

        Notification.Builder builder = null;
        switch (API_VERSION) {
            case NOTIFICATION_API_1:
                builder = notificationHelper.createNotificationBuilder(title, text);
                break;
        }


        if (builder != null) {
            return builder.build();
        } else {
            return null;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    private NotificationHelper notificationHelper = null;
    /**
     * NOTIFICATION_API_0 is also the notification id used for both notify and startForeground,
     * while NOTIFICATION_API_1 only selects the builder path in buildNotification.
     */
    private final static int NOTIFICATION_API_0 = 1000;
    private final static int NOTIFICATION_API_1 = 1100;


    /**
     * Returns false here, so broadcasts and buffer swaps go ahead; handleSensorEvent checks it
     * before each broadcast and each swap.
     */
    public boolean isLimitReached() {
        return false;
    }

    @Override
    public void onDestroy() {
        Log.v("gsensor", "Service : onDestroy() ");
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Removes the logging notification, including the one posted with notify before Android O.
        notificationManager.cancelAll();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            deleteNotificationChannels();
        }

        // Unregistering first stops new samples, so saveBuffers below sees the final contents of
        // the live buffer.
        if (sensorManager != null) {
            sensorManager.unregisterListener(sensorListener);
        }
        // Save any remaining buffered data before service is destroyed
        saveBuffers();

        // Each save thread finishes its insert before the database is closed below.
        if (firstSaveThread != null) {
            try {
                firstSaveThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (secondSaveThread != null) {
            try {
                secondSaveThread.join();
            } catch (InterruptedException e) {

                e.printStackTrace();
            }
        }

        // Closed only after both joins, so no insert runs against a closed database.
        if (database != null) {
            database.close();
        }
        if (dbHelper != null) {
            dbHelper.close();
        }
        // Pairs with the acquire in onStartCommand, the only place wakeLock is assigned, so
        // onDestroy expects onStartCommand to have run.
        wakeLock.release();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Logs 0 when AppUtil reports the app active and 1 otherwise.
        Log.v("gsensor", "Service:onStartCommand() :" + (AppUtil.isActive(context) == true ? 0 : 1));
        // Opens sensor.db at schema version 1; the writable handle is shared with all inserts
        // below and in the save threads.
        dbHelper = new SensorDbHelper(context, "sensor.db", null, 1);
        database = dbHelper.getWritableDatabase();

        ArrayList<LogData> a = new ArrayList<>();
        // Writes one row to the log table at each start, stamped with the current time.
        a.add(new LogData(-1L, System.currentTimeMillis(), "---", 1));
        LogTable.insertAll(context, database, a);

        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // A partial wake lock keeps the CPU running with the screen off, so sensor callbacks and
        // inserts continue.
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "GSensorLoggerPro_Tag");
        wakeLock.acquire();

        startTime = System.currentTimeMillis();
        Notification note;
        // Before Android O the notification is posted with notify and opens MainActivity when
        // tapped.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {   //others
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
            notificationBuilder = new NotificationCompat.Builder(this);
            notificationBuilder.setSmallIcon(R.drawable.ic_launcher);
            notificationBuilder.setContentIntent(pendingIntent);
            notificationBuilder.setContentTitle(getString(R.string.app_name));
            notificationBuilder.setContentText(getString(R.string.LOGGING_PROCESS));
            note = notificationBuilder.build();
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.notify(NOTIFICATION_API_0, note);
        } else {      //API>=26
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationHelper = new NotificationHelper(context);
            note = buildNotification(NOTIFICATION_API_1, context.getString(R.string.app_name), context.getString(R.string.LOGGING_PROCESS));
            // The service enters the foreground only when buildNotification returned a
            // notification.
            if (note != null) {
                startForeground(NOTIFICATION_API_0, note);
            }
        }


        sensorListener = new SensorEventListener() {
            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }

            @Override
            public void onSensorChanged(SensorEvent event) {
                handleSensorEvent(event);
            }
        };
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // Registered without a Handler, so callbacks arrive on the main thread, and all buffer
        // fields are changed only there. SENSOR_DELAY_GAME sets the sampling rate that fills the
        // 100-sample buffers.
        sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);

        // START_STICKY asks the system to restart the service after it is killed, which calls
        // onStartCommand again.
        return START_STICKY;
    }


    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }
}
