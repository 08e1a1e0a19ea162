/*
 * Keeps eight on/off flags, four for the X, Y, Z and V series and four for their averages, and
 * stores them in the private "pref" SharedPreferences file. Creating one with a Context loads the
 * stored values at once. Callers change the fields and then call save to write them back. The
 * flags can also be sent as a Parcelable, each encoded as an int.
 */
package com.norritec.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

public class SettingData implements Parcelable {
    public boolean xEnabled = true;
    public boolean yEnabled = true;
    public boolean zEnabled = true;
    public boolean vEnabled = true;

    /**
     * These start true here, but load replaces them and falls back to false when no stored value
     * exists.
     */
    public boolean avgXEnabled = true;
    public boolean avgYEnabled = true;
    public boolean avgZEnabled = true;
    public boolean avgVEnabled = true;

    public SettingData(Context context) {
        load(context);
    }

    public void load(Context context) {
        // The keys X, Y, Z, V, AVGX, AVGY, AVGZ and AVGV must match those used in save, or stored
        // values would not be found.
        SharedPreferences sharedPref = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
        xEnabled = sharedPref.getBoolean("X", true );
        yEnabled = sharedPref.getBoolean("Y", true );
        zEnabled = sharedPref.getBoolean("Z", true );
        vEnabled = sharedPref.getBoolean("V", true );

        avgXEnabled = sharedPref.getBoolean("AVGX", false );
        avgYEnabled = sharedPref.getBoolean("AVGY", false );
        avgZEnabled = sharedPref.getBoolean("AVGZ", false );
        avgVEnabled = sharedPref.getBoolean("AVGV", false );
    }

    public void save(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
        // All eight values are written through one editor, and commit blocks until they are
        // stored.
        sharedPref.edit()
                .putBoolean("X", xEnabled)
                .putBoolean("Y", yEnabled)
                .putBoolean("Z", zEnabled)
                .putBoolean("V", vEnabled)
                .putBoolean("AVGX", avgXEnabled)
                .putBoolean("AVGY", avgYEnabled)
                .putBoolean("AVGZ", avgZEnabled)
                .putBoolean("AVGV", avgVEnabled)
                .commit();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each flag becomes 1 or 0. The Parcel constructor reads them back in this same order and
        // treats only 1 as true.
        dest.writeInt( xEnabled ? 1:0  );
        dest.writeInt( yEnabled ? 1:0  );
        dest.writeInt( zEnabled ? 1:0  );
        dest.writeInt( vEnabled ? 1:0  );

        dest.writeInt( avgXEnabled ? 1:0  );
        dest.writeInt( avgYEnabled ? 1:0  );
        dest.writeInt( avgZEnabled ? 1:0  );
        dest.writeInt( avgVEnabled ? 1:0  );
    }

    public static final Creator<SettingData> CREATOR = new Creator<SettingData>() {
        @Override
        public SettingData createFromParcel(Parcel in) {
            return new SettingData(in);
        }

        @Override
        public SettingData[] newArray(int size) {
            return new SettingData[size];
        }
    };

    /**
     * The field initializers run first, but every flag is then overwritten from the parcel; this
     * path reads no preferences.
     */
    public SettingData(Parcel in) {
        xEnabled = in.readInt() == 1;
        yEnabled = in.readInt() == 1;
        zEnabled = in.readInt() == 1;
        vEnabled = in.readInt() == 1;

        avgXEnabled = in.readInt() == 1;
        avgYEnabled = in.readInt() == 1;
        avgZEnabled = in.readInt() == 1;
        avgVEnabled = in.readInt() == 1;

    }
}
