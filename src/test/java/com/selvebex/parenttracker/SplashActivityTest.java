/*
 * Checks SplashActivity's three start paths. With nothing saved, it starts
 * RegistrationIntentService and opens LoginActivity after a delay. With saved credentials, it logs
 * in and opens OptionsActivity. With a refused login, it clears the saved credentials and opens
 * LoginActivity. nextScreen() peeks until an activity has been started and only then takes it,
 * because the login answer arrives on its own schedule rather than after a fixed delay.
 */
package com.selvebex.parenttracker;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.selvebex.parenttracker.activities.LoginActivity;
import com.selvebex.parenttracker.activities.OptionsActivity;
import com.selvebex.parenttracker.activities.SplashActivity;
import com.selvebex.parenttracker.services.RegistrationIntentService;
import com.selvebex.parenttracker.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start and auto-login. */
public class SplashActivityTest extends AppTest {

    private static Intent nextScreen(Activity splash) throws Exception {
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void withoutSavedLoginOpensLoginAfterTheSplashDelay() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(RegistrationIntentService.class.getName(), shadowOf(splash).getNextStartedService().getComponent().getClassName());
        // Nothing is started after 1400 ms, but LoginActivity is started by 1600 ms in total, so
        // the splash delay lies between those two times.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // The splash finishes itself, so Back from the login screen does not return to it.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void savedLoginLogsInSilently() throws Exception {
        // Credentials saved under these two keys make the splash log in with them.
        SharedPreferencesUtil.putString(RuntimeEnvironment.getApplication(), "USER_LOGIN_KEY", "parent1");
        SharedPreferencesUtil.putString(RuntimeEnvironment.getApplication(), "USER_PASSWORD_KEY", "secret");
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(OptionsActivity.class.getName(), nextScreen(splash).getComponent().getClassName());
        // Back from the options screen leaves the app instead of returning to the splash.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void refusedLoginClearsTheSavedCredentials() throws Exception {
        SharedPreferencesUtil.putString(RuntimeEnvironment.getApplication(), "USER_LOGIN_KEY", "parent1");
        SharedPreferencesUtil.putString(RuntimeEnvironment.getApplication(), "USER_PASSWORD_KEY", "wrong");
        Intent next = nextScreen(Robolectric.buildActivity(SplashActivity.class).setup().get());
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // After the refusal, both keys read back as empty strings rather than null.
        assertEquals("", SharedPreferencesUtil.getString(RuntimeEnvironment.getApplication(), "USER_LOGIN_KEY"));
        assertEquals("", SharedPreferencesUtil.getString(RuntimeEnvironment.getApplication(), "USER_PASSWORD_KEY"));
    }
}
