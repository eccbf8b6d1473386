/*
 * Lets a signed-in user replace their password. The screen reads the auth token and user id from
 * its launching intent and checks the three fields locally. Only then does it hand them to a
 * background ChangePasswordTask that calls DataAccessManager.changePassword. The task reports back
 * on the main thread: on success it stores the new password under USER_PASSWORD_KEY and closes the
 * screen, otherwise it hides the loading overlay and shows an error. The overlay field is shared:
 * the click handler shows it and the task hides it on failure.
 */
package com.selvebex.parenttracker.activities;

import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selvebex.parenttracker.R;
import com.selvebex.parenttracker.managers.DataAccessManager;
import com.selvebex.parenttracker.models.ChangePasswordResponse;
import com.selvebex.parenttracker.utils.AppUtils;
import com.selvebex.parenttracker.utils.SharedPreferencesUtil;

public class ChangePasswordActivity extends AppCompatActivity {
    /**
     * Overlay shown while a change request is in flight. It is a field so the inner task can hide
     * it again after a failed request.
     */
    private RelativeLayout loadingLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        // Both extras are captured here and forwarded unchanged as the first two task parameters.
        // A missing extra is passed on as null.
        final String token = getIntent().getStringExtra("TOKEN");
        final String userId = getIntent().getStringExtra("USER_ID");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        Button doneBtn = (Button) findViewById(R.id.done_btn);
        loadingLayout = (RelativeLayout) findViewById(R.id.change_password_loading);
        final TextView currentPasswordTitle = (TextView) findViewById(R.id.top_bar_txt);
        final EditText oldPasswordEditText = (EditText) findViewById(R.id.old_password_et);
        final EditText newPasswordEditText = (EditText) findViewById(R.id.new_password_et);
        final EditText confirmPasswordEditText = (EditText) findViewById(R.id.confirm_password_et);
        final TextInputLayout oldPasswordInputLayout = (TextInputLayout) findViewById(R.id.input_layout_old_password);
        final TextInputLayout newPasswordInputLayout = (TextInputLayout) findViewById(R.id.input_layout_new_password);
        final TextInputLayout confirmPasswordInputLayout = (TextInputLayout) findViewById(R.id.input_layout_confirm_password);

        Typeface typeface = AppUtils.getTypeface(this);
        doneBtn.setTypeface(typeface, Typeface.BOLD);
        currentPasswordTitle.setTypeface(typeface, Typeface.BOLD);
        oldPasswordEditText.setTypeface(typeface, Typeface.NORMAL);
        newPasswordEditText.setTypeface(typeface, Typeface.NORMAL);
        confirmPasswordEditText.setTypeface(typeface, Typeface.NORMAL);
        oldPasswordInputLayout.setTypeface(typeface);
        newPasswordInputLayout.setTypeface(typeface);
        confirmPasswordInputLayout.setTypeface(typeface);

        // Validation runs in a fixed order and stops at the first failing stage: empty fields,
        // then a new/confirm mismatch, then the stored old password, then an unchanged password.
        // Only a click that passes all four stages starts a request.
        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String oldPassword = AppUtils.sanitize(oldPasswordEditText.getText().toString());
                String newPassword = AppUtils.sanitize(newPasswordEditText.getText().toString());
                String confirmPassword = AppUtils.sanitize(confirmPasswordEditText.getText().toString());

                boolean error = false;

                // Errors from a previous click are cleared first, so only this click's problems
                // stay visible.
                oldPasswordInputLayout.setErrorEnabled(false);
                newPasswordInputLayout.setErrorEnabled(false);
                confirmPasswordInputLayout.setErrorEnabled(false);

                // All three empty checks run before the early return below, so two empty fields
                // both show their warnings in one click.
                if (oldPassword.length() == 0) {
                    error = true;
                    oldPasswordInputLayout.setError(getString(R.string.empty_old_password_warning));
                }

                if (newPassword.length() == 0) {
                    error = true;
                    newPasswordInputLayout.setError(getString(R.string.empty_new_password_warning));
                }

                if (confirmPassword.length() == 0) {
                    error = true;
                    confirmPasswordInputLayout.setError(getString(R.string.empty_confirm_password_warning));
                }

                if (error) {
                    return;
                }

                // Example: new "abc1" and confirm "abc2" set the mismatch error on the confirm
                // field and nothing is sent.
                if (!newPassword.equals(confirmPassword)) {
                    confirmPasswordInputLayout.setError(getString(R.string.confirm_password_not_matched_warning));
                    return;
                }

                // The old password is checked against the copy stored at login. When nothing is
                // stored the value is null and this local check is skipped, leaving the decision
                // to the server.
                String storedPassword = SharedPreferencesUtil.getString(ChangePasswordActivity.this, "USER_PASSWORD_KEY");
                if ((storedPassword != null) && (!storedPassword.equals(oldPassword))) {
                    oldPasswordInputLayout.setError(getString(R.string.old_password_not_matched_warning));
                    return;
                } else if (oldPassword.equals(newPassword) && oldPassword.equals(confirmPassword)) {
                    Toast.makeText(ChangePasswordActivity.this, R.string.new_pass_same_as_old_pass, Toast.LENGTH_SHORT).show();
                    return;
                }

                // The parameter order here must match the indices read in requestChangePassword:
                // token, user id, old, new, confirm.
                loadingLayout.setVisibility(View.VISIBLE);
                new ChangePasswordTask().execute(token, userId, oldPassword, newPassword, confirmPassword);
            }
        });
    }

    /**
     * The toolbar's up arrow (android.R.id.home) closes the screen. Any other item goes to the
     * default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Applies the "ar" locale through AppUtils on every resume, not only on creation.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AppUtils.setLocale(getApplicationContext(), "ar");
    }

    /**
     * Runs the request off the main thread and handles the result on it. A new instance is made
     * per click, since an AsyncTask executes only once.
     */
    private class ChangePasswordTask extends AsyncTask<String, Void, ChangePasswordResponse> {
        /**
         * Set on the background thread in requestChangePassword and read later in handleResult, so
         * the value written to preferences is the one that was sent.
         */
        private String newPassword;

        @Override
        protected ChangePasswordResponse doInBackground(String... params) {
            return requestChangePassword(params);
        }

        @Override
        protected void onPostExecute(ChangePasswordResponse changePasswordResponse) {
            handleResult(changePasswordResponse);
        }

        /**
         * Any exception from the request is logged and turned into a null result, which
         * handleResult treats as a failure.
         */
        protected ChangePasswordResponse requestChangePassword(String... params) {
            try {
                String authToken = params[0];
                String userId = params[1];
                String oldPassword = params[2];
                newPassword = params[3];
                String confirmPassword = params[4];

                DataAccessManager manager = new DataAccessManager();
                return manager.changePassword(authToken, userId, oldPassword, newPassword, confirmPassword);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * A null response makes isSuccess throw inside the try. The catch logs it and control
         * falls through to the same error path as a server-side failure.
         */
        protected void handleResult(ChangePasswordResponse changePasswordResponse) {
            try {
                if (changePasswordResponse.isSuccess()) {
                    // On success the stored copy is updated, so the next change on this device
                    // compares against the new password. The overlay stays visible because the
                    // activity finishes.
                    SharedPreferencesUtil.putString(getApplicationContext(), "USER_PASSWORD_KEY", newPassword);
                    Toast.makeText(ChangePasswordActivity.this, R.string.password_changed_successfully, Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Reached for an unsuccessful response, a null one, or any exception, so the user can
            // edit the fields and try again.
            loadingLayout.setVisibility(View.GONE);
            Toast.makeText(ChangePasswordActivity.this, R.string.error_change_password, Toast.LENGTH_SHORT).show();
        }
    }
}
