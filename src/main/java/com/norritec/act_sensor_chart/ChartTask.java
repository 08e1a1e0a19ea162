/*
 * Runs a polling loop on a background thread that pages through a log's sensor rows and hands each
 * page to the UI handler. The UI thread calls updateProgress, pause, stop and applySpeed while the
 * loop runs. The first three and the loop body share the task's monitor, so a command never lands
 * halfway through a page read.
 */
package com.norritec.act_sensor_chart;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.norritec.data.SensorData;

import java.util.ArrayList;

import app.db.SensorDao;

/**
 * Plays a log through Activity_sensor_chart2. It starts paused; updateProgress plays from a
 * window start. While playing it reads the updateSize samples after the window every updateMs
 * (divided by the speed factor) and posts CMD_UI_REFILL with them and the new window start.
 * pause posts CMD_UI_PENDING, stop posts CMD_UI_RESTART, and the end of the log
 * CMD_UI_STOPPED.
 */
public class ChartTask extends AsyncTask<String, Void, Void> {
    final Context context;
    final Handler handler;
    final long logId;
    final ChartUpdatePara para;
    /**
     * Index of the first sample in the shown window; the next read starts windowSize rows past it.
     */
    volatile int start;
    volatile boolean playing = false;
    volatile SpeedData speed;

    public ChartTask(Context context, Activity activity, Handler handler, long logId, ChartUpdatePara para, int startIndex, SpeedData speed) {
        this.context = context;
        this.handler = handler;
        this.logId = logId;
        this.para = para;
        this.start = startIndex;
        this.speed = speed;
    }

    /**
     * The command goes in arg1 and the window start in arg2, so the handler switches on arg1.
     */
    void post(int cmd, int arg2, Object obj) {
        Message msg = handler.obtainMessage();
        msg.arg1 = cmd;
        msg.arg2 = arg2;
        msg.obj = obj;
        handler.sendMessage(msg);
    }

    public synchronized void updateProgress(int progress) {
        start = progress;
        playing = true;
    }

    public synchronized void pause() {
        playing = false;
        post(Activity_sensor_chart2.CMD_UI_PENDING, start, null);
    }

    public synchronized void stop() {
        playing = false;
        start = 0;
        post(Activity_sensor_chart2.CMD_UI_RESTART, 0, null);
    }

    public void applySpeed(SpeedData speed) {
        this.speed = speed;
    }

    @Override
    protected Void doInBackground(String... args) {
        while (!isCancelled()) {
            try {
                // Speed divides the delay with integer division: updateMs 200 and factor 4 wake
                // the loop every 50 ms. Both max calls keep the divisor and the sleep at 1 or
                // more.
                Thread.sleep(Math.max(1, para.updateMs / Math.max(1, speed.factor)));
            } catch (InterruptedException e) {
                // An interrupt, such as cancel(true) delivers, ends the task.
                return null;
            }
            synchronized (this) {
                if (!playing) continue;
                ArrayList<SensorData> next = SensorDao.querySensorData(context, "where LOG_ID=" + logId,
                        "order by ELAPSE ASC", "Limit " + para.updateSize, "offset " + (start + para.windowSize));
                if (next.isEmpty()) {
                    playing = false;
                    post(Activity_sensor_chart2.CMD_UI_STOPPED, 0, null);
                    continue;
                }
                // start moves by the rows actually read, so a short last page advances it by less
                // than updateSize.
                start += next.size();
                post(Activity_sensor_chart2.CMD_UI_REFILL, start, next);
            }
        }
        return null;
    }
}
