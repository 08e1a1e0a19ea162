/*
 * Application subclass holding app-wide state that screens reach through getApplication(): locale,
 * preference data, SettingData, a pending text, checked-item flags and the edition flags. onCreate
 * reads the current locale, applies the stored language when its index is nonzero, creates the
 * preference and settings objects, and resets the edition to free without pro. loadDemoData later
 * replaces both edition values from a purchase list.
 */
package com.norritec.myapp;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.norritec.about.PreferenceData;
import com.norritec.data.SettingData;
import com.norritec.inapp.DemoData;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * class: Myapp
 * Description : Custom Application class.
 */

public class Myapp extends Application {

    public Locale locale;
    public PreferenceData preferenceData;

    Context context = this;
    public SettingData settingData;
    String pendingText = "";
    /**
     * Null until some other code assigns it; countChecked treats null as zero checked items.
     */
    public boolean[] checkedItems;

    public String getPendingText() {
        return pendingText;
    }

    public void initSettings() {
        settingData = new SettingData(this);
    }

    public void setPendingText(String s) {
        pendingText = s;
    }

    public String getFilesPath() {
        File file = context.getFilesDir();
        // A null files directory yields an empty path string instead of an exception.
        if (file == null) {
            return "";
        }
        return file.getAbsolutePath();
    }

    public String getDataDirectory() {
        return getFilesPath();
    }

    // number of checked items
    public int countChecked() {
        if (checkedItems == null) {
            return 0;
        }
        int count = 0;
        // For example, {true, false, true} counts 2.
        for (int i = 0; i < checkedItems.length; i++) {
            if (checkedItems[i]) {
                count += 1;
            }
        }
        return count;
    }
    /* =========================================================================================
     *   start : editions
     * =========================================================================================*/

    final String[] skus = new String[]{"sku_gsensor_lite_to_pro", "sku_gsensor_chart"};

    private int edition;                 // edition of application
    private boolean proUnlocked;         // pro is purchased



    // sku ids
    public String[] getSkus() {
        return skus;
    }

    public String getEditionName() {
        // Only edition 1 has a name ("Pro"); 0 and every other value give an empty string.
        if (edition == 0) {
            return "";
        } else if (edition == 1) {
            return "Pro";
        } else {
            return "";
        }
    }

    public boolean isProUnlocked() {
        return proUnlocked;
    }

    // Application is free if edition = 0
    public boolean isFree() {
        // Only edition 0 counts as free, so edition 1 or any other value returns false.
        if (edition == 0) {
            return true;
        } else {
            return false;
        }
    }

    // assuming array size = 2. (2nd demo = pro)
    public void loadDemoData(ArrayList<DemoData> arrData) {
        edition = DemoData.getEdition(arrData);
        // A list with fewer than two entries throws IndexOutOfBoundsException here.
        proUnlocked = arrData.get(1).iapData.purchased;
    }

    @Override
    public void onCreate() {
        Log.v("gsensor", "myapp:onCreate");
        super.onCreate();
        // The locale is read before any stored language is applied, so it reflects the state at
        // startup.
        locale = PreferenceData.getCurrentLocale(context);
        PreferenceData pd = new PreferenceData(context);
        if (pd.getLanguageIndex() != 0) {
            pd.applyLocale(context, this);
        }
        preferenceData = new PreferenceData(context);
        initSettings();

        // Every process start begins as free with pro locked, until loadDemoData is called.
        edition = 0;
        proUnlocked = false;
    }



    /* =========================================================================================
     *   end: editions
     * =========================================================================================*/

}
