/*
 * Shows a summary of the logs in sensor.db and offers three actions. Backup exports the database
 * to a timestamped file under the app's files path and shares it. Restore picks a document through
 * the system picker, copies it to the cache, checks its tables and copies it over sensor.db. Clear
 * asks first through MessageDialog. After a restore or a clear the summary is read again, so the
 * screen follows the file.
 */
package com.norritec.Activity_database;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.norritec.gsensor_debug.R;
import com.norritec.myapp.Myapp;

import java.io.File;
import java.text.SimpleDateFormat;

import app.db.DatabaseCleaner;
import app.db.DbExporter;
import app.db.LogDao;
import app.dialog.MessageDialog;
import app.model.LogRange;
import app.util.AlertHelper;
import app.util.AppUtils;
import app.util.FileUtils;
import app.util.WindowInsetsHelper;

/**
 * The database screen: how many logs are saved and their first and last dates; backup, restore
 * and clearing of sensor.db.
 */
public class Activity_database extends AppCompatActivity implements View.OnClickListener {
    /**
     * Request code that links the picker's result in onActivityResult to restoreDatabase.
     */
    public static final int REQUEST_RESTORE = 3000;

    TextView countText, firstText, lastText;
    Button backupButton, restoreButton, clearButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_database);
        setTitle(getString(R.string.database));
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(R.string.database);
        WindowInsetsHelper.setupEdgeToEdge(this);

        countText = findViewById(R.id.tv_db_count);
        firstText = findViewById(R.id.tv_db_first);
        lastText = findViewById(R.id.tv_db_last);
        backupButton = findViewById(R.id.btn_db_backup);
        restoreButton = findViewById(R.id.btn_db_restore);
        clearButton = findViewById(R.id.btn_db_clear);
        backupButton.setOnClickListener(this);
        restoreButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        showSummary();
    }

    public void showSummary() {
        LogRange range = LogDao.loadLogRange(this, "sensor.db");
        // A null range shows a count of 0 and --- for both dates.
        long count = range == null ? 0 : range.count;
        countText.setText(getString(R.string.db_logs) + " : " + count);
        firstText.setText(getString(R.string.db_first) + " : " + (range == null ? "---" : range.first.getDateString()));
        lastText.setText(getString(R.string.db_last) + " : " + (range == null ? "---" : range.last.getDateString()));
    }

    public void backupDatabase() {
        // The timestamp runs from year down to second, so two backups made within the same second
        // get the same name.
        String name = "gsensor_" + new SimpleDateFormat("yyyyMMddHHmmss").format(System.currentTimeMillis()) + ".db";
        String path = ((Myapp) getApplication()).getFilesPath() + "/" + name;
        // Only a zero result from exportDatabase counts as success; any other value shares nothing
        // and shows no message.
        if (DbExporter.exportDatabase(this, path) == 0) {
            FileUtils.shareFile(this, path);
        }
    }

    public void pickDatabaseFile() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Any MIME type is allowed; whether the file is a database is checked only after copying.
        intent.setType("*/*");
        startActivityForResult(intent, REQUEST_RESTORE);
    }

    /**
     * The picked file is copied beside the app's files and checked; only a database with this
     * app's tables replaces sensor.db.
     */
    public void restoreDatabase(android.net.Uri uri) {
        File picked = new File(getCacheDir(), "restore.db");
        // A leftover copy from an earlier restore is removed first, so the copy starts from an
        // empty file.
        picked.delete();
        Message msg = FileUtils.copyUriToFile(this, uri, picked.getAbsolutePath());
        // The schema is checked only when copyUriToFile reports arg1 as 1, and the check runs on
        // the cache copy, so a rejected file never reaches sensor.db.
        boolean valid = msg.arg1 == 1 && DatabaseCleaner.isSchemaValid(this, picked.getAbsolutePath());
        // A nonzero copyFile result shows the same not-valid message as a bad file.
        if (valid && AppUtils.copyFile(picked, getDatabasePath("sensor.db")) == 0) {
            AlertHelper.showMessage(this, getString(R.string.MESSAGE), getString(R.string.db_restored));
        } else {
            AlertHelper.showMessage(this, getString(R.string.MESSAGE), getString(R.string.db_not_valid));
        }
        // The cache copy is deleted whatever the outcome, and the summary is reloaded because
        // sensor.db may have changed.
        picked.delete();
        showSummary();
    }

    public void confirmClear() {
        MessageDialog dialog = new MessageDialog();
        dialog.setupWithIcon(this, this, getString(R.string.MESSAGE), getString(R.string.db_clear_ask), getString(R.string.YES), getString(R.string.NO), R.drawable.ic_launcher);
        dialog.showDialog();
        // Only the positive button clears the data; NO leaves it as it is.
        dialog.setListener((tag, result) -> {
            if (result == MessageDialog.resultPositive) {
                DatabaseCleaner.clearAll(this);
                showSummary();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and results without a Uri are ignored.
        if (requestCode == REQUEST_RESTORE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            restoreDatabase(data.getData());
        }
    }

    @Override
    public void onClick(View v) {
        // Each check compares by identity with the stored buttons, so only these three views do
        // anything.
        if (v == backupButton) backupDatabase();
        if (v == restoreButton) pickDatabaseFile();
        if (v == clearButton) confirmClear();
    }
}
