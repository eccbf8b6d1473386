package com.selvebex.parenttracker.models;

import java.io.Serializable;

/**
 * A past lesson with the teacher's notes on it; date is "yyyy-MM-dd", so comparing the strings
 * orders lectures by date.
 */
public class Lecture implements Serializable {

    /**
     * Filled by Gson from the keys of the same name; either may be null. Note.compareTo orders a
     * null date first.
     */
    private String date, teacherNotes;

    public String getDate() {
        return date;
    }

    public String getTeacherNotes() {
        return teacherNotes;
    }
}
