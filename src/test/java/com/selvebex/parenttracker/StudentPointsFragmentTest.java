/*
 * Checks the active-points screen, which shows a student's pickup and drop points in two lists and
 * lets a parent show one on MapActivity or set the days it is active. The helpers drive it the way
 * a user would. open() waits for the pickup list's adapter, and choose() taps an item and then an
 * entry of its options dialog. changePeriod() passes through the calendar dialog and the confirm
 * dialog. Results are checked on the server's stored points through subPoint() and periodIs().
 * activity must be set, by open() or by the test, before any helper reads views.
 */
package com.selvebex.parenttracker;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonObject;
import com.selvebex.parenttracker.activities.MapActivity;
import com.selvebex.parenttracker.activities.OptionsActivity;
import com.selvebex.parenttracker.managers.DataAccessManager;
import com.selvebex.parenttracker.models.SubPoint;
import com.squareup.timessquare.CalendarPickerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/** A student's points, one shown on the map, and changing their active periods. */
public class StudentPointsFragmentTest extends AppTest {
    private OptionsActivity activity;

    /**
     * The wait covers the pickup list's adapter only, and the drop list is read afterwards as if
     * it had loaded together with it.
     */
    private void open() throws Exception {
        activity = options();
        activity.findViewById(R.id.change_active_point_rl).performClick();
        waitFor(() -> list(R.id.pickup_trips_lv) != null && list(R.id.pickup_trips_lv).getAdapter() != null);
    }

    private ListView list(int id) {
        return (ListView) activity.findViewById(id);
    }

    private List<String> ids(int id) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list(id).getCount(); i++)
            ids.add(((SubPoint) list(id).getItemAtPosition(i)).get_id());
        return ids;
    }

    /**
     * In these tests, option 0 opens the map and option 1 opens the calendar. The options dialog
     * must be the latest dialog shown.
     */
    private void choose(int list, int position, int option) {
        list(list).performItemClick(null, position, position);
        ListView options = ShadowDialog.getLatestDialog().findViewById(R.id.item_options_lv);
        options.performItemClick(null, option, option);
    }

    /**
     * Returns local midnight fromToday days from now; for example, day(2) is the start of the day
     * after tomorrow. Zeroing the time makes the dates compare equal to the whole days the
     * calendar selects.
     */
    private static Date day(int fromToday) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, fromToday);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day.getTime();
    }

    /** Picks the range in the calendar dialog of the list's item and confirms it. */
    private void changePeriod(int list, int position, Date start, Date end) {
        choose(list, position, 1);
        Dialog calendarDialog = ShadowDialog.getLatestDialog();
        CalendarPickerView calendar = calendarDialog.findViewById(R.id.active_for_calendar);
        // The first selectDate sets the start of the range and the second sets its end.
        calendar.selectDate(start);
        calendar.selectDate(end);
        calendarDialog.findViewById(R.id.ok_btn).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // A fixed English locale keeps the expected day/month/year text independent of the default
        // locale.
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
        assertEquals(activity.getString(R.string.confirm_active_for_text, format.format(start), format.format(end)),
                ((TextView) confirm.findViewById(R.id.question_confirm_tv)).getText().toString());
        confirm.findViewById(R.id.ok_btn).performClick();
    }

    /**
     * Returns null when the student's stored point has no sub-point with this id, and callers such
     * as periodIs would then throw on it.
     */
    private static JsonObject subPoint(String studentId, String id) {
        for (var sp : server.point(studentId).getAsJsonArray("points"))
            if (sp.getAsJsonObject().get("_id").getAsString().equals(id))
                return sp.getAsJsonObject();
        return null;
    }

    /**
     * The stored start must equal the given midnight, and the stored end must be 23 hours after
     * the end day's midnight; for example, day(3) plus 82,800,000 ms. A missing activeFor gives
     * false, so waitFor keeps waiting.
     */
    private static boolean periodIs(JsonObject subPoint, Date start, Date end) {
        JsonObject period = subPoint.getAsJsonObject("activeFor");
        return period != null && Instant.parse(period.get("start").getAsString()).toEpochMilli() == start.getTime()
                && Instant.parse(period.get("end").getAsString()).toEpochMilli() == end.getTime() + 23 * 3600_000L;
    }

    @Test
    public void listsTheSelectedStudentsPointsAndShowsOneOnTheMap() throws Exception {
        open();
        // The first student has one pickup point and one drop point.
        assertEquals(Arrays.asList("sp-1"), ids(R.id.pickup_trips_lv));
        assertEquals(Arrays.asList("sp-2"), ids(R.id.drop_trips_lv));
        ((Spinner) activity.findViewById(R.id.children_spinner)).setSelection(1);
        waitFor(() -> ids(R.id.pickup_trips_lv).equals(Arrays.asList("sp-3")));
        assertEquals(Arrays.asList("sp-4"), ids(R.id.drop_trips_lv));

        choose(R.id.pickup_trips_lv, 0, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), intent.getComponent().getClassName());
        // The intent is written to a Parcel and read back, so its extras go through marshalling
        // and the point has to survive that round trip.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // Turned, as a rotation recreates it: the point must survive.
        MapActivity map = Robolectric.buildActivity(MapActivity.class, Intent.CREATOR.createFromParcel(parcel)).setup().recreate().get();
        GoogleMap shown = map(map.getSupportFragmentManager());
        assertEquals(1, shown.getMarkers().size());
        Marker marker = shown.getMarkers().get(0);
        // The point came from the pickup list, so its marker uses the pickup icon, and the camera
        // is centred on it.
        assertEquals(R.drawable.pickup_primary, marker.getIcon().getResourceId());
        assertEquals(new LatLng(24.7136, 46.6753), marker.getPosition());
        assertEquals(new LatLng(24.7136, 46.6753), shown.getCameraPosition().target);
        assertEquals(17f, shown.getCameraPosition().zoom, 0f);
    }

    @Test
    public void aStudentChosenBeforeTheListArrivesIsShownWhenItDoes() throws Exception {
        // Requests are held from the very start, so the lists are still empty when the second
        // student is selected.
        List<Runnable> held = hold();
        activity = options();
        activity.findViewById(R.id.change_active_point_rl).performClick();
        waitFor(() -> list(R.id.pickup_trips_lv) != null);
        ((Spinner) activity.findViewById(R.id.children_spinner)).setSelection(1);
        // A second of main-looper time passes with the request still held, so the selection is
        // handled before any list exists.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        release(held);
        // After release, the lists must show the second student's points, not those of the student
        // selected when the load began.
        waitFor(() -> list(R.id.pickup_trips_lv).getAdapter() != null && ids(R.id.pickup_trips_lv).equals(Arrays.asList("sp-3")));
    }

    @Test
    public void aChangeFailingAfterLeavingIsQuietAndAFailedLoadEndsTheLoading() throws Exception {
        open();
        System.setProperty("parenttracker.api", "http://127.0.0.1:9");
        // Requests now fail and are also held, so the failure is reported only after Back has left
        // the screen.
        List<Runnable> held = hold();
        changePeriod(R.id.drop_trips_lv, 0, day(2), day(3));
        activity.onBackPressed();
        // The pickup list disappears once the fragment's view has been removed.
        waitFor(() -> list(R.id.pickup_trips_lv) == null);
        release(held);
        // The failed change is now handled with no screen left to report to, and the test only
        // requires this to pass quietly.
        waitFor(() -> true);

        activity.findViewById(R.id.change_active_point_rl).performClick();
        // Reopening must end in the loaded state even though every load still fails, which shows
        // that a failed load ends the loading view.
        waitFor(() -> list(R.id.pickup_trips_lv) != null
                && loaded(activity.getSupportFragmentManager().findFragmentById(R.id.container_frame_layout).getView()));
    }

    @Test
    public void newPeriodCancelsOverlappingPeriodsOfTheListFirst() throws Exception {
        String token = login("parent1", "secret").getToken();
        // Adds a pickup point for the first student directly through DataAccessManager before the
        // screen opens. It is the third sub-point returned and the second pickup item.
        String added = new DataAccessManager().addStudentPoint(token, "s-1", "School gate", "2", "24.7210", "46.6810", false)
                .getPoint().getPoints().get(2).get_id();
        open();
        assertEquals(Arrays.asList("sp-1", added), ids(R.id.pickup_trips_lv));
        Date start = day(1), end = day(4);
        changePeriod(R.id.pickup_trips_lv, 1, start, end);
        // Because sp-1 loses its period once this dialog is accepted, confirming a period on the
        // new point first asks whether to cancel other active points.
        Dialog cancelOthers = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.confirm_cancelling_other_active_points),
                ((TextView) cancelOthers.findViewById(R.id.question_confirm_tv)).getText().toString());
        cancelOthers.findViewById(R.id.ok_btn).performClick();
        // Accepting clears sp-1's period and sets the new range on the added point.
        waitFor(() -> !subPoint("s-1", "sp-1").has("activeFor") && periodIs(subPoint("s-1", added), start, end));
        waitFor(() -> activity.getString(R.string.change_active_point_succeeded).equals(ShadowToast.getTextOfLatestToast()));

        Date dropStart = day(2), dropEnd = day(3);
        // The drop-list change goes straight through with no question about other points.
        changePeriod(R.id.drop_trips_lv, 0, dropStart, dropEnd);
        Dialog confirm = ShadowDialog.getLatestDialog();
        waitFor(() -> periodIs(subPoint("s-1", "sp-2"), dropStart, dropEnd));
        // No further dialog appears after the drop change, so the confirm dialog is still the
        // latest one.
        assertSame(confirm, ShadowDialog.getLatestDialog());
    }
}
