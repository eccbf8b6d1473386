package com.selvebex.parenttracker.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.selvebex.parenttracker.enums.UserType;

/**
 * Logged-in user passed between components as a Parcelable; type is stored by enum name and may be
 * null.
 */
public class User implements Parcelable {

    private String _id;
    private UserType type;

    /**
     * Field order here must mirror writeToParcel exactly.
     */
    private User(Parcel in) {
        this._id = in.readString();
        String typeName = in.readString();
        // The written name must still be a UserType constant, or valueOf throws
        // IllegalArgumentException.
        this.type = typeName == null ? null : UserType.valueOf(typeName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public UserType getType() {
        return type;
    }

    public String get_id() {
        return _id;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The id comes first, because the Parcel constructor reads it first.
        dest.writeString(_id);
        // A null type travels as a null string and comes back as null.
        dest.writeString(type == null ? null : type.name());
    }

    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {

        @Override
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
