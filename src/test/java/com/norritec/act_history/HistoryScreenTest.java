/*
 * Drives the history screen on Robolectric with three saved logs spread over two months, opened
 * with a fixed filter. The tests cover the month-grouped list, multi-selection, and deletion
 * together with the rows that hang off each log. They also cover note editing and the chart
 * choices that depend on ownership. Further tests handle CSV and TSV export, either to the app
 * folder through the file manager or to a picked document tree, and the free-edition point limit.
 * The rest cover sharing through the file provider and returning a new filter from settings.
 * Several actions finish asynchronously, so results are awaited with Ui.idle or Ui.waitFor before
 * checking.
 */
package com.norritec.act_history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.norritec.about.Activity_about;
import com.norritec.act_sensor_chart.Activity_sensor_chart2;
import com.norritec.chart.Activity_preview_chart;
import com.norritec.data.FilterSetting;
import com.norritec.data.LogData;
import com.norritec.fm.fileManager_activity;
import com.norritec.gsensor_debug.R;
import com.norritec.inapp.DemoData;
import com.norritec.inapp.IAPData;
import com.norritec.myapp.Myapp;
import com.norritec.setting.Activity_setting;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;

import app.db.DbUtils;
import standin.FolderDocumentsProvider;
import testutil.Db;
import testutil.Ui;

@RunWith(RobolectricTestRunner.class)
public class HistoryScreenTest {
    Myapp app;
    LogData march, april1, april2;

    /**
     * Calendar months count from zero, so month 2 is the third month. The time of day is fixed at
     * 10:00:00 for every log.
     */
    static long time(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.set(year, month, day, 10, 0, 0);
        return c.getTimeInMillis();
    }

    @Before
    public void setUp() {
        app = (Myapp) RuntimeEnvironment.getApplication();
        Ui.addHostParts(app);
        // The third argument is the sample count: 300, 120 and 60. These later show as point
        // counts and as the sensor rows left after deletion. april1 has an empty note.
        march = Db.saveLog(app, time(2026, 2, 10), "walk", 300);
        april1 = Db.saveLog(app, time(2026, 3, 2), "", 120);
        april2 = Db.saveLog(app, time(2026, 3, 20), "run", 60);
    }

    Activity_history open() {
        Intent i = new Intent(app, Activity_history.class);
        // Starts the screen with a known filter, so the label check can compare against the same
        // FilterSetting.
        i.putExtra("filter", new FilterSetting(true, 0, 4));
        Activity_history a = Robolectric.buildActivity(Activity_history.class, i).setup().get();
        Ui.idle();
        return a;
    }

    static View row(Activity_history a, int i) {
        ListView lv = a.findViewById(R.id.lv);
        // A ListView creates child rows only during layout, so it is measured and laid out at 480
        // by 2000 pixels before getChildAt.
        lv.measure(0, 0);
        lv.layout(0, 0, 480, 2000);
        return lv.getChildAt(i);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    void itemAction(Activity_history a, int row, int button) {
        a.onItemClicked(row);
        // Clicking an item opens its action dialog; the chosen button is clicked there and pending
        // work is run.
        Ui.dialog().findViewById(button).performClick();
        Ui.idle();
    }

    static String readUtf16(File f) throws Exception {
        // Exports are UTF-16 little-endian. Since the content must start with the note, the files
        // carry no byte order mark.
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_16LE);
    }

    @Test
    public void listShowsSavedLogsNewestFirstUnderMonthHeaders() {
        // Deleting this log's row leaves only its samples, which must not appear as a fourth
        // entry.
        Db.saveLog(app, time(2026, 4, 1), "unsaved", 10);
        DbUtils.deleteRows(app, "sensor.db", "log", "NOTE='unsaved'");
        Activity_history a = open();
        ListView lv = a.findViewById(R.id.lv);
        assertEquals(3, lv.getAdapter().getCount());
        View first = row(a, 0), second = row(a, 1), third = row(a, 2);
        assertEquals("run", text(first, R.id.tv_note));
        assertEquals(april2.getDateString(), text(first, R.id.tv_date));
        // Newest first: row 0 is april2, row 1 is april1 and row 2 is march. The point count 60 is
        // april2's sample count.
        assertEquals("0:00:01", text(first, R.id.tv_duration));
        assertEquals("60", text(first, R.id.tv_points));
        // A month header shows only on the first row of each month. april2 opens the later month,
        // april1 shares it, and march opens the earlier month.
        assertEquals(View.VISIBLE, first.findViewById(R.id.ll_section).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.ll_section).getVisibility());
        // An empty note makes the note view INVISIBLE rather than GONE, which keeps the space it
        // takes.
        assertEquals(View.INVISIBLE, second.findViewById(R.id.tv_note).getVisibility());
        assertEquals(View.VISIBLE, third.findViewById(R.id.ll_section).getVisibility());
        assertEquals("walk", text(third, R.id.tv_note));
        assertEquals(new FilterSetting(true, 0, 4).describe(app), ((TextView) a.findViewById(R.id.tv_filter)).getText().toString());
    }

    @Test
    public void selectedLogsAreDeletedWithTheirRows() {
        Activity_history a = open();
        a.findViewById(R.id.ibtn_delete).performClick();
        assertEquals(app.getString(R.string.NO_ITEM_SELECTED), Ui.alertText());

        // A long click starts selection mode, and later plain clicks toggle rows. The title shows
        // the number checked, or the screen name once none are checked.
        a.onItemLongClicked(0);
        assertEquals("1", a.getTitle().toString());
        a.onItemClicked(2);
        assertEquals("2", a.getTitle().toString());
        a.findViewById(R.id.ibtn_select).performClick();
        Ui.dialog().findViewById(R.id.btn_deselect).performClick();
        assertEquals(app.getString(R.string.history), a.getTitle().toString());
        a.findViewById(R.id.ibtn_select).performClick();
        Ui.dialog().findViewById(R.id.btn_select_all).performClick();
        assertEquals("3", a.getTitle().toString());
        // Back while selecting only clears the selection. The next back, with nothing selected,
        // finishes the screen.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(0, app.countChecked());
        assertFalse(a.isFinishing());

        a.onItemLongClicked(0);
        // Rows 0 and 2 are april2 and march, which leaves april1 as the only log.
        a.onItemLongClicked(2);
        a.findViewById(R.id.ibtn_delete).performClick();
        assertEquals(app.getString(R.string.DELETE_HISTORY_ASK), Ui.alertText());
        Ui.press(AlertDialog.BUTTON_POSITIVE);
        Ui.waitFor(() -> app.getString(R.string.delete_completed).equals(Ui.alertText()));
        Ui.press(AlertDialog.BUTTON_POSITIVE);

        assertEquals(1, ((ListView) a.findViewById(R.id.lv)).getAdapter().getCount());
        assertEquals(1, DbUtils.countRows(app, "sensor.db", "log", "id>0"));
        // Deleting a log also deletes its samples and workouts: 300 + 60 samples go, april1's 120
        // remain, and no workout belongs to another log.
        assertEquals(120, DbUtils.countRows(app, "sensor.db", "sensor", "id>0"));
        assertEquals(0, DbUtils.countRows(app, "sensor.db", "workout", "LOG_ID<>" + april1.rowId));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(a.isFinishing());
    }

    @Test
    public void editNoteSavesTheNote() {
        Activity_history a = open();
        // Row 1 is april1, whose empty note is replaced and written to its own log row.
        itemAction(a, 1, R.id.btn_edit_note);
        ((EditText) Ui.alert().findViewById(R.id.et_input)).setText("stairs");
        Ui.press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("stairs", text(row(a, 1), R.id.tv_note));
        assertEquals(1, DbUtils.countRows(app, "sensor.db", "log", "NOTE='stairs' AND id=" + april1.rowId));
    }

    @Test
    public void chartOpensTheFullChartOnlyWhenOwned() {
        Activity_history a = open();
        itemAction(a, 0, R.id.btn_chart);
        // Without the full chart owned, the chart action offers a choice. Preview opens the
        // preview chart with the log passed as a parcel, and buy opens the about screen.
        Ui.dialog().findViewById(R.id.btn_preview).performClick();
        Intent preview = shadowOf(a).getNextStartedActivity();
        assertEquals(Activity_preview_chart.class.getName(), preview.getComponent().getClassName());
        assertEquals(april2.rowId, ((LogData) preview.getParcelableExtra("LogData")).rowId);
        itemAction(a, 0, R.id.btn_chart);
        Ui.dialog().findViewById(R.id.btn_buy).performClick();
        assertEquals(Activity_about.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        ArrayList<DemoData> items = new ArrayList<>();
        for (String sku : app.getSkus()) {
            DemoData d = new DemoData();
            d.iapData = new IAPData(sku, sku, "", true);
            items.add(d);
        }
        // Loading every sku as purchased makes the same action open the full chart at once, with
        // no choice dialog.
        app.loadDemoData(items);
        itemAction(a, 0, R.id.btn_chart);
        assertEquals(Activity_sensor_chart2.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /** Item dialog, Export, then CSV or TSV, then the save location with its file name. */
    void chooseExport(Activity_history a, int row, boolean csv, boolean defaultFolder, String name) {
        // CSV is the default format and the app folder the default location, so only the other
        // choices need a radio change.
        itemAction(a, row, R.id.btn_export);
        if (!csv) ((RadioGroup) Ui.alert().findViewById(R.id.radioGroup1)).check(R.id.radio_tsv);
        Ui.press(AlertDialog.BUTTON_POSITIVE);
        if (!defaultFolder) ((RadioGroup) Ui.alert().findViewById(R.id.rad_save_loc)).check(R.id.rad_system_loc);
        ((EditText) Ui.alert().findViewById(R.id.et_filename)).setText(name);
        Ui.press(AlertDialog.BUTTON_POSITIVE);
    }

    /** Answers the file manager that the screen opened, as its user would. */
    Intent runFileManager(ShadowActivity.IntentForResult sent, String clickName) {
        fileManager_activity fm = Robolectric.buildActivity(fileManager_activity.class, sent.intent).setup().get();
        // A null name accepts the folder the manager opened in; otherwise the row with that file
        // name is clicked.
        if (clickName == null) {
            fm.findViewById(R.id.btn_fm_ok).performClick();
        } else {
            ListView lv = fm.findViewById(R.id.lv_fm);
            for (int i = 0; i < lv.getAdapter().getCount(); i++) {
                if (((com.norritec.fm_saf.FileItem) lv.getAdapter().getItem(i)).name.equals(clickName)) {
                    lv.performItemClick(null, i, i);
                }
            }
        }
        // The manager must finish by itself after the choice, and its result intent is what the
        // history screen receives.
        assertTrue(fm.isFinishing());
        return shadowOf(fm).getResultIntent();
    }

    @Test
    public void exportToTheDefaultFolderWritesTheFile() throws Exception {
        Activity_history a = open();
        chooseExport(a, 2, true, true, "walk");
        ShadowActivity.IntentForResult sent = shadowOf(a).getNextStartedActivityForResult();
        // The screen must open the file manager for a result with request code 2000 and these
        // extras. The returned FILENAME joins the app path, the typed name and the .csv suffix.
        assertEquals(2000, sent.requestCode);
        assertEquals(1, sent.intent.getIntExtra("TYPE", 0));
        assertEquals(0, sent.intent.getIntExtra("FLAG", -1));
        Intent result = runFileManager(sent, null);
        String path = app.getFilesPath() + "/walk.csv";
        assertEquals(path, result.getStringExtra("FILENAME"));

        // The result is delivered by hand because Robolectric does not pass results between the
        // two activities.
        shadowOf(a).receiveResult(sent.intent, Activity.RESULT_OK, result);
        Ui.waitFor(() -> Ui.alert() != null && app.getString(R.string.WR_CSV_COMPLETE).equals(Ui.alertText()));
        String content = readUtf16(new File(path));
        assertTrue(content.startsWith("walk\n"));
        String[] lines = content.split("\r\n", -1);
        // note and the first event, the second event, two blank lines, the header, the samples
        assertEquals(1 + 1 + 2 + 1 + 300 + 1, lines.length);
        assertTrue(lines[0].endsWith("\t" + app.getString(R.string.START)));
        assertTrue(lines[1].endsWith("\t" + app.getString(R.string.END)));
        assertTrue(lines[4].startsWith(app.getString(R.string.TIME)));
        // The written path must also be handed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(path));
    }

    @Test
    public void freeEditionExportsTheFirst10000PointsAfterTheLimitMessage() throws Exception {
        // This log is the newest, so it is row 0, and its 10050 samples exceed the free limit of
        // 10000.
        Db.saveLog(app, time(2026, 5, 1), "long", 10050);
        Activity_history a = open();
        chooseExport(a, 0, false, true, "long");
        ShadowActivity.IntentForResult sent = shadowOf(a).getNextStartedActivityForResult();
        Intent result = runFileManager(sent, null);
        assertTrue(result.getStringExtra("FILENAME").endsWith("/long.tsv"));
        shadowOf(a).receiveResult(sent.intent, Activity.RESULT_OK, result);
        // The limit alert must be dismissed before the completion alert appears.
        assertEquals(String.format(app.getString(R.string.lite_limit_point_message), 10000), Ui.alertText());
        Ui.press(AlertDialog.BUTTON_POSITIVE);
        Ui.waitFor(() -> app.getString(R.string.WR_CSV_COMPLETE).equals(Ui.alertText()));
        String[] lines = readUtf16(new File(result.getStringExtra("FILENAME"))).split("\r\n", -1);
        // Only 10000 samples are written: 5 leading lines plus 10000 plus the empty tail gives
        // 10006.
        assertEquals(5 + 10000 + 1, lines.length);
    }

    @Test
    public void exportToASystemFolderCreatesTheDocument() throws Exception {
        Activity_history a = open();
        chooseExport(a, 1, true, false, "stairs");
        ShadowActivity.IntentForResult sent = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, sent.intent.getAction());
        assertEquals(2001, sent.requestCode);
        // The pick result is built as a folder picker would return it: the provider's root tree
        // with read and write grants.
        Uri tree = DocumentsContract.buildTreeDocumentUri(FolderDocumentsProvider.AUTHORITY, FolderDocumentsProvider.ROOT_ID);
        Intent picked = new Intent().setData(tree)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        shadowOf(a).receiveResult(sent.intent, Activity.RESULT_OK, picked);
        Ui.waitFor(() -> Ui.alert() != null && app.getString(R.string.WR_CSV_COMPLETE).equals(Ui.alertText()));

        // The created document is found under files/documents. Row 1 is april1, so it has 5 + 120
        // + 1 lines.
        File doc = new File(app.getFilesDir(), "documents/stairs.csv");
        String[] lines = readUtf16(doc).split("\r\n", -1);
        assertEquals(5 + 120 + 1, lines.length);
        // For a document, the scan is requested by broadcast, the last one sent, rather than
        // through the scanner connection used for plain files.
        Intent scan = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertTrue(scan.getDataString().endsWith("stairs.csv"));
    }

    @Test
    public void shareSendsTheChosenFileThroughTheFileProvider() throws Exception {
        File f = new File(app.getFilesDir(), "old.csv");
        // Any file in the app folder can be shared, and its one-byte content does not matter.
        Files.write(f.toPath(), new byte[]{1});
        Activity_history a = open();
        a.findViewById(R.id.ibtn_share).performClick();
        ShadowActivity.IntentForResult sent = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(2, sent.intent.getIntExtra("TYPE", 0));
        Intent result = runFileManager(sent, "old.csv");
        shadowOf(a).receiveResult(sent.intent, Activity.RESULT_OK, result);

        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream must be a file-provider content URI ending with the chosen name, not a plain
        // file path.
        assertEquals("com.example.gsensor_debug.myfileprovider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith("/old.csv"));
    }

    @Test
    public void filterButtonShowsTheReturnedFilter() {
        Activity_history a = open();
        a.findViewById(R.id.ibtn_filter).performClick();
        ShadowActivity.IntentForResult sent = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Activity_setting.class.getName(), sent.intent.getComponent().getClassName());
        FilterSetting ema = new FilterSetting(true, 1, 6);
        // The settings result uses the key Filter with a capital F, unlike the filter extra that
        // opened the screen. The label must then describe the returned filter.
        shadowOf(a).receiveResult(sent.intent, Activity.RESULT_OK, new Intent().putExtra("Filter", ema));
        assertEquals(ema.describe(app), ((TextView) a.findViewById(R.id.tv_filter)).getText().toString());
    }
}
