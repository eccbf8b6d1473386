/*
 * Runs the whole app under Robolectric for a look by hand. It starts StubServer on free ports with
 * its data file and points the two address properties at the server. It then launches
 * SplashActivity, lets two seconds of main-looper time pass, builds whichever activity the splash
 * started from that intent, and prints its visible texts. The server is stopped in finally, so an
 * exception still frees its ports.
 */
package com.selvebex.parenttracker;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvebex.parenttracker.activities.SplashActivity;
import com.selvebex.parenttracker.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Paths;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host: the stand-in server on free ports, the settings pointed at it, then
 * SplashActivity launched with the app's real classes; prints the screen the app reaches.
 * Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Port 0 lets the system pick free ports for both endpoints. The data path is resolved
        // against the working directory of the run.
        StubServer server = StubServer.start(0, 0, Paths.get("stubs/server/data.json"));
        System.setProperty("parenttracker.api", server.apiUrl());
        System.setProperty("parenttracker.tracker", server.trackerUrl());
        try {
            Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // Two seconds is longer than the splash delay checked in SplashActivityTest.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            Intent next = shadowOf(splash).getNextStartedActivity();
            // The class is looked up from the intent by name, and the same intent is passed in so
            // the screen receives its extras. If the splash started nothing, next is null and this
            // line throws.
            Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            System.out.println("The app opened " + screen.getClass().getSimpleName() + ":");
            print(screen.getWindow().getDecorView(), "  ");
        } finally {
            server.stop();
        }
    }

    /**
     * Walks the view tree depth first. A view that is not VISIBLE is skipped together with its
     * whole subtree, and the indent is passed down unchanged, so every line shares one indent.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView)
            System.out.println(indent + view.getClass().getSimpleName() + " \"" + ((TextView) view).getText() + "\"");
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent);
    }
}
