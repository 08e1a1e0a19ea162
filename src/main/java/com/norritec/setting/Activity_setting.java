/*
 * Settings screen that edits a FilterSetting received in the "Filter" extra and the axis flags in
 * the shared SettingData of Myapp. onCreate binds the views, sets RESULT_CANCELED as the default
 * result, reads the filter or creates a default one (disabled, type 0, period 4), then fills the
 * widgets. Pressing back goes through finishWithResult, which copies the widgets back and returns
 * the filter with RESULT_OK. Axis flags are written straight into SettingData instead of being
 * returned. Filter size spinner positions 0 to 14 match sizes 2 to 16.
 */
package com.norritec.setting;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.norritec.data.FilterSetting;
import com.norritec.data.SettingData;
import com.norritec.gsensor_debug.R;
import com.norritec.myapp.Myapp;

import app.util.WindowInsetsHelper;

public class Activity_setting extends AppCompatActivity {
    CheckBox cbFilter;
    Spinner spinnerFilterType, spinnerFilterSize;

    // sensorlog field
    CheckBox cbX, cbY, cbZ, cbV;
    CheckBox cbAvgX, cbAvgY, cbAvgZ, cbAvgV;
    LinearLayout layoutAvg;
    Myapp app;

    /**
     * Null until onCreate, which always leaves it non-null before updateViews reads it.
     */
    FilterSetting filterSetting = null;


    /**
     * cb_Filter  onClick event. Control visibility of layout_avg layout
     */
    public void OnCheckboxFilter_Click(View v) {
        // Reads the state after the click, the same rule updateViews uses when the screen loads.
        if (cbFilter.isChecked()) {
            layoutAvg.setVisibility(View.VISIBLE);
        } else {
            // goes invisible and take up no space
            layoutAvg.setVisibility(View.GONE);
        }
    }

    /**
     * Bind layout view with local object variables
     */
    public void bindViews() {
        cbFilter = findViewById(R.id.cb_filter);
        spinnerFilterType = findViewById(R.id.spinner_filterType);
        spinnerFilterSize = findViewById(R.id.spinner_filterSize);

        cbX = findViewById(R.id.cb_x);
        cbY = findViewById(R.id.cb_y);
        cbZ = findViewById(R.id.cb_z);
        cbV = findViewById(R.id.cb_v);
        cbAvgX = findViewById(R.id.cb_AVGX);
        cbAvgY = findViewById(R.id.cb_AVGY);
        cbAvgZ = findViewById(R.id.cb_AVGZ);
        cbAvgV = findViewById(R.id.cb_AVGV);

        layoutAvg = findViewById(R.id.ll_avg);
    }

    /**
     * save sensor filter setting
     */
    public void saveFilterData() {
        filterSetting.enabled = cbFilter.isChecked();
        // The spinner position is stored as the type, while updateViews shows any nonzero type as
        // position 1.
        filterSetting.type = spinnerFilterType.getSelectedItemPosition();
        filterSetting.period = filterSizeFromSpinner();

        // These flags change the shared SettingData at once, apart from the returned intent.
        app.settingData.xEnabled = cbX.isChecked();
        app.settingData.yEnabled = cbY.isChecked();
        app.settingData.zEnabled = cbZ.isChecked();
        app.settingData.vEnabled = cbV.isChecked();

        app.settingData.avgXEnabled = cbAvgX.isChecked();
        app.settingData.avgYEnabled = cbAvgY.isChecked();
        app.settingData.avgZEnabled = cbAvgZ.isChecked();
        app.settingData.avgVEnabled = cbAvgV.isChecked();
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        // Back is handled on its down event and consumed, so the default back handling never runs;
        // all other keys go to the superclass.
        if (action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Convert filter size to spinner index
     */
    public int filterSizeToIndex(int size) {
        switch (size) {
            case 2:
                return 0;
            case 3:
                return 1;
            case 4:
                return 2;
            case 5:
                return 3;
            case 6:
                return 4;
            case 7:
                return 5;
            case 8:
                return 6;
            case 9:
                return 7;
            case 10:
                return 8;
            case 11:
                return 9;
            case 12:
                return 10;
            case 13:
                return 11;
            case 14:
                return 12;
            case 15:
                return 13;
            case 16:
                return 14;
        }
        return 2;
    }

    /**
     * Get filter size from spinner index
     *
     * @return filter size
     */
    public int filterSizeFromSpinner() {
        int n;
        n = spinnerFilterSize.getSelectedItemPosition();
        switch (n) {
            case 0:
                return 2;
            case 1:
                return 3;
            case 2:
                return 4;
            case 3:
                return 5;
            case 4:
                return 6;
            case 5:
                return 7;
            case 6:
                return 8;
            case 7:
                return 9;
            case 8:
                return 10;
            case 9:
                return 11;
            case 10:
                return 12;
            case 11:
                return 13;
            case 12:
                return 14;
            case 13:
                return 15;
            case 14:
                return 16;
        }
        return 4;
    }

    /**
     * Update layout view components
     */
    public void updateViews() {

        SettingData sd = app.settingData;

        cbFilter.setChecked(filterSetting.enabled);
        // Type 0 selects position 0, and every other type selects position 1.
        if (filterSetting.type == 0) {
            spinnerFilterType.setSelection(0);
        } else {
            spinnerFilterType.setSelection(1);
        }
        int n = filterSizeToIndex(filterSetting.period);
        spinnerFilterSize.setSelection(n);           // 0..14  2..16

        cbX.setChecked(sd.xEnabled);
        cbY.setChecked(sd.yEnabled);
        cbZ.setChecked(sd.zEnabled);
        cbV.setChecked(sd.vEnabled);

        cbAvgX.setChecked(sd.avgXEnabled);
        cbAvgY.setChecked(sd.avgYEnabled);
        cbAvgZ.setChecked(sd.avgZEnabled);
        cbAvgV.setChecked(sd.avgVEnabled);
        // Set explicitly, because setChecked does not fire the checkbox's click handler.
        layoutAvg.setVisibility((cbFilter.isChecked() ? View.VISIBLE : View.GONE));

    }

    public void finishWithResult() {
        // Must run before putExtra so the intent carries the edited values.
        saveFilterData();           // update filterSetting

        Intent intent = new Intent();
        // Uses the same key onCreate reads, so the caller gets back the object it passed in, now
        // edited.
        intent.putExtra("Filter", filterSetting);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        bindViews();
        // If the screen closes any way other than finishWithResult, the caller sees
        // RESULT_CANCELED.
        setResult(Activity.RESULT_CANCELED);
        setTitle(getString(R.string.SETTING));

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(R.string.SETTING);

        // Handle edge-to-edge display
        WindowInsetsHelper.setupEdgeToEdge(this);

        Intent i = getIntent();
        Bundle b = i.getExtras();
        if (b != null) {
            filterSetting = b.getParcelable("Filter");
        }
        if (filterSetting == null) {
            filterSetting = new FilterSetting(false, 0, 4);
        }

        // Must be assigned before updateViews, which reads app.settingData created in
        // Myapp.onCreate.
        app = (Myapp) getApplication();
        updateViews();
    }
}
