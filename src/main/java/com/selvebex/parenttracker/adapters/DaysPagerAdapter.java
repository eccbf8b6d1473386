package com.selvebex.parenttracker.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.selvebex.parenttracker.fragments.DayCoursesFragment;
import com.selvebex.parenttracker.models.CoursesDay;

import java.text.DateFormatSymbols;
import java.util.ArrayList;

/**
 * One DayCoursesFragment page per day of the week, titled with the day's name.
 */
public class DaysPagerAdapter extends FragmentStatePagerAdapter {

    private final ArrayList<CoursesDay> courses;

    public DaysPagerAdapter(FragmentManager fm, ArrayList<CoursesDay> courses) {
        super(fm);
        this.courses = courses;
    }

    @Override
    public Fragment getItem(int position) {
        // A fresh fragment is built per call. The state adapter can drop far pages and ask again,
        // so nothing may depend on an earlier instance.
        return DayCoursesFragment.newInstance(courses.get(position));
    }

    @Override
    public int getCount() {
        // A null list shows no pages, so getItem and getPageTitle are never reached with it.
        return courses == null ? 0 : courses.size();
    }

    /**
     * The weekday name in the default locale. CoursesDay numbers the days 1 = Sunday .. 7 =
     * Saturday, as Calendar does, which is the index into DateFormatSymbols.getWeekdays(); a day
     * outside 1..7 has no title.
     */
    @Override
    public CharSequence getPageTitle(int position) {
        int day = courses.get(position).getDay();
        String[] weekdays = DateFormatSymbols.getInstance().getWeekdays();
        // The array is indexed by the Calendar day constants; the check keeps a day of 0 or above
        // 7 from throwing.
        if (day < 1 || day >= weekdays.length)
            return "";
        return weekdays[day];
    }
}
