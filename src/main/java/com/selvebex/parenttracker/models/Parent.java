/*
 * Holds the parent record's id and carries it through a Parcel as a single string, so the write
 * side and the read side stay in step.
 */
package com.selvebex.parenttracker.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parent record of the logged-in user, passed between components as a Parcelable.
 */
public class Parent implements Parcelable {

    private String _id;

    /**
     * Reads the one string writeToParcel writes; any added field needs the same order on both
     * sides.
     */
    private Parent(Parcel in) {
        this._id = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String get_id() {
        return _id;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
    }

    public static final Parcelable.Creator<Parent> CREATOR = new Parcelable.Creator<Parent>() {

        @Override
        public Parent createFromParcel(Parcel source) {
            return new Parent(source);
        }

        @Override
        public Parent[] newArray(int size) {
            return new Parent[size];
        }
    };
}
