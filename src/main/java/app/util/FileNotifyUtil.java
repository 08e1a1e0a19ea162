/*
 * Small file helpers: whether a path exists, whether external storage is mounted, and a media-scan
 * request for one path.
 */
package app.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public abstract class FileNotifyUtil {
    public static boolean exists(String path) {
        return new File(path).exists();
    }

    public static boolean isSdCardAvailable() {
        // Only the MEDIA_MOUNTED state counts, so a read-only mount returns false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Has the media scanner pick up the file, so that other apps see it.
     */
    public static void notifyFile(Context context, String path) {
        FileUtils.scanFiles(context, new String[]{path});
    }
}
