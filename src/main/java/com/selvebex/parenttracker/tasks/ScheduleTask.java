/*
 * Fetches a student's timetable in the background, groups its entries into seven day buckets
 * before returning, and reports the result through a ScheduleListener on the main thread. Grouping
 * happens in doInBackground, so the listener receives a response whose courses days are already
 * filled in.
 */
package com.selvebex.parenttracker.tasks;

import android.os.AsyncTask;

import com.selvebex.parenttracker.listeners.ScheduleListener;
import com.selvebex.parenttracker.managers.DataAccessManager;
import com.selvebex.parenttracker.models.CoursesDay;
import com.selvebex.parenttracker.models.ScheduleEntry;
import com.selvebex.parenttracker.models.ScheduleResponse;

import java.util.ArrayList;
import java.util.Collections;

public class ScheduleTask extends AsyncTask<String, Void, ScheduleResponse>
{
    private ScheduleListener listener;
    public ScheduleTask(ScheduleListener listener) {
        this.listener = listener;
    }

    @Override
    protected ScheduleResponse doInBackground(String... params) {
        return loadSchedule(params);
    }

    protected ScheduleResponse loadSchedule(String... params) {
        try {
            // Params must be token then student id.
            String token = params[0];
            String studentId = params[1];

            DataAccessManager manager = new DataAccessManager();

            ScheduleResponse scheduleResponse = manager.getSchedule(token, studentId);
            // Grouping runs whenever a response came back, even if its status is not success; a
            // null record list throws, and the whole result becomes null.
            if (scheduleResponse != null) {
                // Group the entries by day of week (1..7), each day sorted
                ArrayList<CoursesDay> coursesDays = new ArrayList<>();
                // Exactly seven CoursesDay objects are built, including empty ones for days
                // without entries, and an entry whose day is outside 1 to 7 lands in none of them.
                // For example, entries on days 2, 2 and 5 give day 2 two sorted entries, day 5 one
                // entry, and five empty days.
                for (int i=1; i<=7; i++) {
                    CoursesDay coursesDay = new CoursesDay();

                    coursesDay.setDay(i);
                    for (ScheduleEntry currentItem : scheduleResponse.getRecord()) {
                        if (currentItem.getDay() == i) {
                            coursesDay.getEntries().add(currentItem);
                            // Sorting uses ScheduleEntry's natural ordering and runs after each
                            // add, so the list is in order when the inner loop ends.
                            Collections.sort(coursesDay.getEntries());
                        }
                    }

                    coursesDays.add(coursesDay);
                }
                scheduleResponse.setCoursesDays(coursesDays);
            }

            return scheduleResponse;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    protected void deliverResult(ScheduleResponse response) {
        // Success means a case-insensitive match of the status with "success", and a null status
        // fails that match; a null response sends onError a null message.
        if (response == null || !"success".equalsIgnoreCase(response.getStatus())) {
            listener.onError(response == null ? null : response.getMessage());
        } else {
            listener.onScheduleLoaded(response);
        }
    }

    @Override
    protected void onPostExecute(ScheduleResponse scheduleResponse) {
        deliverResult(scheduleResponse);
    }
}
