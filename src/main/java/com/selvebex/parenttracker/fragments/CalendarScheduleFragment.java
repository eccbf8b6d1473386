/*
 * Inflates and returns the calendar schedule layout without filling in or wiring any of its views.
 * When the fragment has arguments, onCreate keeps the strings stored under "param1" and "param2".
 */
package com.selvebex.parenttracker.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selvebex.parenttracker.R;

public class CalendarScheduleFragment extends Fragment {

    private String argOne;
    private String argTwo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // A missing key leaves the field null.
            argOne = getArguments().getString("param1");
            argTwo = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view  = inflater.inflate(R.layout.fragment_calendar_schedule, container, false);



        return view;
    }
}
