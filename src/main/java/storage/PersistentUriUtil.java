/*
 * Wraps one content-resolver call. The requested read and write flags must be among those the
 * picking intent granted, or the platform refuses them.
 */
package storage;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public abstract class PersistentUriUtil {
    /**
     * Keeps read and write access to a picked tree across restarts.
     */
    public static void takePermission(Activity activity, Uri uri) {
        activity.getContentResolver().takePersistableUriPermission(uri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    }
}
