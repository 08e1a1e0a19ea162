/*
 * Carries one stored file's size, path and modification time as a Parcelable, so the record can
 * travel between components. writeToParcel and the Parcel constructor must handle the fields in
 * the same order.
 */
package com.norritec.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @brief storage related class
 */
public class StorageData implements Parcelable {
    public long id = 0;
    public long size = 0;
    public String path = "";
    public long modified = 0;

    /**
     * @brief Create an empty storage data
     */
    public StorageData() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes size, path and modified, in the order the Parcel constructor reads them back. The
        // id field is not part of this sequence.
        dest.writeLong(size);
        dest.writeString(path);
        dest.writeLong(modified);
    }

    public static final Creator<StorageData> CREATOR = new Creator<StorageData>() {
        @Override
        public StorageData createFromParcel(Parcel in) {
            return new StorageData(in);
        }

        @Override
        public StorageData[] newArray(int size) {
            return new StorageData[size];
        }
    };

    /**
     * The reads must mirror writeToParcel exactly, because a Parcel has no field names and relies
     * on position alone.
     */
    public StorageData(Parcel in) {
        size = in.readLong();
        path = in.readString();
        modified = in.readLong();
    }

}
