/*
 * Wraps an AlertDialog with a radio group offering system language plus fourteen languages,
 * numbered 0 to 14. The caller must call init, then show, and must set a callback before the user
 * taps a button. show checks the radio button for the current index and replaces both button
 * handlers. OK converts the checked button back to an index, stores it in languageIndex and
 * reports RESULT_OK; Cancel reports RESULT_CANCEL and leaves the index as it was.
 */
package com.norritec.about;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.RadioGroup;

import com.norritec.gsensor_debug.R;

import app.dialog.DialogCallback;

public class LanguageDialog {
    public static int RESULT_CANCEL=1;
    public static int RESULT_OK=0;
    Context context;
    Activity activity;
    String title;
    /**
     * Starts as the caller's index and is overwritten with the selection only when OK is pressed;
     * the caller reads it after RESULT_OK.
     */
    int languageIndex;
    AlertDialog.Builder dialogBuilder;
    View dialogView;
    RadioGroup radioGroup;
    private DialogCallback callback;

    /**
     * The layout comes from the activity's inflater and the builder from context; radioGroup is
     * taken from the inflated view so show can check and read it.
     */
    public void init(Context context,Activity activity,String title,int language_index) {
        this.context=context;
        this.activity=activity;
        this.title=title;
        this.languageIndex=language_index;
        dialogBuilder = new AlertDialog.Builder(context);  //prepare dialog builder
        dialogBuilder.setTitle(title);
        dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_language, null);   //inflate layout
        dialogBuilder.setView(dialogView);

        radioGroup=dialogView.findViewById(R.id.rg_lang);
    }

    public void show() {
        checkCurrentLanguage();
        // The empty listener only makes the positive button exist; its real handler is attached
        // after the dialog is shown.
        dialogBuilder.setPositiveButton(context.getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {   //just make positive button appear.
            }
        });
        dialogBuilder.setNegativeButton(context.getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        //show new dialog
        final AlertDialog dlg = dialogBuilder.create();
        // Back and outside touches do not close the dialog, so it ends only through the two
        // buttons.
        dlg.setCancelable(false);
        dlg.show();
        // getButton returns a button only after show(), so this override must follow dlg.show().
        // With a plain View listener the dialog no longer closes by itself, which is why dismiss
        // is called explicitly.
        dlg.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {   //override positive button
            @Override
            public void onClick(View view) {
                // If nothing is checked, the id does not match any radio button and
                // getLanguageIndex falls back to 0, the system language.
                int id = radioGroup.getCheckedRadioButtonId();
                languageIndex=getLanguageIndex(id);
                dlg.dismiss();
                callback.onResult("", RESULT_OK);
            }
        });

        dlg.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {   //override nagative button
            @Override
            public void onClick(View view) {
                dlg.dismiss();
                callback.onResult("", RESULT_CANCEL);
            }
        });
    }

    /**
     * Selects the radio button for languageIndex, for example 7 checks rad_tw. Any index outside 0
     * to 14 checks the system option.
     */
    public void checkCurrentLanguage()
    {
        switch(languageIndex)
        {
            case 0:
                radioGroup.check(R.id.rad_sys);
                break;
            case 1:
                radioGroup.check(R.id.rad_en);
                break;
            case 2:
                radioGroup.check(R.id.rad_de);
                break;
            case 3:
                radioGroup.check(R.id.rad_fr);
                break;
            case 4:
                radioGroup.check(R.id.rad_it);
                break;
            case 5:
                radioGroup.check(R.id.rad_es);
                break;
            case 6:
                radioGroup.check(R.id.rad_pt);
                break;
            case 7:
                radioGroup.check(R.id.rad_tw);
                break;
            case 8:
                radioGroup.check(R.id.rad_cn);
                break;
            case 9:
                radioGroup.check(R.id.rad_ja);
                break;
            case 10:
                radioGroup.check(R.id.rad_ko);
                break;
            case 11:
                radioGroup.check(R.id.rad_ru);
                break;
            case 12:
                radioGroup.check(R.id.rad_th);
                break;
            case 13:
                radioGroup.check(R.id.rad_vi);
                break;
            case 14:
                radioGroup.check(R.id.rad_ms);
                break;

            default:
                radioGroup.check(R.id.rad_sys);
                break;
        }
    }

    /**
     * The inverse of checkCurrentLanguage: each radio id returns the same index that selects it
     * there, and an unknown id returns 0.
     */
    public int getLanguageIndex(int id)   //get language from radio button
    {
        if (id==R.id.rad_sys)
            return  0;
        if (id==R.id.rad_en)
            return  1;
        if (id==R.id.rad_de)
            return  2;
        if (id==R.id.rad_fr)
            return  3;
        if (id==R.id.rad_it)
            return  4;
        if (id==R.id.rad_es)
            return  5;
        if (id==R.id.rad_pt)
            return  6;
        if (id==R.id.rad_tw)
            return  7;
        if (id==R.id.rad_cn)
            return  8;
        if (id==R.id.rad_ja)
            return  9;
        if (id==R.id.rad_ko)
            return  10;
        if (id==R.id.rad_ru)
            return  11;
        if (id==R.id.rad_th)
            return  12;
        if (id==R.id.rad_vi)
            return  13;
        if (id==R.id.rad_ms)
            return  14;


        return 0;
    }
    public void setCallback(DialogCallback callback) {
        this.callback = callback;
    }
}
