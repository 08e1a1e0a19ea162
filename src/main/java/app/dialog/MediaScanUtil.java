/*
 * Broadcasts a media-scan request for a single Uri.
 */
package app.dialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public abstract class MediaScanUtil {
    /**
     * Asks the media scanner to pick up a written document, so that other apps see it.
     */
    public static void scanFile(Context context, Uri uri) {
        // A null Uri is ignored rather than sending an intent without data.
        if (uri == null) return;
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
    }
}
