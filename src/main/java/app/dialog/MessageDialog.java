/*
 * Builds a generic AlertDialog with a title, an optional icon and a message in a TextView, then
 * shows up to three buttons and reports which one was pressed. One of the three setup methods must
 * run before showDialog; they differ only in which button labels they store, and a negative or
 * neutral label left empty keeps that button out. After the dialog is shown, each button's click
 * handler is replaced so it dismisses the dialog and then calls the DialogCallback with
 * resultPositive, resultNegative or resultNeutral and an empty string.
 */
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.norritec.gsensor_debug.R;

import app.dialog.DialogCallback;

public class MessageDialog
{
    Context context;
    Activity activity;
    AlertDialog.Builder builder;
    View dialog_view;
    private DialogCallback listener;
    /**
     * Button labels: an empty negative or neutral label means showDialog leaves that button out,
     * while the positive button is always added.
     */
    String title, message, positive_str, negative_str, neutral_str;
    /**
     * One result code per button, passed as the second argument of onResult.
     */
    public static int resultPositive = 0;
    public static int resultNegative = 1;
    public static int resultNeutral = 2;
    TextView tv_msg;

    /**
     * Starting with empty labels lets a setup method that skips a label, such as setupMessageIcon,
     * produce a dialog without that button.
     */
    public MessageDialog()
    {
        this.message = "";
        this.positive_str = "";
        this.negative_str = "";
        this.neutral_str = "";
    }

    /**
     * Two-button form that sets the positive and negative labels; neutral keeps its current value,
     * empty on a new object.
     */
    public void setupWithIcon(Context context, Activity activity, String Title, String message, String positive, String negative, int icon_id)
    {
        this.context = context;
        this.activity = activity;
        this.title = Title;
        this.message = message;
        this.positive_str = positive;
        this.negative_str = negative;
        this.builder = new AlertDialog.Builder(context);
        builder.setTitle(Title);
        // An icon_id of 0 means no icon.
        if (icon_id != 0)
        {
            builder.setIcon(icon_id);
        }

        LayoutInflater inflater = activity.getLayoutInflater();
        // All three setup methods inflate the same layout and put the message into its tv_msg
        // view.
        this.dialog_view = inflater.inflate(R.layout.dialog_icon_generic, null);

        tv_msg = (TextView) dialog_view.findViewById(R.id.tv_msg);
        tv_msg.setText(message);
        builder.setView(dialog_view);
    }

    /**
     * One-button form: only the positive label is set.
     */
    public void setupMessageIcon(Context context, Activity activity, String Title, String message, String positive, int icon_id)
    {
        this.context = context;
        this.activity = activity;
        this.title = Title;
        this.message = message;
        this.positive_str = positive;
        this.builder = new AlertDialog.Builder(context);
        builder.setTitle(Title);
        if (icon_id != 0)
        {
            builder.setIcon(icon_id);
        }

        LayoutInflater inflater = activity.getLayoutInflater();
        this.dialog_view =inflater.inflate(R.layout.dialog_icon_generic, null);

        tv_msg = (TextView) dialog_view.findViewById(R.id.tv_msg);
        tv_msg.setText(message);
        builder.setView(dialog_view);
    }


    /**
     * Three-button form that sets the positive, negative and neutral labels.
     */
    public void setupWithExtraButton(Context context, Activity activity, String Title, String message, String positive, String negative, String neutral, int icon_id)
    {
        this.context = context;
        this.activity = activity;
        this.title = Title;
        this.message = message;
        this.positive_str = positive;
        this.negative_str = negative;
        this.neutral_str = neutral;
        this.builder = new AlertDialog.Builder(context);
        builder.setTitle(Title);
        if (icon_id != 0)
        {
            builder.setIcon(icon_id);
        }

        LayoutInflater inflater = activity.getLayoutInflater();
        this.dialog_view = inflater.inflate(R.layout.dialog_icon_generic, null);

        tv_msg = (TextView) dialog_view.findViewById(R.id.tv_msg);
        tv_msg.setText(message);
        builder.setView(dialog_view);
    }

    public void showDialog()
    {
        // The empty prepare hook runs first, so a subclass can adjust the builder or view before
        // the buttons are added.
        prepare();
        // This builder handler is a placeholder; after show() the button's listener is replaced so
        // it dismisses and then notifies.
        builder.setPositiveButton(positive_str, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {

            }
        });
        // e.g. setupMessageIcon leaves negative_str empty, so this button is skipped.
        if (negative_str.length() != 0)
        {
            builder.setNegativeButton(negative_str, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialogInterface, int i)
                {
                    dialogInterface.cancel();
                }
            });
        }
        if (neutral_str.length() != 0)
        {
            builder.setNeutralButton(neutral_str, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialogInterface, int i)
                {
                    dialogInterface.cancel();
                }
            });
        }

        // A finishing activity gets no dialog, and the listener is never called.
        if (activity.isFinishing() == false)
        {
            // Declared final so the click listeners below can dismiss this instance.
            final AlertDialog dialog = builder.create();
            dialog.setCancelable(false);   /* touch outside will not close the dialog */
            dialog.show();

            // Positive press: dismiss, then report resultPositive.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).
                    setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            dialog.dismiss();
                            if (listener != null) listener.onResult("", resultPositive);
                        }
                    });

            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).
                    setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            dialog.dismiss();
                            if (listener != null) listener.onResult("", resultNegative);
                        }
                    });

            dialog.getButton(AlertDialog.BUTTON_NEUTRAL).
                    setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            dialog.dismiss();
                            if (listener != null) listener.onResult("", resultNeutral);
                        }
                    });

            // Keeps button labels in their own letter case.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setAllCaps(false);
            dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setAllCaps(false);
        }
    }

    public void prepare()
    {

    }

    public void setListener(DialogCallback callbackDialog)
    {
        this.listener = callbackDialog;
    }
}
