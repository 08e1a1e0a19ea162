/*
 * Shows a non-cancelable dialog built from a custom layout with three buttons: save, discard and
 * resume. init must run first to build the dialog and wire the buttons, and show then creates the
 * dialog and displays it unless the activity is finishing. Each button dismisses the dialog and
 * passes its result code (0 save, 1 discard, 2 resume) to the registered DialogCallback, with an
 * empty data string.
 */
package app.export;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.norritec.gsensor_debug.R;
import app.dialog.DialogCallback;

public class SaveDialog implements View.OnClickListener{
    /**
     * The result codes passed to the listener; callers compare the codes from onResult against
     * these fields.
     */
    public static int resultSave = 0;
    public static int resultDiscard = 1;
    public static int resultResume = 2;

    Context context;
    Activity activity;

    AlertDialog.Builder builder;
    String title;
    String message = "";
    View view;
    private DialogCallback listener;
    /**
     * Set only by show; the button handlers dismiss through it, so show must have run before any
     * of them is called.
     */
    AlertDialog dialog; //need local save , close will used

    Button saveButton;
    Button discardButton;
    Button resumeButton;

    /**
     * Must be called before show. iconid 0 means no icon; the layout buttons are all routed to
     * this object's onClick.
     */
    public void init(Context context, Activity activity, String title, int iconid) {
        this.context = context;
        this.activity = activity;
        this.title = title;
        builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        if (iconid != 0) {
            builder.setIcon(iconid);
        }

        LayoutInflater inflater = activity.getLayoutInflater();
        view = inflater.inflate(R.layout.save_view, null);

        saveButton = (Button) view.findViewById(R.id.btn_save);
        discardButton = (Button) view.findViewById(R.id.btn_discard);
        resumeButton = (Button) view.findViewById(R.id.btn_resume);
        saveButton.setOnClickListener(this);
        discardButton.setOnClickListener(this);
        resumeButton.setOnClickListener(this);
        builder.setView(view);
    }

    public void show() {
        reset();
        // Skips creating the dialog when the activity is finishing, so dialog stays null or keeps
        // its earlier value.
        if (!activity.isFinishing()) {
            dialog = builder.create();
            // Non-cancelable, so back and outside taps do not close it; only the three buttons do.
            dialog.setCancelable(false);
            dialog.show();
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(false);
            dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setAllCaps(false);
}
    }

    public void reset() {

    }

    /**
     * Dismisses before notifying, so the listener runs with the dialog already closing; with no
     * listener set the click only closes the dialog.
     */
    public void discard() {
        dialog.dismiss();
        if (listener != null) {
            listener.onResult("",resultDiscard);
        }
    }
    public void resume()
    {
        dialog.dismiss();
        if (listener != null) {
            listener.onResult("",resultResume);
        }
    }

    public void save() {
        dialog.dismiss();
        if (listener != null) {
            listener.onResult("", resultSave);
        }
    }

    public void setListener(DialogCallback listener)
    {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Matches by view identity against the three buttons that init stored.
        if (v == saveButton) {
            save();
        }
        if (v == discardButton) {
            discard();
        }
        if (v == resumeButton) {
            resume();
        }
    }
}
