/*
 * Holds one schedule reply: a status and a message string, a list of CoursesDay entries and a list
 * of ScheduleEntry records, all read and written through plain getters and setters. Because the
 * class is Serializable, standard Java serialization can write the whole object, lists included,
 * as long as CoursesDay and ScheduleEntry are serializable too.
 */
package com.selvebex.parenttracker.models;

import java.io.Serializable;
import java.util.ArrayList;

public class ScheduleResponse implements Serializable {

    private ArrayList<CoursesDay> coursesDays;
    private String message, status;
    private ArrayList<ScheduleEntry> record;

    public ArrayList<CoursesDay> getCoursesDays() {
        return coursesDays;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<ScheduleEntry> getRecord() {
        return record;
    }

    public String getStatus() {
        return status;
    }

    public void setCoursesDays(ArrayList<CoursesDay> coursesDays) {
        this.coursesDays = coursesDays;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setRecord(ArrayList<ScheduleEntry> record) {
        this.record = record;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
