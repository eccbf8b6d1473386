/*
 * Checks ChangePasswordActivity's local form checks and its request to the stub server. Each test
 * logs in as parent1 for a token and stores "secret" as the saved password before the screen
 * opens. A second DataAccessManager changes the server password behind the screen to make the
 * server refuse, then puts it back.
 */
package com.selvebex.parenttracker;

import android.app.Application;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;

import com.selvebex.parenttracker.activities.ChangePasswordActivity;
import com.selvebex.parenttracker.managers.DataAccessManager;
import com.selvebex.parenttracker.utils.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Change password. */
public class ChangePasswordActivityTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ChangePasswordActivity activity;
    private String token;

    @Before
    public void open() throws Exception {
        // Stored before the activity starts; the old-password field is checked against this value
        // without the server.
        SharedPreferencesUtil.putString(app, "USER_PASSWORD_KEY", "secret");
        // The server is shared by the class and a test may leave it at "secret2", so the login
        // uses the password it holds now.
        token = login("parent1", server.password("parent1")).getToken();
        Intent intent = new Intent(app, ChangePasswordActivity.class)
                .putExtra("TOKEN", token)
                .putExtra("USER_ID", "u-parent-1");
        activity = Robolectric.buildActivity(ChangePasswordActivity.class, intent).setup().get();
    }

    /** Fills the form and clicks done; true when the request was started (the loading cover shows). */
    private boolean submit(String old, String password, String confirm) {
        ((EditText) activity.findViewById(R.id.old_password_et)).setText(old);
        ((EditText) activity.findViewById(R.id.new_password_et)).setText(password);
        ((EditText) activity.findViewById(R.id.confirm_password_et)).setText(confirm);
        activity.findViewById(R.id.done_btn).performClick();
        // Visibility is read straight after the click, since a form refused locally never shows
        // the cover.
        return activity.findViewById(R.id.change_password_loading).getVisibility() == View.VISIBLE;
    }

    private void assertError(int layout, int text) {
        assertEquals(app.getString(text), String.valueOf(((TextInputLayout) activity.findViewById(layout)).getError()));
    }

    @Test
    public void refusedChangeUncoversTheFormThenACorrectOneIsStoredAndCloses() throws Exception {
        DataAccessManager otherDevice = new DataAccessManager();
        // The server password becomes "changed", so the screen's request with "secret" as the old
        // one is refused.
        otherDevice.changePassword(token, "u-parent-1", "secret", "changed", "changed");
        submit("secret", "secret2", "secret2");
        // A refused request hides the cover again and leaves the activity open.
        waitFor(() -> activity.findViewById(R.id.change_password_loading).getVisibility() != View.VISIBLE);
        assertEquals(app.getString(R.string.error_change_password), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // Restores "secret" on the server so the same submission now succeeds.
        otherDevice.changePassword(token, "u-parent-1", "changed", "secret", "secret");
        submit("secret", "secret2", "secret2");
        waitFor(activity::isFinishing);
        assertEquals("secret2", server.password("parent1"));
        // On success the new password is saved locally too.
        assertEquals("secret2", SharedPreferencesUtil.getString(app, "USER_PASSWORD_KEY"));
        assertEquals(app.getString(R.string.password_changed_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void invalidFormsAreRefusedWithoutReachingTheServer() {
        String before = server.password("parent1");
        // All three empty fields get their own error from one click.
        assertFalse(submit("", "", ""));
        assertError(R.id.input_layout_old_password, R.string.empty_old_password_warning);
        assertError(R.id.input_layout_new_password, R.string.empty_new_password_warning);
        assertError(R.id.input_layout_confirm_password, R.string.empty_confirm_password_warning);
        assertFalse(submit("secret", "secret2", "secret3"));
        assertError(R.id.input_layout_confirm_password, R.string.confirm_password_not_matched_warning);
        assertFalse(submit("wrong", "secret2", "secret2"));
        assertError(R.id.input_layout_old_password, R.string.old_password_not_matched_warning);
        // A new password equal to the old one is refused with a toast, not a field error.
        assertFalse(submit("secret", "secret", "secret"));
        assertEquals(app.getString(R.string.new_pass_same_as_old_pass), ShadowToast.getTextOfLatestToast());
        // The server password is unchanged, as no invalid form reached it.
        assertEquals(before, server.password("parent1"));
        assertFalse(activity.isFinishing());
    }
}
