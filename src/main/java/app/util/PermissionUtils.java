/*
 * Helpers for runtime permissions. One shows a dialog offering to open the app's system settings
 * page. The other maps a permission group code to permission names and requests them from the
 * activity. Results of that request go to the activity's onRequestPermissionsResult with the given
 * request code.
 */
package app.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.widget.Toast;

import com.norritec.gsensor_debug.R;

public abstract class PermissionUtils {
    public static void showSettingsDialog(Context con, Activity activity, int id) {
        AlertDialog.Builder builder = new
                AlertDialog.Builder(con);
        builder.setIcon(R.drawable.ic_launcher);
        // id is a string resource id for the message text.
        builder.setMessage(con.getString(id));
        builder.setPositiveButton(con.getString(R.string.SETTING), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                // Opens this app's details screen in system settings, identified by the activity's
                // package name. NEW_TASK starts the settings screen as its own task.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", activity.getPackageName(), null));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            }
        });
        builder.setNegativeButton(con.getResources().getString(R.string.NOT_NOW), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        // The user must pick one of the two buttons; back presses and outside taps do not dismiss
        // the dialog.
        builder.setCancelable(false);
        builder.create().show();
    }

    /**
     * Request permission
     *
     * @param id permission group
     */
    public static void requestPermissions(Context con, Activity activity, int id, int REQUEST_CODE) {
        String[] permissions = null;
        // 1000 asks for storage read and write, 1002 for fine and coarse location, and 1004 for
        // posting notifications; any other code leaves permissions null.
        switch (id) {

            case 1000:
                permissions = new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE};
                break;

            case 1002:
                permissions = new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                };
                break;
            case 1004:
                permissions=new String[]{
                        Manifest.permission.POST_NOTIFICATIONS
                };
                break;
        }
        if (permissions == null) {
            Toast.makeText(con, "other permissions not yet implement", Toast.LENGTH_LONG).show();
        } else {
            // Without runtime permission support nothing is requested, so no result callback
            // follows.
            if (AndroidVersion.supportsRuntimePermissions()) {
                activity.requestPermissions(permissions, REQUEST_CODE);
            }
        }
    }
}
