/*
 * Chooses a cache directory: a TTImages_cache folder on external storage when that storage is
 * mounted, otherwise the app's internal cache directory, creating it if absent.
 */
package app.imageloader;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class DiskCacheDir {
    private File cacheDir;

    public DiskCacheDir(Context context) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            cacheDir = new File(Environment.getExternalStorageDirectory(), "TTImages_cache");
        } else {
            cacheDir = context.getCacheDir();
        }
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }
}
