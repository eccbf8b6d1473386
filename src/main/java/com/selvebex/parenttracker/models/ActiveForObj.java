package com.selvebex.parenttracker.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Period in which a sub point replaces the primary one. start and end are ISO-8601 UTC strings
 * such as "2026-12-01T00:00:00.000Z", kept as the server sends them.
 */
public class ActiveForObj implements Parcelable {

    /**
     * Kept unparsed; MapPointListAdapter turns them into milliseconds only when shown. Either may
     * be null.
     */
    private String start, end;

    /**
     * Field order here must mirror writeToParcel exactly.
     */
    private ActiveForObj(Parcel in) {
        this.start = in.readString();
        this.end = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getEnd() {
        return end;
    }

    public String getStart() {
        return start;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null and readString returns it, so a missing date survives the round
        // trip.
        dest.writeString(start);
        dest.writeString(end);
    }

    public static final Parcelable.Creator<ActiveForObj> CREATOR = new Parcelable.Creator<ActiveForObj>() {

        @Override
        public ActiveForObj createFromParcel(Parcel source) {
            return new ActiveForObj(source);
        }

        @Override
        public ActiveForObj[] newArray(int size) {
            return new ActiveForObj[size];
        }
    };
}
