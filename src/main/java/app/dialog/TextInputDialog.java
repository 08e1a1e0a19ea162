/*
 * Prompts for one line of text. setup stores the previous text and inflates an EditText layout,
 * and show pre-fills the field and adds OK and Cancel. OK saves the trimmed input into the public
 * text field before telling the listener resultOk, so callers read text inside their callback;
 * Cancel reports resultCancel and leaves text unchanged.
 */
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.norritec.gsensor_debug.R;

import app.dialog.DialogCallback;

public class TextInputDialog
{
    Context context;
    Activity activity;
    AlertDialog.Builder builder;
    View view;
    EditText et_input_text;
    private DialogCallback listener;
    public static int resultOk = 0;
    public static int resultCancel = 1;

    String title;
    /**
     * Serves as both input and output: it holds the previous text before show and the trimmed
     * entry after OK.
     */
    public String text;

    /**
     * Must run before show: it builds the dialog and finds the EditText that prepareText fills.
     */
    public void setup(Context c, Activity activity, String title, String prev_input_text)
    {
        this.context = c;
        this.activity = activity;
        this.title = title;
        this.text = prev_input_text;
        builder = new AlertDialog.Builder(context);
        builder.setTitle(title);

        LayoutInflater inflater = activity.getLayoutInflater();
        view = inflater.inflate(R.layout.dialog_generic_text, null);
        builder.setView(view);

        /* link to widget */
        et_input_text = (EditText) view.findViewById(R.id.et_input);
    }

    public void show()
    {
        prepareText();
        // Placeholder handler; the real OK action is attached after show().
        builder.setPositiveButton(context.getString(R.string.OK), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
            }
        });

        builder.setNegativeButton(context.getString(R.string.CANCEL), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                dialogInterface.cancel();
            }
        });

        final AlertDialog dialog = builder.create();
        dialog.setCancelable(false);   /* touch outside will not close the dialog */
        dialog.show();

        Button btn_positive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);

        btn_positive.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Stored before onResult so the callback can read it; surrounding whitespace is
                // dropped, e.g. "  note " becomes "note".
                text = et_input_text.getText().toString().trim();
                dialog.dismiss();
                listener.onResult("", resultOk);
            }
        });

        Button btn_negative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);

        btn_negative.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dialog.dismiss();
                // Cancel leaves text as it was before the dialog opened.
                listener.onResult("", resultCancel);
            }
        });
    }

    public void prepareText()
    {
        et_input_text.setText(text);
        // Puts the cursor after the last character of non-empty text, e.g. at position 3 for
        // "abc".
        if (text.length() != 0)
        {
            et_input_text.setSelection(et_input_text.getText().length());
        }
    }

    public void setListener(DialogCallback callbackDialog)
    {
        listener = callbackDialog;
    }
}
