/*
 * Checks the schedule screen: a ViewPager of seven day pages, where DaysPagerAdapter gives each
 * page a CoursesDay under the "courses-day" argument. subjects() reads that argument back through
 * getItem, so a page's courses are checked without the page being on screen. emptyDayShown()
 * instead inspects the views of a page that has been created. The single test runs in order
 * through the first load, an empty day, a late answer for another student, that student's own
 * schedule, and a reload from cache while the server is unreachable.
 */
package com.selvebex.parenttracker;

import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatSpinner;
import android.view.View;

import com.selvebex.parenttracker.activities.OptionsActivity;
import com.selvebex.parenttracker.adapters.DaysPagerAdapter;
import com.selvebex.parenttracker.fragments.DayCoursesFragment;
import com.selvebex.parenttracker.models.CoursesDay;
import com.selvebex.parenttracker.models.ScheduleEntry;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The weekly schedule of the selected student. */
public class ScheduleFragmentTest extends AppTest {

    private static List<String> subjects(PagerAdapter adapter, int position) {
        // This works only on a DaysPagerAdapter. getItem builds a page fragment whose arguments
        // hold the day, and a missing argument would make getEntries() throw on null.
        CoursesDay day = (CoursesDay) ((DaysPagerAdapter) adapter).getItem(position).getArguments().getSerializable("courses-day");
        List<String> subjects = new ArrayList<>();
        for (ScheduleEntry entry : day.getEntries())
            subjects.add(entry.getSubjectTitle());
        return subjects;
    }

    @Test
    public void showsSevenSortedDaysFromTodayAndCachesEachStudent() throws Exception {
        OptionsActivity options = options();
        options.findViewById(R.id.schedule_rl).performClick();
        ViewPager pager = waitForPager(options);
        PagerAdapter adapter = pager.getAdapter();

        assertEquals(7, adapter.getCount());
        // Page 0 is Sunday and page 6 is Saturday whatever today is, so pages follow the week
        // starting from Sunday.
        assertEquals("Sunday", adapter.getPageTitle(0));
        assertEquals("Saturday", adapter.getPageTitle(6));
        assertEquals(List.of("Mathematics", "Science"), subjects(adapter, 0));
        // The third page exists but has no entries for this student.
        assertEquals(List.of(), subjects(adapter, 2));
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // On Monday to Thursday the pager opens on today's page, which is the day-of-week constant
        // minus one. Wednesday is 4, so page 3 opens. On Friday, Saturday and Sunday it opens on
        // page 0.
        assertEquals(today >= Calendar.MONDAY && today <= Calendar.THURSDAY ? today - 1 : 0, pager.getCurrentItem());

        // Switching without smooth scrolling creates the page at once, and emptyDayShown needs
        // that page's view.
        pager.setCurrentItem(2, false);
        waitFor(() -> emptyDayShown(options));

        // Back to the first student while the second one's request is still out: its late answer
        // is neither shown nor cached for the first, and the loading view goes.
        AppCompatSpinner spinner = (AppCompatSpinner) options.findViewById(R.id.children_spinner);
        View loading = options.findViewById(R.id.loading_courses_layout);
        List<Runnable> held = hold();
        spinner.setSelection(1);
        // An empty first page shows that the screen was cleared for the second student while that
        // student's request is still held.
        waitFor(() -> !held.isEmpty() && subjects(pager.getAdapter(), 0).isEmpty());
        spinner.setSelection(0);
        waitFor(() -> subjects(pager.getAdapter(), 0).equals(List.of("Mathematics", "Science")));
        release(held);
        waitFor(() -> true);
        assertEquals(List.of("Mathematics", "Science"), subjects(pager.getAdapter(), 0));
        // The loading view stays gone even though the held answer for the other student was
        // handled afterwards.
        assertEquals(View.GONE, loading.getVisibility());

        spinner.setSelection(1);
        // The second student's schedule must arrive in a new adapter, not in the one captured at
        // the start, with one subject on the first page.
        waitFor(() -> pager.getAdapter() != adapter && subjects(pager.getAdapter(), 0).equals(List.of("Reading")));
        assertEquals(List.of("Mathematics", "Physical education"), subjects(pager.getAdapter(), 1));

        // Back to the first student with the server out of reach: shown from the cache.
        System.setProperty("parenttracker.api", "http://127.0.0.1:9");
        // Requests fail from here on, so the first student's subjects can only come from the
        // cache.
        spinner.setSelection(0);
        waitFor(() -> subjects(pager.getAdapter(), 0).equals(List.of("Mathematics", "Science")));
    }

    private static ViewPager waitForPager(OptionsActivity options) throws Exception {
        waitFor(() -> options.findViewById(R.id.days_viewpager) != null
                && ((ViewPager) options.findViewById(R.id.days_viewpager)).getAdapter() != null);
        return (ViewPager) options.findViewById(R.id.days_viewpager);
    }

    /**
     * Finds an attached DayCoursesFragment whose CoursesDay has day 3 and whose view exists. It is
     * true only when that page's empty-day text is visible and its list is gone. It is false while
     * no such page has a view, so waitFor keeps trying.
     */
    private static boolean emptyDayShown(OptionsActivity options) {
        for (Fragment fragment : options.getSupportFragmentManager().getFragments())
            if (fragment instanceof DayCoursesFragment && fragment.getView() != null
                    && ((CoursesDay) fragment.getArguments().getSerializable("courses-day")).getDay() == 3)
                return fragment.getView().findViewById(R.id.no_data_day_txt_view).getVisibility() == View.VISIBLE
                        && fragment.getView().findViewById(R.id.day_schedule_list_view).getVisibility() == View.GONE;
        return false;
    }
}
