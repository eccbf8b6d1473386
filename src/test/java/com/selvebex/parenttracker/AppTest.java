package com.selvebex.parenttracker;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import com.selvebex.parenttracker.activities.OptionsActivity;
import com.selvebex.parenttracker.managers.DataAccessManager;
import com.selvebex.parenttracker.models.LoginResponse;
import com.selvebex.parenttracker.server.StubServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import pl.droidsonroids.gif.GifImageView;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: a fresh stand-in server for each test class, with the app's settings
 * pointed at it, and waiting for work that the app does on background threads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        serve(Paths.get("stubs/server/data.json"));
    }

    protected static void serve(Path data) throws Exception {
        server = StubServer.start(0, 0, data);
        System.setProperty("parenttracker.api", server.apiUrl());
        System.setProperty("parenttracker.tracker", server.trackerUrl());
    }

    /** Points the app back at the server, for a test that pointed it out of reach. */
    @After
    public void pointAtTheServer() {
        System.setProperty("parenttracker.api", server.apiUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds: AsyncTasks work on real threads and post back to it. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Gives up after 15 s. Sleeping 20 ms between rounds lets background threads finish work
        // that will post back to the looper.
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            // Runs everything already posted to the main looper, including AsyncTask results and
            // map callbacks.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call())
                return;
        }
        fail("timed out");
    }

    /** From now on AsyncTasks wait, unstarted, in the returned list until release. */
    protected static List<Runnable> hold() {
        List<Runnable> held = new ArrayList<>();
        // Each task passed to the executor is only queued here, never run, until release.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        return held;
    }

    /** Does the held tasks' work, whose results then wait on the main looper; later tasks start at once again. */
    protected static void release(List<Runnable> held) {
        // The override is cleared first, so tasks started by the held tasks' results run at once.
        ShadowPausedAsyncTask.overrideExecutor(null);
        held.forEach(Runnable::run);
    }

    /** True once a fragment's root no longer ends with its loading overlay. */
    protected static boolean loaded(View root) {
        ViewGroup group = (ViewGroup) root;
        // For an empty group, getChildAt(-1) is null, and null is not an instance of GifImageView;
        // an empty root therefore counts as loaded.
        return group != null && !(group.getChildAt(group.getChildCount() - 1) instanceof GifImageView);
    }

    /** The map of a screen holding the map fragment, once the fragment hands it over. */
    protected static GoogleMap map(FragmentManager fragments) throws Exception {
        GoogleMap[] found = new GoogleMap[1];
        ((SupportMapFragment) fragments.findFragmentById(R.id.map)).getMapAsync(map -> found[0] = map);
        waitFor(() -> found[0] != null);
        return found[0];
    }

    protected static LoginResponse login(String user, String password) throws Exception {
        return new DataAccessManager().login(user, password, "");
    }

    /** The options screen as the login opens it, for the data file's parent. */
    protected static OptionsActivity options() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OptionsActivity.class);
        // OptionsActivity receives the login result as the "LOGIN_DATA" extra, which is the form
        // the login screen uses.
        intent.putExtra("LOGIN_DATA", login("parent1", "secret"));
        return Robolectric.buildActivity(OptionsActivity.class, intent).setup().get();
    }
}
