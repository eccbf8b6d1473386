package com.selvebex.parenttracker.models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One day of the weekly schedule, passed to its page as a Serializable argument. day runs from
 * 1 = Sunday to 7 = Saturday; entries is never null, so callers add to it directly.
 */
public class CoursesDay implements Serializable {

    /**
     * Stays 0 until setDay is called, and DaysPagerAdapter gives day 0 no title.
     */
    private int day;
    /**
     * Initialised here and never reassigned. ScheduleEntry is Serializable, so the whole day fits
     * into a Bundle argument.
     */
    private ArrayList<ScheduleEntry> entries = new ArrayList<>();

    public int getDay() {
        return day;
    }

    /**
     * Returns the list held, not a copy.
     */
    public ArrayList<ScheduleEntry> getEntries() {
        return entries;
    }

    public void setDay(int day) {
        this.day = day;
    }
}
