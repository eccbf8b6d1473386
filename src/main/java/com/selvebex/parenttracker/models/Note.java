package com.selvebex.parenttracker.models;

import java.io.Serializable;

/**
 * A teacher's note as listed and opened by the app: the lecture with the subject it belongs to.
 * Passed to NoteActivity as a Serializable extra.
 */
public class Note implements Serializable, Comparable<Note> {

    private String subjectName;
    private Lecture lecture;

    /**
     * Orders by lecture date, oldest first; a note without a lecture or date comes first. Callers
     * reverse the sorted list to show the newest first.
     */
    @Override
    public int compareTo(Note other) {
        // A missing lecture and a missing date are treated the same.
        String date = lecture == null ? null : lecture.getDate();
        String otherDate = other.lecture == null ? null : other.lecture.getDate();
        if (date == null)
            return otherDate == null ? 0 : -1;
        if (otherDate == null)
            return 1;
        // Fixed-width year-month-day strings sort in the same order as the dates they name.
        return date.compareTo(otherDate);
    }

    public Lecture getLecture() {
        return lecture;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setLecture(Lecture lecture) {
        this.lecture = lecture;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }
}
