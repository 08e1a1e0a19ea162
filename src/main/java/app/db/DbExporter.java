/*
 * Copies the live sensor.db file to a path the caller gives, after checking for external storage.
 * If no storage is found, it shows a toast and returns -1; otherwise it returns the result of
 * AppUtils.copyFile.
 */
package app.db;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.norritec.gsensor_debug.R;

import java.io.File;

import app.util.AppUtils;
import app.util.FileNotifyUtil;

public abstract class DbExporter {
    public static int exportDatabase(Context context, String destPath) {
        int ret;
        // check if storage exist
        if (!FileNotifyUtil.isSdCardAvailable()) {
            Toast.makeText(context, R.string.SDCardNotFound, Toast.LENGTH_LONG).show();
            return -1;
        }
        File source_db = context.getDatabasePath("sensor.db");
        File dst_db = new File(destPath);
        // Any file already at the destination is removed first, and a failed delete is ignored.
        dst_db.delete();

        Log.i("gsensor", "src : " + source_db.getAbsolutePath() + "\r\ndst : " + destPath);
        ret = AppUtils.copyFile(source_db, dst_db);
        return ret;
    }
}
