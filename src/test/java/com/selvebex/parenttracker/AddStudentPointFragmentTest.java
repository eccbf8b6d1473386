/*
 * Drives the add-point screen of OptionsActivity against the stub server and checks the points
 * stored for student "s-1". The tests move the map with simulated GPS fixes and name and save
 * points through the done dialog. openAddPoint grants location first, opens the fragment, and
 * waits for its map and for the loading overlay to go. add runs the whole dialog flow and waits
 * for the success toast. The last test covers the order of map readiness, a late permission grant,
 * and removing the fragment before its map is set.
 */
package com.selvebex.parenttracker;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.selvebex.parenttracker.activities.OptionsActivity;
import com.selvebex.parenttracker.fragments.AddStudentPointFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/** Adding a point for the selected student at the map's centre. */
public class AddStudentPointFragmentTest extends AppTest {
    private OptionsActivity activity;
    private GoogleMap map;

    /**
     * Pending transactions run before the click so the options screen is in place, and after it so
     * the new fragment is attached in the container.
     */
    private AddStudentPointFragment fragment() {
        activity.getSupportFragmentManager().executePendingTransactions();
        activity.findViewById(R.id.add_student_point_rl).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        return (AddStudentPointFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container_frame_layout);
    }

    /**
     * The permission is granted before the activity is built, so the fragment can start location
     * updates at once.
     */
    private void openAddPoint() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity = options();
        AddStudentPointFragment fragment = fragment();
        map = map(fragment.getChildFragmentManager());
        waitFor(() -> loaded(fragment.getView()));
    }

    /**
     * Returns the newest dialog, which is an older one if the click opened none;
     * refusesAFourthPointOfAKind relies on that.
     */
    private Dialog tapDone() {
        activity.findViewById(R.id.add_point_done_btn).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private void add(String name) throws Exception {
        Dialog dialog = tapDone();
        ((EditText) dialog.findViewById(R.id.point_name_edit_text)).setText(name);
        // Clears the toast record so the wait below matches only the toast of this add.
        ShadowToast.reset();
        dialog.findViewById(R.id.ok_btn).performClick();
        waitFor(() -> activity.getString(R.string.add_point_succeeded).equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Counts the points of student "s-1" on the stub server whose type field equals the given
     * string.
     */
    private static int count(String type) {
        int n = 0;
        for (JsonElement sp : server.point("s-1").getAsJsonArray("points"))
            n += sp.getAsJsonObject().get("type").getAsString().equals(type) ? 1 : 0;
        return n;
    }

    private static void fix(LocationManager manager, double latitude, double longitude, long time) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5);
        location.setTime(time);
        // Elapsed realtime takes the same time in nanoseconds; for example, 1000 ms becomes
        // 1,000,000,000 ns.
        location.setElapsedRealtimeNanos(time * 1_000_000L);
        shadowOf(manager).simulateLocation(location);
    }

    @Test
    public void addsADropPointAtTheFirstLocationFix() throws Exception {
        openAddPoint();
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // The first fix moves the camera; the second, later and elsewhere, must leave it at the
        // first one.
        fix(manager, 24.7400, 46.6900, 1000);
        waitFor(() -> map.getCameraPosition().target.equals(new LatLng(24.7400, 46.6900)));
        fix(manager, 24.7500, 46.7000, 5000);
        // A condition that holds at once makes waitFor just idle the main looper once.
        waitFor(() -> true);
        assertEquals(new LatLng(24.7400, 46.6900), map.getCameraPosition().target);

        ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.switcher_container)).getChildAt(0)).getChildAt(1).performClick();
        // The switcher click just before this picks the kind that is stored as type "1".
        Dialog dialog = tapDone();
        EditText name = dialog.findViewById(R.id.point_name_edit_text);
        assertEquals(View.VISIBLE, name.getVisibility());
        // Confirming with an empty name gives an error toast and adds nothing, so the count of
        // type "1" is still 1.
        dialog.findViewById(R.id.ok_btn).performClick();
        assertEquals(activity.getString(R.string.point_name_empty_error), ShadowToast.getTextOfLatestToast());
        assertEquals(1, count("1"));
        add("Library");
        JsonObject added = null;
        for (JsonElement sp : server.point("s-1").getAsJsonArray("points"))
            if (sp.getAsJsonObject().get("title").getAsString().equals("Library"))
                added = sp.getAsJsonObject();
        assertEquals("1", added.get("type").getAsString());
        // The map centre 24.7400, 46.6900 is stored as "24.74" and "46.69".
        assertEquals("24.74", added.get("latitude").getAsString());
        assertEquals("46.69", added.get("longitude").getAsString());
        assertEquals(2, count("1"));
    }

    @Test
    public void refusesAFourthPointOfAKind() throws Exception {
        openAddPoint();
        // Without the switcher the added points are of type "2"; the count below shows the data
        // already holds one, so two adds reach three.
        add("Uncle");
        add("Aunt");
        assertEquals(3, count("2"));
        Dialog last = ShadowDialog.getLatestDialog();
        // At the limit, done opens no new dialog: the latest is still the one from the last add,
        // and a toast refuses.
        assertSame(last, tapDone());
        assertEquals(activity.getString(R.string.error_add_more_than_three_points), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void doneWaitsForTheMapALaterGrantStartsLocationAndLeavingEarlyIsQuiet() throws Exception {
        // No permission is granted beforehand here, so the fragment has to ask for it.
        activity = options();
        AddStudentPointFragment fragment = fragment();
        // Before the map is ready, done opens no dialog.
        tapDone();
        assertNull(ShadowDialog.getLatestDialog());

        map = map(fragment.getChildFragmentManager());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The result array is all zeros, which is PackageManager.PERMISSION_GRANTED for each
        // permission, as if the user accepted.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
        waitFor(() -> true);
        fix((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE), 24.7400, 46.6900, 1000);
        waitFor(() -> map.getCameraPosition().target.equals(new LatLng(24.7400, 46.6900)));

        // Back leaves the screen. The test then reopens it, steps the looper only until the new
        // fragment's map is set, and removes it; the pending work must finish without failing.
        activity.onBackPressed();
        AddStudentPointFragment early = fragment();
        while (early.map == null)
            shadowOf(getMainLooper()).runOneTask();
        activity.getSupportFragmentManager().beginTransaction().remove(early).commitNow();
        waitFor(() -> true);
    }
}
