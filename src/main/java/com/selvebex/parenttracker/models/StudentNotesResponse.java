/*
 * Carries a notes reply as a status string, a message and a list of ScheduleEntry records, with
 * plain getters and setters. Unlike ScheduleResponse, it has no course-day list and is not
 * Serializable.
 */
package com.selvebex.parenttracker.models;

import java.util.ArrayList;

public class StudentNotesResponse {

    private String message;
    private ArrayList<ScheduleEntry> record;
    private String status;

    public String getMessage() {
        return message;
    }

    public ArrayList<ScheduleEntry> getRecord() {
        return record;
    }

    public String getStatus() {
        return status;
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
