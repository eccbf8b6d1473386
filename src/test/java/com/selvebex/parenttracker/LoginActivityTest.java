/*
 * Checks LoginActivity against the stub server: a parent's successful login, refusals of empty
 * fields, a non-parent account and a wrong password, and the offline and location-off guards.
 * click types the credentials, moves the main looper two seconds on past the double-click guard,
 * and presses login. Success is seen through the next started activity and the stored preferences.
 * The refusals are seen through field errors, toasts, dialogs and a button left enabled.
 */
package com.selvebex.parenttracker;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selvebex.parenttracker.activities.LoginActivity;
import com.selvebex.parenttracker.activities.OptionsActivity;
import com.selvebex.parenttracker.models.LoginResponse;
import com.selvebex.parenttracker.utils.AppUtils;
import com.selvebex.parenttracker.utils.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in. */
public class LoginActivityTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private LoginActivity activity;

    @Before
    public void open() {
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private EditText field(int id) {
        return (EditText) activity.findViewById(id);
    }

    /** Types the credentials and clicks login, past the one second guard against double clicks. */
    private Button click(String user, String password) {
        field(R.id.user_name_edit_txt).setText(user);
        field(R.id.password_edit_txt).setText(password);
        // Two seconds of looper time pass first, so the one-second guard cannot swallow the click.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        Button login = (Button) activity.findViewById(R.id.login_btn);
        login.performClick();
        return login;
    }

    private void waitForToast(String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void parentLoginStoresTheCredentialsAndOpensOptions() throws Exception {
        click("parent1", "secret");
        // Login finishes on a background thread, so wait until the screen starts its next
        // activity.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(OptionsActivity.class.getName(), next.getComponent().getClassName());
        // The extra carries the parsed login response; "p-1" is the parent id in the stub data.
        assertEquals("p-1", ((LoginResponse) next.getParcelableExtra("LOGIN_DATA")).getParent().get_id());
        assertEquals("parent1", SharedPreferencesUtil.getString(app, "USER_LOGIN_KEY"));
        // The stored id is expected in formatUserId form, the form push message ids are compared
        // in.
        assertEquals(AppUtils.formatUserId("u-parent-1"), SharedPreferencesUtil.getString(app, "USER_ID_KEY"));
        assertEquals("secret", SharedPreferencesUtil.getString(app, "USER_PASSWORD_KEY"));
    }

    @Test
    public void emptyFieldsNonParentAndWrongPasswordAreRefused() throws Exception {
        // An empty user name is caught on the field itself, and the button stays enabled.
        assertTrue(click("", "secret").isEnabled());
        assertEquals(app.getString(R.string.empty_username_warning), field(R.id.user_name_edit_txt).getError().toString());
        assertTrue(click("parent1", "").isEnabled());
        assertEquals(app.getString(R.string.empty_password_warning), field(R.id.password_edit_txt).getError().toString());
        // A non-parent account is refused with the app's own message.
        click("bus1", "secret");
        waitForToast(app.getString(R.string.error_login_parent_user));
        click("parent1", "wrong");
        // The wrong-password toast is this literal text rather than an app string resource.
        waitForToast("Wrong user name or password");
        assertNull(shadowOf(activity).getNextStartedActivity());
        // No refused attempt stores a user id.
        assertNull(SharedPreferencesUtil.getString(app, "USER_ID_KEY"));
    }

    @Test
    public void offlineShowsTheSnackbarAndTheInternetDialog() {
        // With no active network, AppUtils.isNetworkAvailable answers false.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertTrue(click("parent1", "secret").isEnabled());
        // Idling lets the snackbar and the no-internet dialog appear; showInternetDialog shows
        // only while offline, which holds here.
        shadowOf(getMainLooper()).idle();
        TextView snackbar = (TextView) activity.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals(app.getString(R.string.cant_connect_to_internet), snackbar.getText().toString());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void locationOffTellsTheUserAndSendsNothing() {
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With both providers off, AppUtils.isLocationEnabled shows the warning toast and returns
        // false.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        assertTrue(click("parent1", "secret").isEnabled());
        assertEquals(app.getString(R.string.location_disabled_warning), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void privacyLinkOpensTheBrowser() {
        TextView privacy = (TextView) activity.findViewById(R.id.privacy_policy_checkbox);
        Spanned text = (Spanned) privacy.getText();
        // Taps the first clickable span of the privacy text, which should start a view intent.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(privacy);
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
