/*
 * A callback through which a dialog hands back its tag and the chosen button.
 */
package app.dialog;

/**
 * Result of a dialog: the tag it was given and which of its buttons was chosen.
 */
public interface DialogCallback {
    void onResult(String tag, int result);
}
