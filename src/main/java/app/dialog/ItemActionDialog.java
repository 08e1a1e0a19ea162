/*
 * Shows an AlertDialog whose layout holds edit-note, export and chart buttons, plus a positive
 * button labelled Cancel. setup must run before show, since it creates the builder and inflates
 * the layout; setListener must run before a press for it to be reported. Each press dismisses the
 * dialog, then reports one of the static result codes with an empty string to the DialogCallback.
 */
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.norritec.gsensor_debug.R;

import app.dialog.DialogCallback;

public class ItemActionDialog implements View.OnClickListener
{
    Context context;
    Activity activity;
    AlertDialog.Builder builder;
    View view;
    Button btn_edit_note, btn_export, btn_chart;
    private DialogCallback listener;
    AlertDialog dialog;

    /**
     * Codes passed as the second argument of DialogCallback.onResult; the string argument is
     * always empty in this class.
     */
    public static int resultOk = 0;
    public static int resultEdit = 1;
    public static int resultExport = 2;
    public static int resultChart = 3;

    public ItemActionDialog()
    {
    }

    /**
     * Builds the dialog content and routes the three custom buttons' clicks to this object's
     * onClick.
     */
    public void setup(Context context, Activity activity, String title)
    {
        this.context = context;
        this.activity = activity;
        builder = new AlertDialog.Builder(context);
        builder.setTitle(title);

        LayoutInflater inflater = activity.getLayoutInflater();
        view = inflater.inflate(R.layout.dialog_single_item, null);
        btn_edit_note = view.findViewById(R.id.btn_edit_note);
        btn_export = view.findViewById(R.id.btn_export);
        btn_chart = view.findViewById(R.id.btn_chart);
        btn_edit_note.setOnClickListener(this);
        btn_export.setOnClickListener(this);
        btn_chart.setOnClickListener(this);
        builder.setView(view);
    }

    public void show()
    {
        prepare();
        // The positive button carries the R.string.CANCEL label, yet its press reports resultOk.
        String sz_ok = activity.getString(R.string.CANCEL);
        // The empty handler only makes the builder add the button; its real click action is
        // attached after show().
        builder.setPositiveButton(sz_ok, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {

            }
        });

        // A finishing activity gets no dialog, and the listener is never called.
        if (activity.isFinishing() == false)
        {
            dialog = builder.create();
            // setCancelable(false) also stops the back key from closing it, so a button press is
            // the only way out.
            dialog.setCancelable(false);   /* touch outside will not close the dialog */
            dialog.show();

            // Replacing the listener on the shown button runs this code instead of the builder's
            // handler: dismiss, then report resultOk.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).
                    setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            dialog.dismiss();
                            if (listener != null) listener.onResult("", resultOk);
                        }
                    });

            // Keeps button labels in the letter case they were written in.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setAllCaps(false);
            dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setAllCaps(false);
        }
    }

    /**
     * Empty hook that show calls before adding buttons, for a subclass to adjust the builder.
     */
    public void prepare()
    {

    }


    public void notifyChart()
    {
        if (listener != null)
            listener.onResult("", resultChart);
    }


    public void notifyEdit()
    {
        if (listener != null)
            listener.onResult("", resultEdit);
    }


    public void notifyExport()
    {
        if (listener != null)
            listener.onResult("", resultExport);
    }


    public void setListener(DialogCallback callbackDialog)
    {
        listener = callbackDialog;
    }

    @Override
    public void onClick(View view)
    {
        // Dismisses first, then matches the clicked view by identity against the three custom
        // buttons.
        dialog.dismiss();
        if (view == btn_edit_note) notifyEdit();
        if (view == btn_export) notifyExport();
        if (view == btn_chart) notifyChart();
    }

}
