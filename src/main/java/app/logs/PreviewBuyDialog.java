/*
 * Shows a modal dialog built from a custom layout with preview and buy buttons and one positive
 * button. The choice is reported to an optional DialogCallback as RESULT_PREVIEW, RESULT_BUY or
 * RESULT_CANCEL, always with an empty string. setup must run before show, because show uses the
 * builder and activity that setup stores. Each choice dismisses the dialog before calling the
 * listener.
 */
package app.logs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import com.norritec.gsensor_debug.R;

import app.dialog.DialogCallback;

public class PreviewBuyDialog implements View.OnClickListener {
    /**
     * Passed as the second argument of onResult; the fields are static but not final.
     */
    public static int RESULT_CANCEL = 0;
    public static int RESULT_PREVIEW = 1;
    public static int RESULT_BUY = 2;
    AlertDialog.Builder builder;
    View view;
    Button previewButton, buyButton;
    String buttonText;
    AlertDialog dialog;
    Context context;
    Activity activity;
    private DialogCallback listener;

    public void setup(Context context, Activity activity, String title, String btntext) {
        this.context = context;
        this.activity = activity;
        this.buttonText = btntext;
        builder = new AlertDialog.Builder(context);
        builder.setTitle(title);

        //get handle to views
        view = activity.getLayoutInflater().inflate(R.layout.dialog_preview_buy, null);
        previewButton = (Button) view.findViewById(R.id.btn_preview);
        buyButton = (Button) view.findViewById(R.id.btn_buy);

        //assign clicklistener
        previewButton.setOnClickListener(this);
        buyButton.setOnClickListener(this);

        builder.setView(view);
    }

    public void show() {
        onPrepare();
        // The builder needs a listener for the button to exist; the real handler is attached after
        // show, replacing it, so that handler dismisses the dialog itself.
        builder.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        // Showing a dialog on a finishing activity is skipped, in which case dialog stays
        // unassigned.
        if (!activity.isFinishing()) {
            dialog = builder.create();
            dialog.setCancelable(false);
            dialog.show();
            // getButton only returns the button once the dialog has been shown, so this must
            // follow show.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (listener != null)
                    {
                        listener.onResult("", RESULT_CANCEL);
                    }

                }
            });

            Button btn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            btn.setAllCaps(false);
            btn = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
            btn.setAllCaps(false);
            btn = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            btn.setAllCaps(false);
        }
    }

    /**
     * Empty hook run at the start of show, before the positive button is added; a subclass can
     * override it to adjust the builder.
     */
    public void onPrepare() {

    }

    public void buy() {
        dialog.dismiss();
        if (listener != null)
        {
            listener.onResult("", RESULT_BUY);   //buy
        }

    }

    public void preview() {
        dialog.dismiss();
        if (listener != null)
        {
            listener.onResult("", RESULT_PREVIEW);   //preview
        }
    }

    public void setResultListener(DialogCallback l)
    {
        this.listener = l;
    }

    @Override
    public void onClick(View v) {
        // Identity comparison against the two buttons from the inflated layout; clicks on any
        // other view do nothing.
        if (v == previewButton)
        {
            preview();
        }

        if (v == buyButton)
        {
            buy();
        }
    }
}
