/*
 * Shows simple message dialogs whose OK button only dismisses them.
 */
package app.util;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Plain dialogs with an OK button.
 */
public abstract class AlertHelper {
    public static void showMessage(Context context, String title, String message) {
        // A null listener makes OK just close the dialog; nothing is reported back to the caller.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Passes a null title, so the dialog shows only the message.
     */
    public static void showMessage(Context context, String message) {
        showMessage(context, null, message);
    }

    public static void showAlert(Context context, String title, String message) {
        showMessage(context, title, message);
    }
}
