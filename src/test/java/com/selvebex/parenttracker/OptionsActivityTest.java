/*
 * Checks OptionsActivity, the screen opened with the login data. It covers the student spinner,
 * the service the screen starts, which fragment each tile puts in the container, and what Back
 * returns to. It also covers the toast shown when the parent has no students and the dialog the
 * floating button shows only while offline. shown() lets queued work run before it reads
 * container_frame_layout, and open() clicks a tile and then calls shown(). As a result, every
 * assertion sees the state after the click has taken effect.
 */
package com.selvebex.parenttracker;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.widget.Spinner;
import android.widget.TextView;

import com.selvebex.parenttracker.activities.ChangePasswordActivity;
import com.selvebex.parenttracker.activities.OptionsActivity;
import com.selvebex.parenttracker.fragments.AddStudentPointFragment;
import com.selvebex.parenttracker.fragments.MainFragment;
import com.selvebex.parenttracker.fragments.NotesFragment;
import com.selvebex.parenttracker.fragments.ScheduleFragment;
import com.selvebex.parenttracker.fragments.StudentPointsFragment;
import com.selvebex.parenttracker.fragments.TrackBusFragment;
import com.selvebex.parenttracker.models.LoginResponse;
import com.selvebex.parenttracker.models.Student;
import com.selvebex.parenttracker.services.ConnectService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen, its tiles and Back. */
public class OptionsActivityTest extends AppTest {

    /**
     * A committed fragment transaction runs later on the main looper, so reading the container
     * straight after a click would return the old fragment. The always-true wait lets queued work
     * run first.
     */
    private static Fragment shown(OptionsActivity activity) throws Exception {
        waitFor(() -> true);
        return activity.getSupportFragmentManager().findFragmentById(R.id.container_frame_layout);
    }

    private static Fragment open(OptionsActivity activity, int tile) throws Exception {
        activity.findViewById(tile).performClick();
        return shown(activity);
    }

    @Test
    public void showsChildrenStartsServiceAndEachTileOpensItsScreen() throws Exception {
        OptionsActivity activity = options();
        Spinner spinner = (Spinner) activity.findViewById(R.id.children_spinner);
        // The two students come from the login data used by options(). The first is checked by its
        // id and the second by its display text.
        assertEquals(2, spinner.getCount());
        assertEquals("s-1", ((Student) spinner.getItemAtPosition(0)).get_id());
        assertEquals("Omar Haddad", ((Student) spinner.getItemAtPosition(1)).getText());
        // The shadow only records the started service without running it, so only the service's
        // class is compared.
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(ConnectService.class.getName(), service.getComponent().getClassName());
        assertTrue(shown(activity) instanceof MainFragment);

        // tiles and screens are parallel arrays: index i of one pairs with index i of the other. A
        // new tile therefore needs its fragment class at the same index.
        int[] tiles = {R.id.track_bus_rl, R.id.change_active_point_rl, R.id.add_student_point_rl, R.id.schedule_rl, R.id.notes_rl};
        Class<?>[] screens = {TrackBusFragment.class, StudentPointsFragment.class, AddStudentPointFragment.class, ScheduleFragment.class, NotesFragment.class};
        for (int i = 0; i < tiles.length; i++) {
            assertEquals(screens[i], open(activity, tiles[i]).getClass());
            // Back has to return to MainFragment before the next tile is clicked, so each pair is
            // checked from the same starting screen.
            activity.onBackPressed();
            assertTrue(shown(activity) instanceof MainFragment);
        }
        // The password tile starts its own activity instead of swapping a fragment, so the check
        // reads the started intent, not the container.
        open(activity, R.id.change_password_rl);
        assertEquals(ChangePasswordActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void parentWithoutChildrenGetsAToastInsteadOfAScreen() throws Exception {
        LoginResponse login = login("parent1", "secret");
        // The student list of the login response is emptied in place before the response goes into
        // the intent, which gives a parent with no students.
        login.getStudents().clear();
        // The whole login response travels as an extra under LOGIN_DATA, so it must be
        // Serializable or Parcelable for putExtra to accept it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OptionsActivity.class).putExtra("LOGIN_DATA", login);
        OptionsActivity activity = Robolectric.buildActivity(OptionsActivity.class, intent).setup().get();
        for (int tile : new int[]{R.id.track_bus_rl, R.id.change_active_point_rl, R.id.add_student_point_rl, R.id.schedule_rl, R.id.notes_rl}) {
            // Resetting for each tile ensures the latest toast comes from this click and not from
            // the previous tile.
            ShadowToast.reset();
            // With no students, every tile leaves MainFragment in place and shows the toast
            // instead.
            assertTrue(open(activity, tile) instanceof MainFragment);
            assertEquals(activity.getString(R.string.no_children_registered), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void fabShowsTheInternetDialogOnlyWhileOffline() throws Exception {
        OptionsActivity activity = options();
        activity.findViewById(R.id.fab).performClick();
        // With the connectivity state the activity starts with, the click shows no dialog at all.
        assertNull(ShadowDialog.getLatestDialog());
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how this test makes the activity see no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        activity.findViewById(R.id.fab).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // android.R.id.message is the message view of a framework AlertDialog, which is how the
        // dialog's text is read here.
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.no_internet_message), message.getText().toString());
    }
}
