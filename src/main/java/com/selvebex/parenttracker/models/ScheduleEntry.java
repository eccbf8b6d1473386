package com.selvebex.parenttracker.models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One lesson of the weekly schedule. day runs from 1 = Sunday to 7 = Saturday; startTime is
 * "HH:mm", so comparing the strings orders entries by time. lectures holds the teacher's notes of
 * past lessons and may be null.
 */
public class ScheduleEntry implements Serializable, Comparable<ScheduleEntry> {

    /**
     * Callers group entries into CoursesDay pages by this value.
     */
    private int day;
    private String subjectTitle, startTime;
    private ArrayList<Lecture> lectures;

    /**
     * Orders by startTime; an entry without a start time comes first.
     */
    @Override
    public int compareTo(ScheduleEntry other) {
        if (startTime == null)
            return other.startTime == null ? 0 : -1;
        if (other.startTime == null)
            return 1;
        // This relies on two-digit hours: "09:30" sorts before "10:00", but "9:30" would sort
        // after it.
        return startTime.compareTo(other.startTime);
    }

    public int getDay() {
        return day;
    }

    public ArrayList<Lecture> getLectures() {
        return lectures;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getSubjectTitle() {
        return subjectTitle;
    }
}
