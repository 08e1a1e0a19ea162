/*
 * Holds one persisted setting, the language index, with 0 meaning system language. The constructor
 * loads it from the "pref" shared preferences under PREF_LOCALE2, and save writes it back.
 * applyLocale converts the index into a Locale and pushes it into the default locale and the
 * resource configuration. The Parcelable form carries only that int.
 */
package com.norritec.about;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.norritec.gsensor_debug.R;
import com.norritec.myapp.Myapp;

import java.util.Locale;

public class PreferenceData implements Parcelable {
    int languageIndex;

    public PreferenceData(Context context) {
        load(context);
    }

    /**
     * On API 24 and later the first entry of the configuration's locale list is returned; older
     * versions read the single locale field.
     */
    public static Locale getCurrentLocale(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            context.getResources().getConfiguration().getLocales();
            return context.getResources().getConfiguration().getLocales().get(0);
        } else {
            return context.getResources().getConfiguration().locale;
        }
    }

    /**
     * The index selects entries from the lang and country arrays at the same position. For
     * example, 7 gives Locale("zh","TW"), 8 gives Locale("zh","CN") and 9 gives Locale("ja","")
     * with no country. Index 0 uses the locale held by the app object. The arrays have 15 entries,
     * so the index must stay in 0 to 14.
     */
    public void applyLocale(Context context, Myapp app)
    {
        String [] lang={"","en","de","fr","it","es","pt","zh","zh","ja","ko","ru","th","vi","ms"};
        String [] country={"","US","DE","FR","IT","ES","PT","TW","CN","","","","TH","VI","MS"};
        Locale locale;
        if (languageIndex==0)  // index=0, system language
        {
            locale = app.locale;  //reset system language
        }
        else   //index>0, own language
        {
            locale = new Locale (lang[languageIndex],country[languageIndex]);
        }
        // Sets both the JVM default and the resource configuration so later getString calls use
        // the new locale; screens already shown keep their text until recreated, as changeLanguage
        // does.
        Locale.setDefault(locale);
        Resources res = context.getResources();

        Configuration conf = res.getConfiguration();
        conf.locale = locale;
        res.updateConfiguration(conf, res.getDisplayMetrics());
    }
    public void load(Context context) {
        SharedPreferences pref = context.getSharedPreferences("pref", Context.MODE_PRIVATE);  //create / open a preference file
        // A missing key yields 0, so a fresh install follows the system language.
        languageIndex = pref.getInt("PREF_LOCALE2", 0);
    }

    public void save(Context context) {
        SharedPreferences pref = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("PREF_LOCALE2", languageIndex);
        // commit writes synchronously, so the value is stored before changeLanguage restarts the
        // activity.
        editor.commit();
    }

    /**
     * Builds all fifteen localized names and returns the one at this object's languageIndex field.
     */
    public String getLanguageName(Context context,int index)
    {
        String[] s = new String[15];
        s[0] = context.getString(R.string.LANG_SYSTEM);
        s[1] = context.getString(R.string.LANG_EN);
        s[2] = context.getString(R.string.LANG_DE);
        s[3] = context.getString(R.string.LANG_FR);
        s[4] = context.getString(R.string.LANG_IT);
        s[5] = context.getString(R.string.LANG_ES);
        s[6] = context.getString(R.string.LANG_PT);
        s[7] = context.getString(R.string.LANG_TW);
        s[8] = context.getString(R.string.LANG_CN);
        s[9] = context.getString(R.string.LANG_JA);
        s[10] = context.getString(R.string.LANG_KO);
        s[11] = context.getString(R.string.LANG_RU);
        s[12] = context.getString(R.string.LANG_TH);
        s[13] = context.getString(R.string.LANG_VI);
        s[14] = context.getString(R.string.LANG_MS);

        return s[languageIndex];
    }

    public int getLanguageIndex() {
        return languageIndex;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {

        dest.writeInt(this.languageIndex);
    }

    /**
     * Reads the int written by writeToParcel, in the same order.
     */
    public PreferenceData(Parcel in) {
        this.languageIndex = in.readInt();
    }

    /**
     * Lets Android rebuild PreferenceData objects from a Parcel through the Parcel constructor.
     */
    public static final Parcelable.Creator<PreferenceData> CREATOR = new Parcelable.Creator<PreferenceData>() {
        @Override
        public PreferenceData createFromParcel(Parcel source) {
            return new PreferenceData(source);
        }

        @Override
        public PreferenceData[] newArray(int size) {
            return new PreferenceData[size];
        }
    };
}
