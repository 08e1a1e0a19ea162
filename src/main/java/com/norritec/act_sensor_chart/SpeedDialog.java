/*
 * Shows the speeds x1, x2, x4 and x8 as a single-choice list and reports the button pressed
 * through a DialogCallback. The caller then reads the chosen speed with getSpeed.
 */
package com.norritec.act_sensor_chart;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import app.dialog.DialogCallback;

/**
 * Lets the user pick the playback speed. OK reports RESULT_SPEED, Cancel RESULT_CANCEL.
 */
public class SpeedDialog {
    public static final int RESULT_SPEED = 0;
    public static final int RESULT_CANCEL = 1;
    static final int[] FACTORS = {1, 2, 4, 8};

    AlertDialog.Builder builder;
    DialogCallback callback;
    /**
     * Index into FACTORS. It starts at 0, so a speed whose factor is not listed preselects x1.
     */
    int selected;

    public void setup(Context context, Activity activity, String title, SpeedData speed, String ok, String cancel) {
        String[] names = new String[FACTORS.length];
        for (int i = 0; i < FACTORS.length; i++) {
            names[i] = "x" + FACTORS[i];
            if (FACTORS[i] == speed.factor) selected = i;
        }
        // Tapping a row only updates selected. Nothing is reported until OK or Cancel is pressed,
        // and the tag passed back is always empty.
        builder = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setSingleChoiceItems(names, selected, (d, which) -> selected = which)
                .setPositiveButton(ok, (d, which) -> report(RESULT_SPEED))
                .setNegativeButton(cancel, (d, which) -> report(RESULT_CANCEL));
    }

    void report(int result) {
        if (callback != null) callback.onResult("", result);
    }

    public void show() {
        builder.show();
    }

    public void setCallback(DialogCallback callback) {
        this.callback = callback;
    }

    public SpeedData getSpeed() {
        return new SpeedData(FACTORS[selected]);
    }
}
