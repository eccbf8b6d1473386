/*
 * These tests open the Track bus screen from OptionsActivity, take the map of its
 * TrackBusFragment, and check markers, camera and the show-all button against what the test server
 * sends. Helpers query the map's markers by icon, title or exact position. report feeds a bus
 * location into a waitFor condition, resending it on each check until a bus marker sits at that
 * point. Each test that touches the map must call openTrackBus first, because it sets the shared
 * activity and map fields.
 */
package com.selvebex.parenttracker;

import android.Manifest;
import android.view.View;
import android.widget.Spinner;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.selvebex.parenttracker.activities.OptionsActivity;
import com.selvebex.parenttracker.fragments.TrackBusFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The children's points and the live bus on the map. */
public class TrackBusFragmentTest extends AppTest {
    private OptionsActivity activity;
    private GoogleMap map;

    /** Opens Track bus and waits until the four point markers are added and the given number shown. */
    private void openTrackBus(int shown) throws Exception {
        // The permission is granted before the click, so the fragment starts with fine location
        // allowed; the socket test opens the screen without this helper and so without the grant.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity = options();
        activity.findViewById(R.id.track_bus_rl).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container_frame_layout) instanceof TrackBusFragment);
        TrackBusFragment fragment = (TrackBusFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container_frame_layout);
        map = map(fragment.getChildFragmentManager());
        // Two pickup and two drop markers make the four point markers; shown counts visible
        // markers of any icon.
        waitFor(() -> markers(R.drawable.pickup_default).size() == 2 && markers(R.drawable.drop_default).size() == 2
                && map.getMarkers().stream().filter(Marker::isVisible).count() == shown);
    }

    private long shown(String student) {
        // Counts visible markers titled with the student, so 2 means both that child's pickup and
        // drop markers show.
        return map.getMarkers().stream().filter(m -> student.equals(m.getTitle()) && m.isVisible()).count();
    }

    private List<Marker> markers(int icon) {
        // Hidden markers are included; the match is on the icon's resource id.
        return map.getMarkers().stream().filter(m -> m.getIcon().getResourceId() == icon).collect(Collectors.toList());
    }

    private Marker at(double latitude, double longitude) {
        // Positions must be exactly equal; get() throws NoSuchElementException when no marker is
        // there.
        return map.getMarkers().stream().filter(m -> m.getPosition().equals(new LatLng(latitude, longitude))).findFirst().get();
    }

    private void report(String bus, double latitude, double longitude) throws Exception {
        waitFor(() -> {
            List<Marker> buses = markers(R.drawable.bus_icon);
            // Returns true once any bus marker has reached the point; otherwise the location is
            // sent again and the condition fails.
            if (buses.stream().anyMatch(m -> m.getPosition().equals(new LatLng(latitude, longitude))))
                return true;
            server.sendBusLocation(bus, latitude, longitude, bus);
            return false;
        });
    }

    @Test
    public void busReportsCreateThenMoveTheBusMarker() throws Exception {
        openTrackBus(4);
        assertEquals(R.drawable.drop_default, at(24.7201, 46.6802).getIcon().getResourceId());
        report("7", 24.7150, 46.6760);
        Marker bus = markers(R.drawable.bus_icon).get(0);
        assertEquals("7", bus.getTitle());
        assertEquals(new LatLng(24.7150, 46.6760), map.getCameraPosition().target);
        report("7", 24.7170, 46.6790);
        assertEquals(1, markers(R.drawable.bus_icon).size());
        assertEquals(new LatLng(24.7170, 46.6790), bus.getPosition());
    }

    @Test
    public void spinnerFiltersStudentsAndShowAllBusesFramesEveryBus() throws Exception {
        openTrackBus(4);
        Spinner spinner = (Spinner) activity.findViewById(R.id.children_spinner);
        assertEquals("-1", activity.getSelectedStudent().get_id());
        // Index 0 is the all-children entry with id "-1"; here 2 selects Omar and 1 selects Sara.
        spinner.setSelection(2);
        waitFor(() -> shown("Sara Haddad") == 0);
        assertEquals(2, shown("Omar Haddad"));
        spinner.setSelection(1);
        waitFor(() -> shown("Omar Haddad") == 0);
        assertEquals(2, shown("Sara Haddad"));
        spinner.setSelection(0);
        waitFor(() -> shown("Omar Haddad") == 2 && shown("Sara Haddad") == 2);

        report("7", 24.70, 46.60);
        assertEquals(View.GONE, activity.findViewById(R.id.show_all_buses_btn).getVisibility());
        report("8", 24.80, 46.80);
        View showAll = activity.findViewById(R.id.show_all_buses_btn);
        assertEquals(View.VISIBLE, showAll.getVisibility());
        // The camera follows the last report to (24.80, 46.80), so it is not yet at the centre.
        assertFalse(map.getCameraPosition().target.equals(new LatLng(24.75, 46.70)));
        showAll.performClick();
        LatLng target = map.getCameraPosition().target;
        // The bounds centre is (24.70+24.80)/2 = 24.75 and (46.60+46.80)/2 = 46.70, and the zoom
        // is kept.
        assertEquals(24.75, target.latitude, 1e-9);
        assertEquals(46.70, target.longitude, 1e-9);
    }

    @Test
    public void leavingWithoutLocationPermissionClosesTheBusSockets() throws Exception {
        // A baseline count, so listeners left from other tests do not matter.
        int before = server.listeners("7");
        activity = options();
        activity.findViewById(R.id.track_bus_rl).performClick();
        waitFor(() -> server.listeners("7") == before + 1);
        activity.onBackPressed();
        waitFor(() -> server.listeners("7") == before);
    }

    @Test
    public void aTripThatStopsAtOneChildNeitherShowsNorTiesTheOther() throws Exception {
        Path oneChild = Files.createTempFile("data", ".json");
        // Cuts one trip's stop list to "sp-2" alone, so only three point markers show.
        Files.writeString(oneChild, Files.readString(Paths.get("stubs/server/data.json")).replace("[\"sp-2\", \"sp-4\"]", "[\"sp-2\"]"));
        server.stop();
        serve(oneChild);
        try {
            openTrackBus(3);
            assertFalse(at(24.7302, 46.6655).isVisible());
            report("7", 24.70, 46.60);
            ((Spinner) activity.findViewById(R.id.children_spinner)).setSelection(2);
            waitFor(() -> shown("Sara Haddad") == 0);
            report("8", 24.80, 46.80);
            // The camera stays on bus 7, so bus 8's report does not move it.
            assertEquals(new LatLng(24.70, 46.60), map.getCameraPosition().target);
        } finally {
            // The default server is restored even when an assertion fails.
            server.stop();
            startServer();
        }
    }
}
