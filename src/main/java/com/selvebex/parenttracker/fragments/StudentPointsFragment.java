/*
 * Loads a parent's students with ChildrenTripsTask as soon as the fragment is created, then lists
 * the selected student's pickup and drop sub-points in two ListViews. Tapping a row opens a small
 * menu that either shows the point on a map or picks a date range in which that point is active.
 * Setting a range first looks for sibling points in the same list whose active periods overlap it,
 * offers to cancel them, and then sends one ChangeActivePointTask per change. The students list,
 * token and both list views are shared fields. showStudentPoints relies on the list views assigned
 * in onCreateView and on the students list stored by onStudentsLoaded. A GIF overlay covers the
 * view while tasks run, and the task callbacks remove it.
 */
package com.selvebex.parenttracker.fragments;

import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.timessquare.CalendarPickerView;
import com.selvebex.parenttracker.R;
import com.selvebex.parenttracker.activities.MapActivity;
import com.selvebex.parenttracker.activities.OptionsActivity;
import com.selvebex.parenttracker.adapters.MapPointListAdapter;
import com.selvebex.parenttracker.adapters.OptionsListAdapter;
import com.selvebex.parenttracker.listeners.ChangeActivePointListener;
import com.selvebex.parenttracker.listeners.StudentListener;
import com.selvebex.parenttracker.listeners.StudentsListener;
import com.selvebex.parenttracker.enums.MapPointType;
import com.selvebex.parenttracker.models.ActiveForObj;
import com.selvebex.parenttracker.models.ChangeActivePoint;
import com.selvebex.parenttracker.models.GeneralPoint;
import com.selvebex.parenttracker.models.Student;
import com.selvebex.parenttracker.models.SubPoint;
import com.selvebex.parenttracker.tasks.ChangeActivePointTask;
import com.selvebex.parenttracker.tasks.ChildrenTripsTask;
import com.selvebex.parenttracker.utils.AppUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Receives task results through ChangeActivePointListener and StudentsListener, and registers
 * itself with OptionsActivity in onCreate so it hears about student selection through
 * StudentListener.
 */
public class StudentPointsFragment extends Fragment implements ChangeActivePointListener, StudentListener, StudentsListener {
    /**
     * Holds only the most recent overlay, because showLoadingView replaces this reference on each
     * call; removeLoadingView can therefore remove only that latest one.
     */
    private GifImageView loadingView;
    /**
     * Stays null until onStudentsLoaded runs. showStudentPoints iterates it without a null check,
     * so its callers have to guard.
     */
    private ArrayList<Student> students;
    /**
     * Read from the arguments in onCreate and passed as the first parameter to every task this
     * fragment starts.
     */
    private String token;
    private ListView dropListView, pickupListView;

    /**
     * Stores the three strings under the keys that onCreate reads back. Because they travel as
     * fragment arguments, they survive when the system recreates the fragment.
     */
    public static StudentPointsFragment newInstance(String token, String parentId, String userId) {
        StudentPointsFragment f = new StudentPointsFragment();
        Bundle args = new Bundle();
        args.putString("TOKEN", token);
        args.putString("PARENT_ID", parentId);
        args.putString("USER_ID", userId);
        f.setArguments(args);

        return f;
    }

    /**
     * Removes the overlay from the fragment's root view, the same root that onCreateView and the
     * change flow add it to. If the overlay is already gone, the call has no effect.
     */
    private void removeLoadingView() {
        if (loadingView != null && getView() != null) {
            ((ViewGroup) getView()).removeView(loadingView);
        }
    }

    /**
     * Builds a centred 180x75 dp overlay on a half-transparent black background and adds it on top
     * of the container. The FrameLayout params carry the centring gravity.
     */
    private void showLoadingView(ViewGroup container) {
        loadingView = new GifImageView(getContext());
        loadingView.setImageResource(R.drawable.loading_bus);
        loadingView.setBackgroundColor(0x80000000);
        loadingView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The cast relies on GifImageView decoding the resource into a GifDrawable. Speed 0.4
        // slows the animation, and the loop count stops it after five loops.
        GifDrawable gifFromResource = (GifDrawable) loadingView.getDrawable();
        gifFromResource.setSpeed(0.4f);
        gifFromResource.setLoopCount(5);
        gifFromResource.start();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(AppUtils.dpToPx(getContext(), 180), AppUtils.dpToPx(getContext(), 75));
        params.gravity = Gravity.CENTER;
        container.addView(loadingView, params);
    }

    /**
     * Passes the tapped sub-point to MapActivity as an extra. The slide animation is applied only
     * from Jelly Bean on, where ActivityOptions exists.
     */
    private void openMapActivity(SubPoint subPoint) {
        Intent i = new Intent(getActivity(), MapActivity.class);
        i.putExtra("SUB_POINT", subPoint);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            ActivityOptions options = ActivityOptions.makeCustomAnimation(getContext(), R.anim.slide_in_anim, R.anim.slide_out_anim);
            startActivity(i, options.toBundle());
        } else {
            startActivity(i);
        }
    }

    /**
     * Positions 0 and 1 in the switch match the order in which the two strings are added, so
     * reordering the items means changing the cases too. The whole list the point came from is
     * forwarded so the overlap check can see its siblings.
     */
    private void showPointOptionsDialog(final ArrayList<SubPoint> points, final SubPoint selectedSubPoint) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        View vi = getActivity().getLayoutInflater().inflate(R.layout.dialog_change_active_item, null, false);
        builder.setView(vi);

        final ListView optionsListView = (ListView) vi.findViewById(R.id.item_options_lv);
        ArrayList<String> items = new ArrayList<>();
        items.add(getString(R.string.show_point));
        items.add(getString(R.string.change_active_for));
        optionsListView.setAdapter(new OptionsListAdapter(getContext(), R.layout.options_list_item, items));
        final AlertDialog dialog = builder.show();

        optionsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        openMapActivity(selectedSubPoint);
                        break;
                    case 1:
                        showActiveForDialog(points, selectedSubPoint);
                        break;
                }
                // The menu closes after either choice, and also after a tap on any other position.
                dialog.dismiss();
            }
        });
    }

    /**
     * Collects the sub-points of every entry in students equal to the given student and stamps
     * each with its general point's id. It then splits them by type, ignoring any type other than
     * PICKUP or DROP. For example, a point holding two PICKUP sub-points and one DROP sub-point
     * gives two pickup rows and one drop row.
     */
    private void showStudentPoints(Student student) {
        final ArrayList<SubPoint> pickupSubPoints = new ArrayList<>();
        final ArrayList<SubPoint> dropSubPoints = new ArrayList<>();
        for (Student s : students)
            if (s.equals(student)) {
                GeneralPoint gp = s.getPoint();
                if (gp == null)
                    continue;
                ArrayList<SubPoint> points = gp.getPoints();
                if (points == null)
                    continue;

                for (SubPoint sp : points) {
                    // This writes into the SubPoint objects held in students. The point id set
                    // here is what ChangeActivePointTask later receives.
                    sp.setPointId(gp.getId());
                    if (sp.getType() == MapPointType.PICKUP)
                        pickupSubPoints.add(sp);
                    else if (sp.getType() == MapPointType.DROP)
                        dropSubPoints.add(sp);
                }
            }

        // With both lists empty a toast explains why, but the adapters below are still set so that
        // rows from a previous student disappear.
        if (pickupSubPoints.size() == 0 && dropSubPoints.size() == 0)
            Toast.makeText(getContext(), R.string.no_points_to_show, Toast.LENGTH_LONG).show();

        MapPointListAdapter pickupAdapter = new MapPointListAdapter(getActivity(), R.layout.map_point_list_item, pickupSubPoints);
        MapPointListAdapter dropAdapter = new MapPointListAdapter(getActivity(), R.layout.map_point_list_item, dropSubPoints);
        pickupListView.setAdapter(pickupAdapter);
        dropListView.setAdapter(dropAdapter);

        // The listeners capture the lists built in this call, so each new call replaces them
        // together with the adapters.
        pickupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showPointOptionsDialog(pickupSubPoints, pickupSubPoints.get(position));
            }
        });
        dropListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showPointOptionsDialog(dropSubPoints, dropSubPoints.get(position));
            }
        });

        if (pickupSubPoints.size() == 0 && dropSubPoints.size() == 0)
            Toast.makeText(getContext(), R.string.no_points_to_show, Toast.LENGTH_LONG).show();
    }

    /**
     * Shows a range calendar, then a confirmation dialog, then, if other periods overlap, a third
     * dialog. On the final confirmation it starts the tasks and the loading overlay.
     */
    private void showActiveForDialog(final ArrayList<SubPoint> points, final SubPoint subPoint) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        View vi = getActivity().getLayoutInflater().inflate(R.layout.calendar_layout, null, false);
        builder.setView(vi);

        final Button ok = (Button) vi.findViewById(R.id.ok_btn);
        final Button cancel = (Button) vi.findViewById(R.id.cancel_btn);

        // Together with new Date() this bound limits the selectable days to the span from today to
        // a month out. Dates outside it trigger the past-date toast.
        Calendar nextMonth = Calendar.getInstance();
        nextMonth.add(Calendar.MONTH, 1);

        final CalendarPickerView calendar = (CalendarPickerView) vi.findViewById(R.id.active_for_calendar);
        // In RANGE mode the first and last selected dates are used below as the two ends of the
        // range.
        calendar.init(new Date(), nextMonth.getTime())
                .inMode(CalendarPickerView.SelectionMode.RANGE);
        calendar.setOnInvalidDateSelectedListener(new CalendarPickerView.OnInvalidDateSelectedListener() {
            @Override
            public void onInvalidDateSelected(Date date) {
                Toast.makeText(getActivity(), R.string.date_cannot_be_in_past, Toast.LENGTH_LONG).show();
            }
        });

        final Typeface tf = AppUtils.getTypeface(getContext());
        ok.setTypeface(tf, Typeface.NORMAL);
        cancel.setTypeface(tf, Typeface.NORMAL);
        calendar.setTypeface(tf);
        final AlertDialog dialog = builder.show();
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final List<Date> dates = calendar.getSelectedDates();
                // With nothing picked, a toast is shown and the calendar dialog stays open.
                if (dates.size() < 1) {
                    Toast.makeText(getContext(), R.string.error_select_date, Toast.LENGTH_LONG).show();
                    return;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                View vi = getActivity().getLayoutInflater().inflate(R.layout.dialog_confirm_question, null, false);
                builder.setView(vi);

                final TextView question = (TextView) vi.findViewById(R.id.question_confirm_tv);
                final Button ok = (Button) vi.findViewById(R.id.ok_btn);
                final Button cancel = (Button) vi.findViewById(R.id.cancel_btn);
                question.setTypeface(tf, Typeface.NORMAL);
                ok.setTypeface(tf, Typeface.NORMAL);
                cancel.setTypeface(tf, Typeface.NORMAL);

                // Adds 23 hours to the last selected date so the range reaches into that day. A
                // last date at 00:00 on the 5th therefore ends at 23:00 on the 5th. Both dates are
                // shown in dd/MM/yyyy form.
                final Date startDate = dates.get(0);
                final Calendar calEnd = Calendar.getInstance();
                calEnd.setTime(dates.get(dates.size() - 1));
                calEnd.add(Calendar.HOUR, 23);
                final Date endDate = calEnd.getTime();
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
                question.setText(String.format(getString(R.string.confirm_active_for_text), dateFormat.format(startDate), dateFormat.format(endDate)));

                // Epoch milliseconds. They are used in the overlap test and sent to the task as
                // decimal strings.
                final long min = startDate.getTime(), max = endDate.getTime();

                final AlertDialog confirmDialog = builder.show();
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // points whose active period overlaps the selected range
                        final ArrayList<SubPoint> activeForPoints = new ArrayList<>();
                        for (SubPoint sp : points) {
                            ActiveForObj activeFor = sp.getActiveFor();
                            // Points with no active period, or an empty start or end, take no part
                            // in the overlap check.
                            if (activeFor == null || activeFor.getStart().length() == 0 || activeFor.getEnd().length() == 0)
                                continue;
                            long start = AppUtils.parseDateMillis(activeFor.getStart());
                            long end = AppUtils.parseDateMillis(activeFor.getEnd());
                            // Two ranges overlap when any end of one lies inside the other, bounds
                            // included. For example, an existing range 10–20 against a selected
                            // range 15–25 matches because 20 lies in 15–25, while 5–8 against
                            // 15–25 does not. The list includes subPoint itself, so its own
                            // current period can match too.
                            if ((start >= min && start <= max) || (end >= min && end <= max) || (min >= start && min <= end) || (max >= start && max <= end))
                                activeForPoints.add(sp);
                        }

                        if (activeForPoints.size() > 0) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                            View vi = getActivity().getLayoutInflater().inflate(R.layout.dialog_confirm_question, null, false);
                            builder.setView(vi);

                            final TextView question = (TextView) vi.findViewById(R.id.question_confirm_tv);
                            final Button ok = (Button) vi.findViewById(R.id.ok_btn);
                            final Button cancel = (Button) vi.findViewById(R.id.cancel_btn);
                            question.setTypeface(tf, Typeface.NORMAL);
                            ok.setTypeface(tf, Typeface.NORMAL);
                            cancel.setTypeface(tf, Typeface.NORMAL);
                            question.setText(R.string.confirm_cancelling_other_active_points);
                            // The two earlier dialogs close before the cancel question appears.
                            // Cancelling the question drops the whole change.
                            confirmDialog.dismiss();
                            dialog.dismiss();

                            final AlertDialog confirmCancelDialog = builder.show();
                            ok.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Sends one cancelling task (first argument true) per
                                    // overlapping point, with that point's current start and end.
                                    // A further task (false) then sets the new range on the chosen
                                    // point, and each task reports to onActivePointChanged.
                                    for (SubPoint sp : activeForPoints)
                                        new ChangeActivePointTask(true, StudentPointsFragment.this).execute(token, sp.getPointId(), sp.get_id(), sp.getActiveFor().getStart(), sp.getActiveFor().getEnd());

                                    new ChangeActivePointTask(false, StudentPointsFragment.this).execute(token, subPoint.getPointId(), subPoint.get_id(), min + "", max + "");
                                    // The overlay goes on the root view. The first callback to
                                    // call removeLoadingView takes it away.
                                    showLoadingView((ViewGroup) getView());
                                    confirmCancelDialog.dismiss();
                                    dialog.dismiss();
                                }
                            });

                            cancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    confirmCancelDialog.dismiss();
                                }
                            });
                        } else {
                            // With no overlap, the new range is sent directly, without the extra
                            // question.
                            new ChangeActivePointTask(false, StudentPointsFragment.this).execute(token, subPoint.getPointId(), subPoint.get_id(), min + "", max + "");
                            showLoadingView((ViewGroup) getView());
                            confirmDialog.dismiss();
                            dialog.dismiss();
                        }
                    }
                });

                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDialog.dismiss();
                    }
                });
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }


    /**
     * On success, the returned point replaces the point of the student whose id matches the first
     * student id in the result, ignoring case. That student's points are then redrawn.
     */
    @Override
    public void onActivePointChanged(ChangeActivePoint changePoint) {
        // The fragment may already be detached when the task returns. In that case nothing is
        // shown and the student list is not updated.
        if (getContext() == null)
            return;

        removeLoadingView();
        // A null result or a non-"success" status only shows a toast and returns.
        if (changePoint == null || !changePoint.getStatus().equalsIgnoreCase("success")) {
            Toast.makeText(getContext(), R.string.something_went_wrong_try_again_later, Toast.LENGTH_SHORT).show();
            return;
        }

        Toast.makeText(getContext(), R.string.change_active_point_succeeded, Toast.LENGTH_SHORT).show();

        for (Student s : students)
            if (s.get_id() != null && s.get_id().equalsIgnoreCase(changePoint.getPoint().getStudent_id().get(0))) {
                s.setPoint(changePoint.getPoint());
                showStudentPoints(s);
            }
    }


    /**
     * Called with a student whose points should be displayed.
     */
    @Override
    public void onStudentLoaded(Student s) {
        // Before the students arrive there is nothing to show; onStudentsLoaded shows the
        // selected student then.
        if (students != null)
            showStudentPoints(s);
    }

    @Override
    public void onError(String errorMsg) {
        removeLoadingView();
        // No toast without a message, or once the fragment is detached.
        if (errorMsg != null && getContext() != null)
            Toast.makeText(getContext(), errorMsg, Toast.LENGTH_LONG).show();
    }

    /**
     * The list is stored even when the fragment is detached, so later selections can use it. The
     * cast assumes the host is an OptionsActivity, which onCreate checks but this method does not.
     */
    @Override
    public void onStudentsLoaded(ArrayList<Student> students) {
        this.students = students;
        if (getActivity() == null)
            return;

        showStudentPoints(((OptionsActivity) getActivity()).getSelectedStudent());
        // The overlay is removed only after the lists have been filled.
        removeLoadingView();
    }

    /**
     * Starts loading as soon as the fragment is created. Without arguments no task runs, so the
     * overlay added in onCreateView is never removed.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            token = getArguments().getString("TOKEN");
            String parentId = getArguments().getString("PARENT_ID");
            String userId = getArguments().getString("USER_ID");
            new ChildrenTripsTask(this).execute(token, parentId, userId);
        }
        // Registers for selection changes only when hosted by an OptionsActivity.
        if (getActivity() != null && getActivity() instanceof OptionsActivity)
            ((OptionsActivity) getActivity()).setSelectionListener(this);
    }

    /**
     * Places the overlay over the inflated layout at once, so it covers the content until students
     * load or an error arrives. It also assigns the two list views that showStudentPoints fills.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_active_trip, container, false);
        showLoadingView((ViewGroup) v);

        TextView schoolTripsTxt = (TextView) v.findViewById(R.id.school_trips_txt);
        TextView pickupTripsTxt = (TextView) v.findViewById(R.id.pickup_trips_txt);
        TextView dropTripsTxt = (TextView) v.findViewById(R.id.drop_trips_txt);

        Typeface tf = AppUtils.getTypeface(getContext());
        schoolTripsTxt.setTypeface(tf, Typeface.NORMAL);
        pickupTripsTxt.setTypeface(tf, Typeface.NORMAL);
        dropTripsTxt.setTypeface(tf, Typeface.NORMAL);

        dropListView = (ListView) v.findViewById(R.id.drop_trips_lv);
        pickupListView = (ListView) v.findViewById(R.id.pickup_trips_lv);

        return v;
    }
}
