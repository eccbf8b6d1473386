/*
 * Models a student record as a Parcelable so it can travel between Android components. It holds
 * name parts, an id, a national id, six lists of string ids, a display text, a GeneralPoint and a
 * list of Trip objects. writeToParcel flattens the strings and string lists in a fixed order, and
 * the private Parcel constructor, reached through CREATOR, reads them back in that same order. Two
 * students are equal when their ids match without regard to case, and toString yields the text
 * field.
 */
package com.selvebex.parenttracker.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Student implements Parcelable {

    private GeneralPoint point;
    private String _id, first_name, father_name, grand_father_name, last_name, national_id, __v, text;
    private ArrayList<String> educational_documents, classroom_id, school_id, roles, parent_ids, personal_documents;
    private ArrayList<Trip> trips;

    public Student() {

    }

    /**
     * Rebuilds a Student from a parcel. A Parcel carries no field names, so each read must match
     * the kind and order of the writes in writeToParcel; a single shift would misread every later
     * value.
     */
    private Student(Parcel in) {
        this._id = in.readString();
        this.first_name = in.readString();
        this.father_name = in.readString();
        this.grand_father_name = in.readString();
        this.last_name = in.readString();
        this.national_id = in.readString();
        this.__v = in.readString();

        // readStringList fills a list that already exists rather than creating one, so each list
        // is allocated first, and the six lists are read in the order they were written.
        educational_documents = new ArrayList<>();
        classroom_id = new ArrayList<>();
        school_id = new ArrayList<>();
        roles = new ArrayList<>();
        parent_ids = new ArrayList<>();
        personal_documents = new ArrayList<>();
        in.readStringList(educational_documents);
        in.readStringList(classroom_id);
        in.readStringList(school_id);
        in.readStringList(roles);
        in.readStringList(parent_ids);
        in.readStringList(personal_documents);
        // point and trips are not part of the parcel, so a Student rebuilt here has both set to
        // null.
        text = in.readString();
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        // Only another Student can be equal, and ids are compared ignoring case, so "A1" and "a1"
        // match.
        if (o != null && o instanceof Student)
            return ((Student) o).get_id().equalsIgnoreCase(get_id());
        else
            return false;
    }

    public ArrayList<String> getClassroom_id() {
        return classroom_id;
    }

    public ArrayList<String> getEducational_documents() {
        return educational_documents;
    }

    public String getFather_name() {
        return father_name;
    }

    public String getFirst_name() {
        return first_name;
    }

    public String getGrand_father_name() {
        return grand_father_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public String getNational_id() {
        return national_id;
    }

    public ArrayList<String> getParent_ids() {
        return parent_ids;
    }

    public ArrayList<String> getPersonal_documents() {
        return personal_documents;
    }

    public GeneralPoint getPoint() {
        return point;
    }

    public ArrayList<String> getRoles() {
        return roles;
    }

    public ArrayList<String> getSchool_id() {
        return school_id;
    }

    public String getText() {
        return text;
    }

    public ArrayList<Trip> getTrips() {
        return trips;
    }

    public String get__v() {
        return __v;
    }

    public String get_id() {
        return _id;
    }

    public void setClassroom_id(ArrayList<String> classroom_id) {
        this.classroom_id = classroom_id;
    }

    public void setEducational_documents(ArrayList<String> educational_documents) {
        this.educational_documents = educational_documents;
    }

    public void setFather_name(String father_name) {
        this.father_name = father_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public void setGrand_father_name(String grand_father_name) {
        this.grand_father_name = grand_father_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public void setNational_id(String national_id) {
        this.national_id = national_id;
    }

    public void setParent_ids(ArrayList<String> parent_ids) {
        this.parent_ids = parent_ids;
    }

    public void setPersonal_documents(ArrayList<String> personal_documents) {
        this.personal_documents = personal_documents;
    }

    public void setPoint(GeneralPoint point) {
        this.point = point;
    }

    public void setRoles(ArrayList<String> roles) {
        this.roles = roles;
    }

    public void setSchool_id(ArrayList<String> school_id) {
        this.school_id = school_id;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTrips(ArrayList<Trip> trips) {
        this.trips = trips;
    }

    public void set__v(String __v) {
        this.__v = __v;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    @Override
    public String toString() {
        // Returns text unchanged, so it may be null.
        return getText();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any change to the fields written here, or to their order, must be made in the Parcel
        // constructor as well.
        dest.writeString(_id);
        dest.writeString(first_name);
        dest.writeString(father_name);
        dest.writeString(grand_father_name);
        dest.writeString(last_name);
        dest.writeString(national_id);
        dest.writeString(__v);
        dest.writeStringList(educational_documents);
        dest.writeStringList(classroom_id);
        dest.writeStringList(school_id);
        dest.writeStringList(roles);
        dest.writeStringList(parent_ids);
        dest.writeStringList(personal_documents);
        dest.writeString(text);
    }

    /**
     * Android looks this static field up by name when it unparcels a Student, and newArray
     * supplies typed arrays of them.
     */
    public static final Parcelable.Creator<Student> CREATOR = new Parcelable.Creator<Student>() {

        @Override
        public Student createFromParcel(Parcel source) {
            return new Student(source);
        }

        @Override
        public Student[] newArray(int size) {
            return new Student[size];
        }
    };
}
