/*
 * Reads and updates rows of the external MediaStore files table. queryStorageData finds a row by
 * its full path and copies its id, path and size into a StorageData. updateFileSize writes a size
 * back to the row whose _ID equals that object's id.
 */
package app.dialog;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.norritec.common.StorageData;

public abstract class  MediaFileHelper
{
    public static String logTag = "gsensor";
    /* get the id, path and size of a file from the media database */
    public static StorageData queryStorageData(Context context, String pathname)
    {
        Cursor cursor = null;

        Uri external_uri = MediaStore.Files.getContentUri("external");  /* get database uri */

        // Matches the DATA column exactly, with the path passed as a bound argument rather than
        // written into the selection text.
        String selection = MediaStore.Images.Media.DATA + "=?";
        String[] selection_args = {pathname};

        // Returned whether or not a row matched, so on no match or an error the caller gets this
        // StorageData as freshly constructed.
        StorageData sd = new StorageData();

        try
        {
            cursor = context.getContentResolver().query(external_uri,
                    null,
                    selection,
                    selection_args,
                    null);

            if (cursor != null)
            {
                // Only the first matching row is read.
                if (cursor.moveToFirst())
                {
                    sd.id = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));
                    sd.path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
                    sd.size = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns.SIZE));
                }
                cursor.close();
            }

        } catch (Exception e)
        {
            // Any exception from the query is logged and not rethrown.
            Log.i("gsensor", e.getMessage());
        }

        return sd;
    }


    /* update the file size in the media database */
    public static void updateFileSize(Context context, StorageData storageData)
    {
        Uri external_uri = MediaStore.Files.getContentUri("external");  /* get database uri */
        ContentValues values = new ContentValues();
        values.put(MediaStore.Files.FileColumns.SIZE, storageData.size);

        String whereclause = MediaStore.Files.FileColumns._ID + "=?";
        // Matches on _ID, so storageData.id must hold a real row id, such as one filled in by
        // queryStorageData.
        String[] selection_args = {"" + storageData.id};

        int n = 0;
        try
        {
            // Only the size column is written; n counts the rows changed and is 0 when the id
            // matched nothing.
            n = context.getContentResolver().update(external_uri, values, whereclause, selection_args);
        } catch (NullPointerException e)
        {
            Log.e(logTag, "update_filesize: " + e.getMessage());
            n = 0;
        }
        Log.d(logTag, "update_filesize: rows=" + n);
    }
}
