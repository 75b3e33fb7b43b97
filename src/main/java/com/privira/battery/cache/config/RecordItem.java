/*
 * Parcelable value object with public fields, written to and read from a Parcel in one fixed
 * order: id, name, startTime, endTime, packageName, status, flags.
 */
package com.privira.battery.cache.config;

import android.os.Parcel;
import android.os.Parcelable;

public class RecordItem implements Parcelable {
    public static final Creator<RecordItem> CREATOR = new Creator<RecordItem>() {
        @Override
        public RecordItem createFromParcel(Parcel in) {
            return new RecordItem(in);
        }

        @Override
        public RecordItem[] newArray(int size) {
            return new RecordItem[size];
        }
    };

    /**
     * A new item starts with id -1 and an empty name until the caller assigns them.
     */
    public long id = -1;
    public String name = "";
    public long startTime;
    public long endTime;
    public String packageName;
    public int status;
    public int flags;

    public RecordItem(){}

    /**
     * Reads the fields in the same order writeToParcel writes them, so adding or moving a field in
     * only one of the two shifts every later value.
     */
    protected RecordItem(Parcel in) {
        id = in.readLong();
        name = in.readString();
        startTime = in.readLong();
        endTime = in.readLong();
        packageName = in.readString();
        status = in.readInt();
        flags = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeString(packageName);
        dest.writeInt(status);
        // The parameter named flags hides the field, so this.flags is needed to write the field
        // and not the parcel write flags.
        dest.writeInt(this.flags);
    }
}
