/*
 * Presents a simple browser over java.io.File for picking or naming a file, driven entirely by
 * intent extras. onCreate reads the extras, hides the name field and OK button when picking,
 * chooses the starting folder and lists it. listFolder refills the shared items list that the
 * adapter shows. A click either opens a folder, fills in the name or finishes with the chosen
 * path.
 */
package com.norritec.fm;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.norritec.fm_saf.FileItem;
import com.norritec.gsensor_debug.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import app.filemanager.ui.FileListAdapter;
import app.util.FileUtils;

/**
 * Lists a folder. TYPE 1 asks for a file name to save, TYPE 2 picks an existing file; FILTER is
 * the extension listed ("*.*" for all). DEF_FILE_OR_PATH is the folder to open (FLAG 1) or a full
 * file name whose folder opens with that name filled in (FLAG 0). Returns RESULT_OK with the full
 * path in FILENAME, or RESULT_CANCELED.
 */
public class fileManager_activity extends AppCompatActivity implements View.OnClickListener {
    public static final int TYPE_SAVE = 1;
    public static final int TYPE_SELECT = 2;

    /**
     * Read once in onCreate. TYPE_SAVE enables naming; any other value behaves as picking.
     */
    int type;
    String filter;
    /**
     * The folder shown now; listFolder updates it, and OK builds the saved path from it.
     */
    File folder;
    ArrayList<FileItem> items = new ArrayList<>();
    FileListAdapter adapter;
    TextView pathText;
    EditText nameEdit;
    Button okButton, cancelButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_manager);
        Bundle extras = getIntent().getExtras();
        // A launch without extras falls back to picking any file in the app's files folder.
        if (extras == null) extras = new Bundle();
        type = extras.getInt("TYPE", TYPE_SELECT);
        filter = extras.getString("FILTER", "*.*");
        String path = extras.getString("DEF_FILE_OR_PATH", getFilesDir().getAbsolutePath());

        String title = extras.getString("TITLE", getString(R.string.app_name));
        setTitle(title);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(title);

        pathText = findViewById(R.id.tv_fm_path);
        nameEdit = findViewById(R.id.et_fm_name);
        okButton = findViewById(R.id.btn_fm_ok);
        cancelButton = findViewById(R.id.btn_fm_cancel);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        if (type != TYPE_SAVE) {
            nameEdit.setVisibility(View.GONE);
            okButton.setVisibility(View.GONE);
        }

        if (extras.getInt("FLAG", 1) == 0) {
            // With FLAG 0, logs/run.csv and FILTER csv open the logs folder and fill in run.
            folder = new File(FileUtils.getParentPath(path));
            nameEdit.setText(stripExtension(FileUtils.getFileName(path)));
        } else {
            folder = new File(path);
        }

        ListView list = findViewById(R.id.lv_fm);
        adapter = new FileListAdapter(this, items);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> onItemClicked(items.get(position)));
        listFolder(folder);
    }

    String stripExtension(String name) {
        // Only the filter's extension is removed, ignoring case: run.CSV with filter csv gives
        // run, but run.txt stays as it is.
        String ext = "." + filter;
        return name.toLowerCase().endsWith(ext.toLowerCase()) ? name.substring(0, name.length() - ext.length()) : name;
    }

    boolean accepts(File f) {
        // Folders always pass, so the user can still move through them. Files must match the
        // extension exactly apart from case.
        return f.isDirectory() || filter.equals("*.*") || FileUtils.getFileExtension(f.getName()).equalsIgnoreCase(filter);
    }

    /**
     * Folders first, then the files that the filter lets through, each by name; ".." leads up.
     */
    public void listFolder(File dir) {
        folder = dir;
        pathText.setText(dir.getAbsolutePath());
        items.clear();
        File parent = dir.getParentFile();
        // The parent entry is left out at the file-system root, where getParentFile returns null.
        if (parent != null) items.add(new FileItem(parent, ".."));
        // listFiles returns null when the folder cannot be read, which leaves only the .. entry.
        File[] files = dir.listFiles();
        if (files != null) {
            Arrays.sort(files, (a, b) -> a.isDirectory() != b.isDirectory() ? (a.isDirectory() ? -1 : 1) : a.getName().compareToIgnoreCase(b.getName()));
            for (File f : files) {
                if (accepts(f)) items.add(new FileItem(f, f.getName()));
            }
        }
        adapter.notifyDataSetChanged();
    }

    public void onItemClicked(FileItem item) {
        if (item.isDirectory) {
            listFolder(item.getFile());
        } else if (type == TYPE_SAVE) {
            nameEdit.setText(stripExtension(item.name));
        } else {
            finishWith(item.getFile().getAbsolutePath());
        }
    }

    void finishWith(String filename) {
        Intent data = new Intent();
        data.putExtra("FILENAME", filename);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v == okButton) {
            String name = nameEdit.getText().toString().trim();
            // An empty or blank name keeps the screen open.
            if (name.length() == 0) return;
            // The extension is always appended, so typing run with filter csv returns
            // folder/run.csv.
            finishWith(folder.getAbsolutePath() + "/" + name + "." + filter);
        }
        if (v == cancelButton) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }
}
