package com.selvebex.parenttracker.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selvebex.parenttracker.R;
import com.selvebex.parenttracker.adapters.DaysPagerAdapter;
import com.selvebex.parenttracker.activities.OptionsActivity;
import com.selvebex.parenttracker.listeners.ScheduleListener;
import com.selvebex.parenttracker.listeners.StudentListener;
import com.selvebex.parenttracker.tasks.ScheduleTask;
import com.selvebex.parenttracker.models.CoursesDay;
import com.selvebex.parenttracker.models.ScheduleResponse;
import com.selvebex.parenttracker.models.Student;
import com.selvebex.parenttracker.utils.AppUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Shows the weekly timetable of the spinner-selected student as day tabs, caching each student's
 * schedule to avoid refetching on a switch.
 */
public class ScheduleFragment extends Fragment implements StudentListener, ScheduleListener {

    /**
     * =========================================================
     *                      Class Properties
     * =========================================================
     */

    // Authentication token
    private String token;

    // Holds the student schedule list by student, it is needed to avoid reloading the student schedule when
    // switching between student
    private HashMap<Student, ScheduleResponse> scheduleByStudent;

    // Holds the loading schedule view
    private RelativeLayout loadingLayout;

    // The schedule request still running, cancelled when another student is selected
    private ScheduleTask scheduleTask;



    /**
     * =========================================================
     *                      Class Methods
     * =========================================================
     */

    /**
     * Create the data source for course days view pager
     */
    private ArrayList<CoursesDay> buildEmptyWeek(){
        ArrayList<CoursesDay> week = new ArrayList<>();

        CoursesDay day1 = new CoursesDay();
        day1.setDay(1);

        CoursesDay day2 = new CoursesDay();
        day2.setDay(2);

        CoursesDay day3 = new CoursesDay();
        day3.setDay(3);

        CoursesDay day4 = new CoursesDay();
        day4.setDay(4);

        CoursesDay day5 = new CoursesDay();
        day5.setDay(5);

        CoursesDay day6 = new CoursesDay();
        day6.setDay(6);

        CoursesDay day7 = new CoursesDay();
        day7.setDay(7);

        week.add(day1);
        week.add(day2);
        week.add(day3);
        week.add(day4);
        week.add(day5);
        week.add(day6);
        week.add(day7);

        return week;
    }

    /**
     * Applies the app typeface in bold to the tab layout titles
     */
    private void applyTypeface(TabLayout tabLayout){

        Typeface tf = AppUtils.getTypeface(getContext());

        // Reaches into TabLayout's internal child structure to restyle the tab titles; this
        // depends on the library's view layout, and setting a typeface through the public API is
        // not available here.
        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildsCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildsCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    ((TextView) tabViewChild).setTypeface(tf, Typeface.BOLD);
                }
            }
        }
    }

    /**
     * Initialize the days view pager and tab layout
     */
    private void showDays(ArrayList<CoursesDay> courses){

        if(getView() == null) return;

        // Uses the activity's fragment manager for the day pages, not this fragment's child
        // manager.
        DaysPagerAdapter pagerAdapter = new DaysPagerAdapter(getActivity().getSupportFragmentManager(), courses);

        ViewPager viewPager = (ViewPager) getView().findViewById(R.id.days_viewpager);

        TabLayout schedulesTabLayout = (TabLayout) getView().findViewById(R.id.schedule_tablayout);
        // The tabs are linked before the adapter is set; the typeface is applied after, because
        // the title views exist only once the adapter supplies pages.
        schedulesTabLayout.setupWithViewPager(viewPager);

        // Set the pager data source from the student courses
        viewPager.setAdapter(pagerAdapter);

        // Apply typeface to schedules tab layout
        applyTypeface(schedulesTabLayout);

        // Set the current day to current system day
        SimpleDateFormat simpleDateformat = new SimpleDateFormat("EEEE", Locale.ENGLISH); // the day of the week spelled out completely
        String currentDay = simpleDateformat.format(new Date());

        // Friday to Sunday open the first tab and Monday to Thursday open tabs 1 to 4; any other
        // value leaves the pager where it is.
        switch (currentDay) {
            case "Saturday":
            case "Friday":
            case "Sunday":
                viewPager.setCurrentItem(0, true);
                break;
            case "Monday":
                viewPager.setCurrentItem(1, true);
                break;
            case "Tuesday":
                viewPager.setCurrentItem(2, true);
                break;
            case "Wednesday":
                viewPager.setCurrentItem(3, true);
                break;
            case "Thursday":
                viewPager.setCurrentItem(4, true);
                break;

        }
    }


    /**
     * Initialize the view pager, tab layout and pager adapter then shows the first (Friday to Sunday) or current
     * (if Monday to Thursday) day schedules
     */
    private void showSchedule(ScheduleResponse scheduleResponse) {

        // Any missing part of the response shows an error toast and an empty week instead of an
        // empty pager.
        if (getView() == null || scheduleResponse == null || scheduleResponse.getCoursesDays() == null) {
            Toast.makeText(getContext(), R.string.something_went_wrong_try_again_later, Toast.LENGTH_SHORT).show();

            ArrayList<CoursesDay> week = buildEmptyWeek();

            showDays(week);

            return;
        }

        // Get the selected student from the activity
        Student student = ((OptionsActivity)getActivity()).getSelectedStudent();

        // Store the student schedule to the schedule hashtable so it can be loaded fast next time the user
        // select the student without calling the server
        scheduleByStudent.put(student, scheduleResponse);

        ArrayList<CoursesDay> courses = scheduleResponse.getCoursesDays();

        // Show the days
        showDays(courses);
    }

    /**
     * Starts the schedule task to load the selected student schedule; the result is shown
     * once the server responds
     */
    private void loadSchedule(Student selectedStudent) {
        // A null student leaves the current display and loading state unchanged.
        if (selectedStudent == null) return;

        try {

            // Show schedule loading view
            loadingLayout.setVisibility(View.VISIBLE);

            // Create the schedule task with this fragment as its listener
            scheduleTask = new ScheduleTask(this);

            // Execute the task
            scheduleTask.execute(token, selectedStudent.get_id());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * =========================================================
     *                      Fragment Life Cycle
     * =========================================================
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get the authentication token from the arguments passed to the fragment
        if (getArguments() != null) token = getArguments().getString("TOKEN");

        // Initialize the schedules hashtable
        scheduleByStudent = new HashMap<>();

        if (getActivity() != null && getActivity() instanceof OptionsActivity) {
            // Set the spinner selection listener to this fragment
            ((OptionsActivity) getActivity()).setSelectionListener(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_schedule, container, false);

        // Set the schedule loading view
        loadingLayout = (RelativeLayout) rootView.findViewById(R.id.loading_courses_layout);

        // Casts without checking the host; a host other than OptionsActivity throws here, unlike
        // the guarded check in onCreate.
        loadSchedule(((OptionsActivity)getActivity()).getSelectedStudent());

        return rootView;
    }

    /**
     * =========================================================
     *                  Student Listener
     * =========================================================
     */

    @Override
    public void onStudentLoaded(Student selectedStudent) {

        // An answer for the previous student must not be shown or cached for this one
        if (scheduleTask != null && scheduleTask.cancel(false) && loadingLayout != null)
            loadingLayout.setVisibility(View.GONE);

        // A cache hit is shown without a request; if showing it throws, the code falls through to
        // a fresh load.
        if (scheduleByStudent != null && scheduleByStudent.size() > 0 && scheduleByStudent.containsKey(selectedStudent)) {
            try {
                // Show the selected student schedule
                showSchedule(scheduleByStudent.get(selectedStudent));

                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Show empty schedule and reload the selected student schedule
        if (getView() != null) {
            ArrayList<CoursesDay> week = buildEmptyWeek();
            showDays(week);
        }

        loadSchedule(selectedStudent);
    }

    /**
     * =========================================================
     *                  Schedule Listener
     * =========================================================
     */

    @Override
    public void onScheduleLoaded(ScheduleResponse scheduleResponse) {

        if(loadingLayout != null) loadingLayout.setVisibility(View.GONE);

        try {
            showSchedule(scheduleResponse);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Errors clear the loading view and show an empty week; the toast appears only for a non-blank
     * message.
     */
    @Override
    public void onError(String errorMsg) {
        if(loadingLayout != null) loadingLayout.setVisibility(View.GONE);
        if(errorMsg != null && errorMsg.trim().length() > 0)
            Toast.makeText(getContext(), errorMsg, Toast.LENGTH_LONG).show();


        showDays(buildEmptyWeek());

    }
}
