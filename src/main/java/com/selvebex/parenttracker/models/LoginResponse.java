package com.selvebex.parenttracker.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Answer to a login request, passed on to the next screens as a Parcelable under "LOGIN_DATA".
 * Gson fills the fields from the JSON keys of the same name.
 */
public class LoginResponse implements Parcelable {

    /**
     * token is what DataAccessManager sends as the Authorization header. status and message follow
     * the same success/fail rule as the other responses.
     */
    private String token, status, message;
    private User user;
    private Parent parent;
    /**
     * Students travel through the parcel as Student parcels, which leave out point and trips.
     */
    private ArrayList<Student> students;

    /**
     * Reads fields in exactly the order writeToParcel writes them.
     */
    private LoginResponse(Parcel in) {
        this.token = in.readString();
        // The app's class loader is passed because the framework's default loader cannot find app
        // classes. writeParcelable stored a null user as null, and it reads back as null.
        this.user = in.readParcelable(User.class.getClassLoader());
        this.parent = in.readParcelable(Parent.class.getClassLoader());
        // A null list written by writeTypedList comes back as null, not as an empty list.
        this.students = in.createTypedArrayList(Student.CREATOR);
        this.status = in.readString();
        this.message = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getMessage() {
        return message;
    }

    public Parent getParent() {
        return parent;
    }

    /**
     * Returns the list held, not a copy: OptionsActivity adds and removes its "all" entry in it.
     */
    public ArrayList<Student> getStudents() {
        return students;
    }

    public String getToken() {
        return token;
    }

    public User getUser() {
        return user;
    }

    /**
     * True when the status is "success" in any case; a missing status is not a success.
     */
    public boolean isSuccess() {
        return "success".equalsIgnoreCase(status);
    }

    /**
     * Write order must match the private Parcel constructor field for field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(token);
        // writeParcelable writes the class name before the fields, which readParcelable needs to
        // pick the creator.
        dest.writeParcelable(user, flags);
        dest.writeParcelable(parent, flags);
        // Each Student's own writeToParcel decides which of its fields travel.
        dest.writeTypedList(students);
        dest.writeString(status);
        dest.writeString(message);
    }

    public static final Parcelable.Creator<LoginResponse> CREATOR = new Parcelable.Creator<LoginResponse>() {

        @Override
        public LoginResponse createFromParcel(Parcel source) {
            return new LoginResponse(source);
        }

        @Override
        public LoginResponse[] newArray(int size) {
            return new LoginResponse[size];
        }
    };
}
