/*
 * Lists the schedule entries of one day. newInstance stores a serializable CoursesDay under
 * "courses-day", onCreate reads it back, and onCreateView either fills the list through
 * CourseEntryAdapter or shows the no-data text in the app typeface with the list hidden. Any
 * exception while filling the view is caught and printed, and the inflated layout is returned as
 * it is.
 */
package com.selvebex.parenttracker.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.selvebex.parenttracker.R;
import com.selvebex.parenttracker.adapters.CourseEntryAdapter;
import com.selvebex.parenttracker.models.CoursesDay;
import com.selvebex.parenttracker.models.ScheduleEntry;
import com.selvebex.parenttracker.utils.AppUtils;

import java.util.ArrayList;

public class DayCoursesFragment extends Fragment {
    private CoursesDay courses;

    /**
     * The day must be Serializable to go into the argument bundle, and it is read back under the
     * same key in onCreate.
     */
    public static DayCoursesFragment newInstance(CoursesDay day) {
        DayCoursesFragment fragment = new DayCoursesFragment();
        Bundle args = new Bundle();
        args.putSerializable("courses-day",day);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments, courses stays null; getEntries then throws below, the exception
            // is caught, and the layout is shown unfilled.
            courses = (CoursesDay)getArguments().getSerializable("courses-day");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_day_course, container, false);
        try {
            ListView listView = (ListView) view.findViewById(R.id.day_schedule_list_view);
            TextView noDataText = (TextView) view.findViewById(R.id.no_data_day_txt_view);
            ArrayList<ScheduleEntry> items = courses.getEntries();
            // A null or empty entry list shows the no-data text and hides the list with GONE, so
            // it takes no space.
            if (items == null || items.size() == 0) {
                Typeface typeface = AppUtils.getTypeface(getContext());
                noDataText.setVisibility(View.VISIBLE);
                noDataText.setTypeface(typeface);
                listView.setVisibility(View.GONE);
            } else {
                // Each entry is drawn with the course_item row layout.
                CourseEntryAdapter adapter = new CourseEntryAdapter(getContext(), R.layout.course_item, items);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                    }
                });
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return view;
    }
}
