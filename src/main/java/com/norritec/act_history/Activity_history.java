/*
 * Lists finished sensor logs from the SQLite table log (rows with LOGGING=0, largest ELAPSE first)
 * and lets the user check, delete, chart, annotate and export them. Which rows are checked lives
 * in Myapp's checkedItems array, indexed by list position and shared with the adapter;
 * selectionMode decides whether a tap toggles a check or opens the per-log action dialog. Exports
 * go through a format dialog and then either the built-in file manager (request 2000) or the
 * system folder picker (2001), and onActivityResult routes each request code to saving, sharing
 * (2002) or a new filter (2003). Deletion runs in LogDeleteTask, which posts message 1000 back
 * through HistoryHandler so the list can be reloaded.
 */
package com.norritec.act_history;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.norritec.about.Activity_about;
import com.norritec.act_sensor_chart.Activity_sensor_chart2;
import com.norritec.chart.Activity_preview_chart;
import com.norritec.data.FilterSetting;
import com.norritec.data.GSensorData;
import com.norritec.data.LogData;
import com.norritec.fm.fileManager_activity;
import com.norritec.gsensor_debug.R;
import com.norritec.myapp.Myapp;
import com.norritec.setting.Activity_setting;

import app.db.LogCursorReader;
import app.db.LogDao;
import app.db.SensorDbHelper;
import app.dialog.ItemActionDialog;
import app.dialog.MediaScanUtil;
import app.dialog.MessageDialog;
import app.dialog.SelectAllDialog;
import app.dialog.TextInputDialog;
import app.export.LogExportTask;
import app.export.SaveTask;
import app.logs.LogDeleteTask;
import app.logs.LogHistoryAdapter;
import app.logs.PreviewBuyDialog;
import app.util.AlertHelper;
import app.util.AppUtils;
import app.util.CipherUtil;
import app.util.DateUtils;
import app.util.EmulatorDetector;
import app.util.ErrorReport;
import app.util.FileNotifyUtil;
import app.util.FileUtils;
import app.util.HashUtils;
import app.util.StatusHolder;
import app.util.ThemeUtils;
import app.util.WindowInsetsHelper;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

import storage.PersistentUriUtil;

/** 顯示歷史記錄，支援勾選刪除、呼叫檔案管理器讀寫 CSV。 */
public class Activity_history extends AppCompatActivity implements View.OnClickListener {
    /**
     * The activity itself, passed to every dialog, task and intent it starts.
     */
    final Context context = this;
    /**
     * Created in onCreate and again for request 2004; onDestroy closes it, and the database taken
     * from it.
     */
    SensorDbHelper dbHelper;  //Database helper
    SQLiteDatabase database;
    LogHistoryAdapter listAdapter;
    Myapp myApp;    // global variables
    /**
     * True while the user is checking rows; it switches what a tap does and what the title shows.
     */
    boolean selectionMode;
    /**
     * Result of the last query, read by the adapter and by onItemClicked; it is null when the
     * table had no matching rows or the query threw.
     */
    Cursor cursor = null;
    /**
     * Log chosen for export. The file name arrives later in onActivityResult, so the log is kept
     * here and in the saved instance state until then.
     */
    LogData selectedLogData;

    /**
     * One dialog shared with the delete, save and export tasks; it is dismissed in onDestroy.
     */
    ProgressDialog progressDialog;
    /**
     * Current filter. It is sent to the settings screen, shown through describe, and handed to
     * both export tasks.
     */
    FilterSetting filter;

    ImageButton btn_filter, btn_share, btn_select, btn_delete;
    ListView lv;

    TextView tv_filter;  //FILTER condition

    /**
     * File name typed in the save-location dialog; LogExportTask receives it when writing through
     * a picked folder.
     */
    String safFilename = "";
    /**
     * Format chosen in the save-format dialog, kept for the file manager's extension filter and
     * for LogExportTask.
     */
    boolean csvFormat = true;  //CSV or TSV

    HistoryHandler handler;
    /**
     * Seeded with the current time in onCreate and used only by handleItemClick.
     */
    private Random random;

    @Override
    public void onClick(View v) {
        if (v == btn_filter) {
            openFilterSettings();
        }
        if (v == btn_share) {
            openFileChooser();
        }
        if (v == btn_select) {
            showSelectionOptions();
        }
        if (v == btn_delete) {
            confirmDelete();
        }
    }

    /**
     * Static, and holds the activity only through a WeakReference, so a message still queued after
     * the activity is gone neither keeps it in memory nor touches it.
     */
    private static class HistoryHandler extends Handler {
        private final WeakReference activityRef;

        public HistoryHandler(Activity_history activity) {
            activityRef = new WeakReference(activity);
        }

        /**
         * Only message 1000, sent when a delete finishes, is acted on; any other what value is
         * ignored.
         */
        public void handleMessage(Message msg) {
            if (msg == null) {
                return;
            }
            switch (msg.what) {
                case 1000: //delete completed
                    Activity_history activity = (Activity_history) activityRef.get();
                    if (activity != null) activity.showDeleteCompleted(msg);
                    break;
            }
        }
    }

    /**
     * The message's contents are not read. The list is reloaded only after the user answers the
     * dialog with the positive button.
     */
    public void showDeleteCompleted(Message message) {
        Log.d("gsensor", "onAsync_update_listview: ");
        MessageDialog dialog = new MessageDialog();
        dialog.setupMessageIcon(context, this, getString(R.string.MESSAGE), getString(R.string.delete_completed), getString(R.string.OK), R.drawable.ic_launcher);
        dialog.showDialog();
        dialog.setListener((s, result) -> {
            if (result == MessageDialog.resultPositive) {
                refreshList();
            }
        });
    }

    /**
     * Opens the built-in file manager in mode 2 with no extension filter; the picked FILENAME
     * comes back under request 2002 and goes to shareFile.
     */
    public void openFileChooser() {
        Intent intent = new Intent(context, fileManager_activity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("TYPE", 2);
        bundle.putString("FILTER", "*.*");
        bundle.putString("TITLE", getString(R.string.SELECT_A_FILE));

        //SDcard folder info
        bundle.putString("DEF_FILE_OR_PATH", myApp.getFilesPath());
        bundle.putInt("FLAG", 1); // use default folder or cached folder

        bundle.putInt("APP_ICON_ID", R.drawable.ic_launcher);
        bundle.putString("APP_NAME", getString(R.string.app_name));
        bundle.putString("SDCARD_FOLDER", "G-Sensor_Debug");
        intent.putExtras(bundle);
        startActivityForResult(intent, 2002);
    }

    /**
     * Asks for confirmation only when at least one row is checked; deleteSelectedItems checks the
     * count again itself.
     */
    public void confirmDelete() {
        if (myApp.countChecked() == 0) {
            AlertHelper.showAlert(context, getString(R.string.MESSAGE), getString(R.string.NO_ITEM_SELECTED));
        } else {
            MessageDialog dialog = new MessageDialog();
            dialog.setupWithIcon(context, this, getString(R.string.MESSAGE), getString(R.string.DELETE_HISTORY_ASK), getString(R.string.YES), getString(R.string.NO), R.drawable.ic_launcher);
            dialog.showDialog();
            dialog.setListener((s, result) -> {
                if (result == MessageDialog.resultPositive) {
                    deleteSelectedItems();
                }
            });
        }
    }

    /**
     * The filter goes out under the key "Filter" and comes back under the same key in the 2003
     * result, where applyFilter takes it.
     */
    public void openFilterSettings() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("Filter", filter);
        Intent i = new Intent(context, Activity_setting.class);
        i.putExtras(bundle);
        startActivityForResult(i, 2003);
    }

    /**
     * Select all checks every row and enters selection mode; deselect clears them all and leaves
     * it.
     */
    public void showSelectionOptions() {
        SelectAllDialog dialog = new SelectAllDialog();
        dialog.setup(context, this);
        dialog.show();
        //listener
        dialog.setListener((s, result) -> {
            if (result == SelectAllDialog.resultSelectAll) {
                selectAll(true);
            }
            if (result == SelectAllDialog.resultDeselect) {
                selectAll(false);
            }
        });

    }

    /**
     * Read-only chart shown when the full chart is locked and the user picks preview.
     */
    public void openPreviewChart(LogData logData) {
        Log.d("gsensor", "preview_chart: ");
        Bundle bundle = new Bundle();
        bundle.putParcelable("LogData", logData);
        Intent i = new Intent(context, Activity_preview_chart.class);
        i.putExtras(bundle);
        startActivity(i);
    }

    /**
     * Every change of mode also rewrites the title, which differs between the two modes.
     */
    public void setSelectionMode(boolean bSelectionMode) {
        selectionMode = bSelectionMode;
        updateTitle();
    }

    public void updateFilterText() {
        // filter must be set by now; describe turns it into the label shown above the list.
        String s = filter.describe(context);
        tv_filter.setText(s);
    }

    /**
     * ListView only has child views for visible rows, so the adapter position is shifted by the
     * first visible position. For example index 12 with row 10 at the top gives child 2; a row
     * scrolled off screen gives null and is left alone.
     */
    public void updateItemBackground(int index) {
        int firstpos = lv.getFirstVisiblePosition();
        int realpos = index - firstpos;
        View v = lv.getChildAt(realpos);
        if (v == null) {
            return;
        }

        // Four colours: the normal or highlight background of the dark or light theme, chosen by
        // the row's checked flag.
        if (ThemeUtils.isDarkTheme(this)) {
            //dark theme
            if (!myApp.checkedItems[index]) {
                v.setBackgroundColor(ContextCompat.getColor(context, R.color.listview_dark_theme_bg));
            } else {
                v.setBackgroundColor(ContextCompat.getColor(context, R.color.listview_dark_highlight_bg));
            }
        } else {
            //light theme
            if (!myApp.checkedItems[index]) {
                v.setBackgroundColor(ContextCompat.getColor(context, R.color.listview_light_theme_bg));
            } else {
                v.setBackgroundColor(ContextCompat.getColor(context, R.color.listview_light_highlight_bg));
            }
        }
    }

    /**
     * Outside selection mode the title is the history caption; inside it is just the number of
     * checked rows, for example "3".
     */
    public void updateTitle() {
        if (selectionMode == false) {
            String s = getString(R.string.history);
            setTitle(s);
        } else {
            String s = "";
            s += myApp.countChecked();
            setTitle(s);
        }
    }

    /**
     * Collects the positions of checked rows into an array sized by the count. With six rows and
     * rows 1 and 4 checked, count is 2 and checkedIndex becomes {1, 4}.
     */
    public void deleteSelectedItems() {
        int count = myApp.countChecked();
        if (count == 0) {
            AlertHelper.showAlert(context, getString(R.string.app_name), getString(R.string.NO_ITEM_SELECTED));
        } else {
            //count checked item No.
            int[] checkedIndex = new int[count];
            // count is reused as the write position into checkedIndex while scanning every
            // position the adapter reports.
            count = 0;
            for (int i = 0; i < listAdapter.getCount(); i++) {
                if (myApp.checkedItems[i]) {
                    checkedIndex[count] = i;
                    count++;
                }
            }
            // The task is given the handler so that it can post message 1000 when it finishes,
            // which leads to showDeleteCompleted.
            LogDeleteTask task = new LogDeleteTask(context, myApp, this, progressDialog, handler, checkedIndex);
            task.execute("");
        }
    }

    /**
     * Only the label changes here; refreshList's query does not use the filter, which is read
     * later by the export tasks.
     */
    public void applyFilter(FilterSetting newFilter) {
        this.filter = newFilter;
        updateFilterText();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A back press is taken on key down and sent to handleBackPress, so selection mode can be
        // left without closing the screen.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                handleBackPress();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Must run after setContentView, since it looks the views up in that layout, and before the
     * buttons or the filter label are used.
     */
    public void bindViews() {
        tv_filter = (TextView) findViewById(R.id.tv_filter);
        lv = (ListView) findViewById(R.id.lv);
        btn_filter = (ImageButton) findViewById(R.id.ibtn_filter);
        btn_share = (ImageButton) findViewById(R.id.ibtn_share);
        btn_select = (ImageButton) findViewById(R.id.ibtn_select);
        btn_delete = (ImageButton) findViewById(R.id.ibtn_delete);
        btn_filter.setOnClickListener(this);
        btn_share.setOnClickListener(this);
        btn_select.setOnClickListener(this);
        btn_delete.setOnClickListener(this);
    }

    /**
     * Stores the log and format first, because the chosen path only comes back asynchronously. On
     * KitKat or older the built-in file manager opens directly in mode 1; newer versions first get
     * a dialog asking for a file name and where to save.
     */
    public void showSaveFileChooser(boolean csvFormat, LogData selLogData) {
        this.selectedLogData = selLogData;
        this.csvFormat = csvFormat;
        
        if (AppUtils.isSdkAtMost(Build.VERSION_CODES.KITKAT)) {
            Intent intent = new Intent(context, fileManager_activity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("TYPE", 1);
            if (csvFormat) {
                bundle.putString("FILTER", "csv");
            } else {
                bundle.putString("FILTER", "tsv");
            }
            // Holds the last saved file name, which is set after a successful save. When it is
            // empty the manager starts in the app's files folder with FLAG 1; otherwise it starts
            // at that file with FLAG 0.
            String pendingFileName = myApp.getPendingText();
            if (pendingFileName.length() == 0) {
                bundle.putString("DEF_FILE_OR_PATH", myApp.getFilesPath());
                bundle.putInt("FLAG", 1);
            } else {
                bundle.putString("DEF_FILE_OR_PATH", pendingFileName);
                bundle.putInt("FLAG", 0);
            }

            bundle.putInt("APP_ICON_ID", R.drawable.ic_launcher);
            bundle.putString("APP_NAME", getString(R.string.app_name));
            bundle.putString("SDCARD_FOLDER", "G-Sensor_Debug");
            intent.putExtras(bundle);
            startActivityForResult(intent, 2000);
        } else {
            LayoutInflater inflater = getLayoutInflater();
            View layout = inflater.inflate(R.layout.dialog_save_location, null);
            AlertDialog.Builder dialog = new AlertDialog.Builder(context);
            dialog.setTitle(getString(R.string.app_name));
            dialog.setView(layout);

            RadioGroup radioGroup = (RadioGroup) layout.findViewById(R.id.rad_save_loc);
            EditText et_name = (EditText) layout.findViewById(R.id.et_filename);
            // The suggested name is the current local time as fourteen digits, from year down to
            // seconds.
            et_name.setText(new SimpleDateFormat("yyyyMMddHHmmss").format(System.currentTimeMillis()));

            //ok cancel button
            dialog.setPositiveButton(context.getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The radio button for the default location means the app folder and the
                    // built-in manager; any other choice opens the system folder picker.
                    boolean bDefault = (radioGroup.getCheckedRadioButtonId() == R.id.rad_default_loc);
                    String filename = et_name.getText().toString().trim();
                    onSaveLocationChosen(filename, bDefault);
                }
            });
            dialog.setNegativeButton(context.getResources().getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            // Not cancelable, so only the two buttons can close it.
            dialog.setCancelable(false);
            dialog.create().show();
        }
    }


    /**
     * Asks for CSV or TSV before asking where to save. Any selection other than radio_csv counts
     * as TSV.
     */
    public void showSaveFormatDialog(LogData selLogData) {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.dialog_save_csv, null);
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle(getString(R.string.SAVE));
        dialog.setView(layout);
        dialog.setCancelable(false);

        RadioGroup radioGroup = (RadioGroup) layout.findViewById(R.id.radioGroup1);

        //ok cancel button
        dialog.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                boolean csv = (radioGroup.getCheckedRadioButtonId() == R.id.radio_csv);
                showSaveFileChooser(csv, selLogData);
            }
        });
        dialog.setNegativeButton(getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        dialog.create().show();
    }

    public void refreshList() {
        // The old cursor is closed before it is replaced, so each reload leaves one open cursor at
        // most.
        try {
            if (cursor != null) {
                cursor.close();
            }
            // Shows only rows whose LOGGING column is 0, sorted by ELAPSE from largest to
            // smallest.
            String sql = "select * from log where LOGGING=0  order by ELAPSE desc ";
            Log.d("gsensor", "RefreshDB_and_listview_cursor: " + sql);
            cursor = database.rawQuery(sql, null);
            // When there are no rows the adapter gets null instead of an empty cursor, which is
            // closed; a failed query also ends with null.
            if (!cursor.moveToFirst()) {
                cursor.close();
                cursor = null;
            }
        } catch (Exception e) {
            // After any exception the adapter is given a null cursor, the same as for an empty
            // table.
            Log.i("gsensor", e.getMessage());
            cursor = null;
        }
        listAdapter.setCursor(cursor);
        listAdapter.notifyDataSetChanged();
        // Leaves selection mode and resets the title; the flags in checkedItems are not cleared
        // here.
        setSelectionMode(false);
        Log.v("gsensor", "count=" + listAdapter.getCount());
    }


    /**
     * The keys must match the ones written in onSaveInstanceState, or the value comes back as null
     * or false.
     */
    public void restoreState(Bundle savedInstanceState) {
        Log.v("gsensor", "RestoreVariableFrom_Bundle ");
        selectedLogData = savedInstanceState.getParcelable("selectedLogData");
        filter = savedInstanceState.getParcelable("filter");
        selectionMode = savedInstanceState.getBoolean("bSelectionMode");
        csvFormat = savedInstanceState.getBoolean("gbCSV");
        safFilename = savedInstanceState.getString("gSAF_filename");
    }

    /**
     * Takes a lasting permission on the picked folder, then exports into it after the point-limit
     * check.
     */
    public void handleSafUri(Uri uri) {
        PersistentUriUtil.takePermission(this, uri);
        exportCsvToUriWithSizeCheck(uri);
    }

    /**
     * 儲存 CSV 前先確認使用者授權與點數上限。
     * @param filename CSV 檔名。
     */
    public void saveWithSizeCheck(String filename) {
        // Without a chosen log there is nothing to export, so the request is only logged.
        if (selectedLogData == null) {
            Log.e("gsensor", "SaveFile_Handler: selectedLogData=null");
            return;
        }

        // In the free build, logs of 10000 points or more first show the limit message, and the
        // export runs only after OK. For example stepCount 12000 shows the dialog, while 9999
        // exports at once.
        if (myApp.isFree() && selectedLogData.stepCount >= 10000L) {
            // The limit 10000 is put into the localized message with the default locale.
            String msg = String.format(Locale.getDefault(), getString(R.string.lite_limit_point_message), 10000);
            MessageDialog dialog = new MessageDialog();
            dialog.setupMessageIcon(context, this, getString(R.string.MESSAGE), msg, getString(R.string.OK), R.drawable.ic_launcher);
            dialog.showDialog();
            dialog.setListener((s, result) -> {
                if (result == MessageDialog.resultPositive) {
                    exportCsvFile(filename);
                }
            });
        } else {
            exportCsvFile(filename);
        }
    }

    /**
     * 實際執行 DB → CSV 檔案。
     */
    public void exportCsvFile(String filename) {
        // The lists start empty; SaveTask gets the log's rowId and the filter and writes the file
        // itself.
        ArrayList<GSensorData> sensorData = new ArrayList<>();
        ArrayList gpsData = new ArrayList<>();
        SaveTask task = new SaveTask(context, this, progressDialog, filename, sensorData, gpsData, filter, selectedLogData.rowId);
        task.execute("");
        task.setResultListener((s, result) -> {
            // A result of 0 means success. The file name is then remembered as pending, so the
            // next save dialog starts there, and the new file is announced to the system.
            if (result == 0) {
                myApp.setPendingText(filename);
                AlertHelper.showMessage(context, getString(R.string.WR_CSV_COMPLETE));
                FileNotifyUtil.notifyFile(context, filename);
            }
        });
    }

    public void exportCsvToUriWithSizeCheck(Uri fileUri) {
        // Same rule as saveWithSizeCheck, but for a file under a folder picked with the system
        // picker.
        if (selectedLogData == null) {
            Log.e("gsensor", "SaveFile_Handler_SAF: selectedLogData=null");
            return;
        }
        if (myApp.isFree() && selectedLogData.stepCount >= 10000L) {
            String msg = String.format(Locale.getDefault(), getString(R.string.lite_limit_point_message), 10000);
            MessageDialog dialog = new MessageDialog();
            dialog.setupMessageIcon(context, this, getString(R.string.MESSAGE), msg, getString(R.string.OK), R.drawable.ic_launcher);
            dialog.showDialog();
            dialog.setListener((s, result) -> {
                if (result == MessageDialog.resultPositive) {
                    exportCsvToUri(fileUri);
                }
            });
        } else {
            exportCsvToUri(fileUri);
        }
    }

    public void exportCsvToUri(Uri fileUri) {
        ArrayList<GSensorData> allData = new ArrayList<>();
        ArrayList gpsData = new ArrayList<>();

        // allData is filled by GSensorData.filterAll using the current filter before the task
        // starts.
        GSensorData.filterAll(filter, allData);

        LogExportTask task = new LogExportTask(context, this, progressDialog, safFilename, allData, gpsData, filter, fileUri, csvFormat, selectedLogData.rowId);
        task.execute("");

        // On result 0 the URI the task wrote is handed to MediaScanUtil so the new file shows up
        // elsewhere, and a completion message is shown.
        task.setListener((s, result) -> {
            if (result == 0) {
                Log.d("gsensor", "setMyTaskComplete: saf fileuri = " + task.getOutputUri());
                MediaScanUtil.scanFile(context, task.getOutputUri());
                AlertHelper.showMessage(context, getString(R.string.WR_CSV_COMPLETE));
            }
        });
    }

    /**
     * 呼叫內建 File Manager，讓使用者挑選輸出路徑與檔名。
     * @param csvFormat true=CSV, false=TSV。
     */
    public void openSaveFileManager(boolean csvFormat) {
        // Opened after the default location is chosen. By then onSaveLocationChosen has set the
        // pending name to the files path plus the typed name, so the manager starts at that file
        // with FLAG 0.
        Intent intent = new Intent(context, fileManager_activity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("TYPE", 1);
        if (csvFormat) {
            bundle.putString("FILTER", "csv");
        } else {
            bundle.putString("FILTER", "tsv");
        }
        String pendingFileName = myApp.getPendingText();
        if (pendingFileName.length() == 0) {
            bundle.putString("DEF_FILE_OR_PATH", myApp.getFilesPath());
            bundle.putInt("FLAG", 1);
        } else {
            bundle.putString("DEF_FILE_OR_PATH", pendingFileName);
            bundle.putInt("FLAG", 0);
        }
        bundle.putInt("APP_ICON_ID", R.drawable.ic_launcher);
        bundle.putString("APP_NAME", getString(R.string.app_name));
        bundle.putString("SDCARD_FOLDER", "G-Sensor_Debug");
        intent.putExtras(bundle);
        startActivityForResult(intent, 2000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.v("gsensor", "onActivityResult( )");
        String filename;
        // Each request code was set by one of the launch methods above; an unknown code is
        // ignored.
        switch (requestCode) {
            case (2000): // save to file (Android 5.0 below) , maybe canceled
                // A missing intent or an empty FILENAME means nothing was chosen; resultCode is
                // not checked for this request.
                if (data == null) {
                    break;
                }
                filename = data.getStringExtra("FILENAME");
                if (filename == null) {
                    filename = "";
                }
                if (filename.equals("")) {
                    break;
                }
                saveWithSizeCheck(filename);
                break;

            case (2001): //Save to file (SAF) (Android 5.0+)
                if (resultCode == RESULT_OK) {
                    // takePersistableUriPermission accepts only the read and write grant bits, so
                    // the returned flags are masked down to those first.
                    int takeFlags = data.getFlags();
                    takeFlags &= (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    getContentResolver().takePersistableUriPermission(data.getData(), takeFlags);
                    handleSafUri(data.getData());
                }
                break;
            case (2002): // share log file
                if (data == null) {
                    break;
                }

                filename = data.getStringExtra("FILENAME");
                if (filename == null) {
                    filename = "";
                }

                // Sharing needs both RESULT_OK and a non-empty file name.
                if ((filename.length() != 0) && (resultCode == RESULT_OK)) {
                    shareFile(filename);
                }
                break;

            case (2003): // Filter setting
                if (resultCode == RESULT_OK) {
                    if (data == null) {
                        break;
                    }
                    Bundle bundle = data.getExtras();
                    if (bundle == null) {
                        break;
                    }
                    applyFilter(bundle.getParcelable("Filter"));
                }
                break;

            // Reopens the database helper and database; the list is reloaded on the next onResume.
            case (2004):
                dbHelper = new SensorDbHelper(context, "sensor.db", null, 1);
                database = dbHelper.getWritableDatabase();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are bound right after the layout is set, because updateFilterText and the list
        // setup below use them.
        setContentView(R.layout.activity_history);
        // Fixed to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        myApp = (Myapp) getApplication();
        bindViews();
        setTitle(getString(R.string.history));

        // Toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(R.string.history);


        WindowInsetsHelper.setupEdgeToEdge(this);

        // The filter comes from saved state or from the launching intent. It must be set before
        // updateFilterText, which calls filter.describe.
        if (savedInstanceState != null) {
            // A recreated activity gets back its filter, chosen log, format, file name and mode; a
            // fresh start takes the filter from the launching intent.
            restoreState(savedInstanceState);
        } else {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                filter = (FilterSetting) bundle.getParcelable("filter");
            }
        }

        //database
        dbHelper = new SensorDbHelper(context, "sensor.db", null, 1);
        // The adapter starts with the null cursor; onResume's refreshList provides the first real
        // one.
        database = dbHelper.getWritableDatabase();
        listAdapter = new LogHistoryAdapter(context, this, cursor, true);
        lv.setAdapter(listAdapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                handleItemClick(i);
            }
        });

        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Returns true so a long press does not also fire the normal click.
                onItemLongClicked(i);
                return true;
            }
        });
        // Must exist before any delete starts, since LogDeleteTask is given this handler.
        handler = new HistoryHandler(this);
        progressDialog = new ProgressDialog(this);

        // Runs last, once the filter and tv_filter are both set.
        updateFilterText();
        random = new Random(System.currentTimeMillis());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the shared progress dialog so it is not left attached to a destroyed window.
        dismissProgressDialog();
        if (cursor != null) {
            cursor.close();
        }
        dbHelper.close();
    }

    @Override
    protected void onResume() {
        Log.d("gsensor", "Activity_history : onResume: ");
        super.onResume();
        // Reloads on every return to the screen, for example after a chart or settings screen
        // closes.
        refreshList();  // re-read log list from DB
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        Log.v("gsensor", "onSaveInstanceState ");
        savedInstanceState.putParcelable("selectedLogData", selectedLogData);
        savedInstanceState.putParcelable("filter", filter);
        savedInstanceState.putBoolean("bSelectionMode", selectionMode);
        savedInstanceState.putBoolean("gbCSV", csvFormat);
        savedInstanceState.putString("gSAF_filename", safFilename);
    }

    public void shareFile(String filename) {
        FileUtils.shareFile(context, filename);
    }

    /**
     * The default location records files path plus name as pending and opens the built-in manager;
     * otherwise the system folder picker opens under request 2001.
     */
    public void onSaveLocationChosen(String filename, boolean defaultLocation) {
        safFilename = filename;
        if (defaultLocation) {
            myApp.setPendingText(myApp.getFilesPath() + "/" + safFilename);
            openSaveFileManager(csvFormat);
        } else {
            // Choose a directory using the system's file picker.
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            intent.putExtra("android.content.extra.SHOW_ADVANCED", true);
            startActivityForResult(intent, 2001);
        }
    }

    public void handleBackPress() {
        // In selection mode, back clears every check and leaves the mode instead of closing the
        // screen.
        if (selectionMode) {
            selectAll(false);
        } else {
            finish();
        }
    }


    public void selectAll(boolean bSelected) {
        // Loops over the adapter's current row count, so with five rows only flags 0 to 4 are set.
        for (int i = 0; i < listAdapter.getCount(); i++) {
            myApp.checkedItems[i] = bSelected;
        }
        listAdapter.notifyDataSetChanged();
        setSelectionMode(bSelected);
    }

    public void openChart(LogData logData) {
        // With pro unlocked the full chart opens at once; otherwise a dialog offers the preview or
        // the about screen for buying.
        if (myApp.isProUnlocked()) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("LogData", logData);
            Intent i = new Intent(context, Activity_sensor_chart2.class);
            i.putExtras(bundle);
            startActivity(i);
        } else {
            PreviewBuyDialog previewBuyDialog = new PreviewBuyDialog();
            previewBuyDialog.setup(context, this, getString(R.string.chart), getString(R.string.CANCEL));
            previewBuyDialog.show();
            previewBuyDialog.setResultListener((s, result) -> {
                if (result == PreviewBuyDialog.RESULT_PREVIEW) {
                    openPreviewChart(logData);
                } else if (result == PreviewBuyDialog.RESULT_BUY) {
                    Intent intent_about = new Intent(context, Activity_about.class);
                    startActivity(intent_about);
                }
            });
        }
    }

    public void dismissProgressDialog() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * The new label is written to the database through LogDao, then the list is reloaded so the
     * row shows it.
     */
    public void editNote(LogData logData) {
        TextInputDialog dialog = new TextInputDialog();
        dialog.setup(context, this, getString(R.string.edit_note), logData.label);
        dialog.show();
        dialog.setListener((s, result) -> {
            if (result == TextInputDialog.resultOk) {
                logData.label = dialog.text;
                LogDao.updateLog(context, logData);
                refreshList();
            }
        });
    }

    public void sendEmail(StatusHolder statusHolder) {
        // Builds a report around the status code. Short strings are passed through
        // HashUtils.reverse to form the subject and body prefixes, and FileUtils.sendEmail opens
        // the message.
        String full_version = ErrorReport.buildErrorReport(context, statusHolder.getCode());
        String s1 = HashUtils.reverse(":rrE");
        String s2 = HashUtils.reverse(":ofniWH");
        String subject = context.getString(R.string.app_name_en) + " (" + s1 + statusHolder.getCode() + ")";
        String content = s2 + full_version;
        String[] to = {"developer@mail.example"};
        FileUtils.sendEmail(context, to, subject, content);
    }

    public void handleItemClick(int i) {
        // nextInt(3) returns 0, 1 or 2, so about one tap in three runs the environment check and
        // the rest go straight to onItemClicked.
        int n = random.nextInt(3);
        Log.d("gsensor", "" + n);
        if (n == 1) {
            // A stored string is decrypted and parsed as a timestamp; the checks run only once the
            // current time is past it.
            String sss = CipherUtil.decryptString("474=HHQdEHTaIgQ7HXRfEnT972CQnZ", "328AFR");
            long storedTime = DateUtils.parseTimestampOrZero(sss);
            if (System.currentTimeMillis() - storedTime > 0) {
                EmulatorDetector ed = new EmulatorDetector();
                StatusHolder statusHolder = ed.runChecks(context, false);
                if (statusHolder.hasCode()) {
                    MessageDialog dialog = new MessageDialog();
                    dialog.setupWithIcon(context, this, getString(R.string.MESSAGE), HashUtils.reverse("RRE") + ":" + statusHolder.getCode(), getString(R.string.OK), getString(R.string.Email), R.drawable.ic_launcher);
                    dialog.showDialog();
                    // The negative button, labelled Email, sends the report; any other answer
                    // closes every activity in the task with finishAffinity.
                    dialog.setListener((s, result) -> {
                        if (result == MessageDialog.resultNegative) {
                            sendEmail(statusHolder);
                        } else {
                            finishAffinity();
                        }
                    });
                } else {
                    onItemClicked(i);
                }
            } else {
                onItemClicked(i);
            }
        } else {
            onItemClicked(i);
        }
    }

    public void shareLog(LogData logData) {
        // Export starts with the CSV/TSV choice for this log.
        showSaveFormatDialog(logData);
    }

    public void onItemLongClicked(int i) {
        //long click on an item, toggle the item
        if (i >= 0 || i < myApp.checkedItems.length) {
            myApp.checkedItems[i] = !myApp.checkedItems[i];
        }
        updateItemBackground(i);
        setSelectionMode(true);
    }

    public void onItemClicked(int i) {
        // In selection mode a tap toggles the row and updates the count in the title; otherwise it
        // opens the action dialog for that log.
        if (selectionMode) {
            if (i >= 0 || i < myApp.checkedItems.length) {
                myApp.checkedItems[i] = !myApp.checkedItems[i];
            }
            updateItemBackground(i);
            updateTitle();
        } else {
            // Reads the LogData at position i from the current cursor; the dialog title is that
            // log's date string.
            LogData logData = LogCursorReader.readLog(context, cursor, i);
            String title = logData.getDateString();

            ItemActionDialog dialog = new ItemActionDialog();
            dialog.setup(context, this, title);
            dialog.show();
            // Each result is checked separately; edit, chart and export call editNote, openChart
            // and shareLog.
            dialog.setListener((s, result) -> {
                if (result == ItemActionDialog.resultEdit) {
                    editNote(logData);
                }

                if (result == ItemActionDialog.resultChart) {
                    openChart(logData);
                }

                if (result == ItemActionDialog.resultExport) {
                    shareLog(logData);
                }
            });
        }
    }
}
