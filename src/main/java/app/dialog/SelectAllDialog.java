/*
 * Offers select all, deselect and cancel as three buttons inside a custom layout rather than as
 * standard dialog buttons. setup builds the dialog and routes all three clicks to onClick, and
 * show creates and displays it. A press dismisses the dialog and reports resultSelectAll,
 * resultDeselect or resultCancel with an empty string through the DialogCallback.
 */
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.norritec.gsensor_debug.R;

import app.dialog.DialogCallback;

public class SelectAllDialog implements View.OnClickListener
{
    Context context;
    Activity activity;
    AlertDialog.Builder builder;
    View view;
    Button btn_select_all, btn_deselect, btn_cancel;
    private DialogCallback listener;
    AlertDialog dialog;
    String title;
    /**
     * Codes passed as the second argument of onResult, one per custom button.
     */
    public static int resultSelectAll = 0;
    public static int resultDeselect = 1;
    public static int resultCancel = 2;

    public SelectAllDialog()
    {
    }

    /**
     * Must run before show, which uses the builder made here.
     */
    public void setup(Context context, Activity activity)
    {
        this.context = context;
        this.activity = activity;
        builder = new AlertDialog.Builder(context);
        builder.setTitle(title);

        LayoutInflater inflater = activity.getLayoutInflater();
        view = inflater.inflate(R.layout.dialog_select_all, null);
        btn_select_all = view.findViewById(R.id.btn_select_all);
        btn_deselect = view.findViewById(R.id.btn_deselect);
        btn_cancel = view.findViewById(R.id.btn_cancel);
        btn_select_all.setOnClickListener(this);
        btn_deselect.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
        builder.setView(view);
    }

    /**
     * The builder gets no standard buttons, so the three custom ones are the only actions.
     */
    public void show()
    {
        prepare();
        // Nothing is shown for a finishing activity.
        if (activity.isFinishing() == false)
        {
            dialog = builder.create();
            // setCancelable(false) also stops the back key from closing it, so the user has to
            // press one of the three buttons.
            dialog.setCancelable(false);   /* touch outside will not close the dialog */
            dialog.show();

            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setAllCaps(false);
            dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setAllCaps(false);
        }
    }

    public void prepare()
    {

    }


    public void notifyCancel()
    {
        if (listener != null)
            listener.onResult("", resultCancel);
    }


    public void notifyDeselect()
    {
        if (listener != null)
            listener.onResult("", resultDeselect);
    }


    public void notifySelectAll()
    {
        if (listener != null)
            listener.onResult("", resultSelectAll);
    }


    public void setListener(DialogCallback callbackDialog)
    {
        listener = callbackDialog;
    }

    @Override
    public void onClick(View view)
    {
        // Dismisses before notifying, then matches the clicked view by identity to choose the
        // result code.
        dialog.dismiss();
        if (view == btn_select_all) notifySelectAll();
        if (view == btn_deselect) notifyDeselect();
        if (view == btn_cancel) notifyCancel();
    }

}
