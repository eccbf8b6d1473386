/*
 * Binds each ScheduleEntry in the list to a row that is either reused or newly inflated, and
 * applies the app typeface before setting the texts, so the style is reapplied on every bind.
 */
package com.selvebex.parenttracker.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selvebex.parenttracker.R;
import com.selvebex.parenttracker.models.ScheduleEntry;
import com.selvebex.parenttracker.utils.AppUtils;

import java.util.List;

/**
 * Lists one day's schedule entries: the subject title and its start time.
 */
public class CourseEntryAdapter extends ArrayAdapter<ScheduleEntry> {

    private final int resource;

    /**
     * @param resource the item layout; it must hold course_title_tv and course_time_tv
     */
    public CourseEntryAdapter(Context context, int resource, List<ScheduleEntry> objects) {
        super(context, resource, objects);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a missing row is inflated, because a recycled row already holds both text views;
        // attachToRoot is false since the list attaches the row itself.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        TextView titleTextView = (TextView) convertView.findViewById(R.id.course_title_tv);
        TextView timeTextView = (TextView) convertView.findViewById(R.id.course_time_tv);

        // The typeface is fetched and set on each call rather than kept, so a recycled row always
        // ends up with a bold title and a normal time, whatever it showed before.
        Typeface typeface = AppUtils.getTypeface(getContext());
        titleTextView.setTypeface(typeface, Typeface.BOLD);
        timeTextView.setTypeface(typeface, Typeface.NORMAL);

        ScheduleEntry entry = getItem(position);
        titleTextView.setText(entry.getSubjectTitle());
        timeTextView.setText(entry.getStartTime());
        return convertView;
    }
}
