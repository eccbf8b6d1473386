/*
 * Signs a parent in. The login button validates the username and password, then a background
 * LoginTask calls DataAccessManager.login together with the stored push token. On a successful
 * parent login the task stores the login name, formatted user id and password in shared
 * preferences, then opens OptionsActivity for a result. When that activity returns, this one
 * finishes as well. The privacy text under the form is built from HTML, with its links swapped for
 * click handlers. A one-second click debounce and disabling the button until the response arrives
 * limit repeated requests.
 */
package com.selvebex.parenttracker.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.selvebex.parenttracker.R;
import com.selvebex.parenttracker.enums.UserType;
import com.selvebex.parenttracker.managers.DataAccessManager;
import com.selvebex.parenttracker.models.LoginResponse;
import com.selvebex.parenttracker.utils.AppUtils;
import com.selvebex.parenttracker.utils.PreferenceKeys;
import com.selvebex.parenttracker.utils.SharedPreferencesUtil;

public class LoginActivity extends AppCompatActivity {

    /**
     * A field rather than a local so LoginTask can re-enable it when the response arrives.
     */
    private Button loginButton;
    /**
     * Time of the last accepted click in SystemClock.elapsedRealtime milliseconds. It starts at 0,
     * so the first click is measured against boot time.
     */
    private long lastClickTime = 0;

    /**
     * Replaces a parsed URLSpan with a ClickableSpan over the same range and flags, so a tap runs
     * this handler instead of the default link action. Only a span whose URL is "terms_conditions"
     * (in any case) opens the browser on the privacy page. Taps on any other link do nothing.
     */
    private void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span) {
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);

        ClickableSpan clickable = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                if ("terms_conditions".equalsIgnoreCase(span.getURL())) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://parent-app.example/privacy"));
                    startActivity(browserIntent);
                }
            }
        };

        strBuilder.setSpan(clickable, start, end, flags);
        // Removing the URLSpan leaves the ClickableSpan as the only link on that text.
        strBuilder.removeSpan(span);
    }

    private void setHtmlText(TextView tv, String html) {

        // Html.fromHtml turns the resource's anchors into URLSpans. Copying into a
        // SpannableStringBuilder lets those spans be replaced.
        CharSequence sequence = Html.fromHtml(html);
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);

        URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);

        for (URLSpan span : urls) {
            makeLinkClickable(strBuilder, span);
        }

        // Colours a fixed range, characters 34 to 49 (the end index 50 is exclusive), no matter
        // where the links fall. Changing the accept_privacy_policy text may therefore need these
        // offsets changed.
        strBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#86AC8A")), 34, 50, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tv.setText(strBuilder, TextView.BufferType.SPANNABLE);
        // LinkMovementMethod is what makes the ClickableSpans respond to taps.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1204 is the request code used when starting OptionsActivity. Once that screen closes,
        // the login screen closes too and back does not return here. Other request codes are
        // ignored.
        if (requestCode == 1204) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        TextView parentStudentsTxtView = (TextView) findViewById(R.id.parents_app_txt_view);
        final EditText userNameEditTxt = (EditText) findViewById(R.id.user_name_edit_txt);
        final EditText passwordEditTxt = (EditText) findViewById(R.id.password_edit_txt);
        TextView privacyCheckbox = (TextView) findViewById(R.id.privacy_policy_checkbox);
        loginButton = (Button) findViewById(R.id.login_btn);

        setHtmlText(privacyCheckbox, getString(R.string.accept_privacy_policy));

        assert userNameEditTxt != null;
        assert passwordEditTxt != null;
        assert loginButton != null;
        Typeface typeface = AppUtils.getTypeface(this);
        parentStudentsTxtView.setTypeface(typeface, Typeface.BOLD);
        userNameEditTxt.setTypeface(typeface, Typeface.NORMAL);
        passwordEditTxt.setTypeface(typeface, Typeface.NORMAL);
        privacyCheckbox.setTypeface(typeface, Typeface.NORMAL);
        loginButton.setTypeface(typeface, Typeface.BOLD);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Debounce: a click within 1000 ms of the last accepted one is dropped. For
                // example, a last click at 5000 and a new one at 5600 gives 600, which returns.
                // lastClickTime moves only on accepted clicks.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                if (AppUtils.isNetworkAvailable(LoginActivity.this)) {
                    // With network available but location turned off, the click does nothing
                    // further.
                    if (AppUtils.isLocationEnabled(LoginActivity.this)) {
                        // The username is trimmed before sanitize, but the password is not trimmed
                        // here.
                        String username = AppUtils.sanitize(userNameEditTxt.getText().toString().trim());
                        String password = AppUtils.sanitize(passwordEditTxt.getText().toString());
                        boolean error = false;

                        if (username.length() == 0) {
                            error = true;
                            userNameEditTxt.setError(getString(R.string.empty_username_warning));
                        }

                        if (password.length() == 0) {
                            error = true;
                            passwordEditTxt.setError(getString(R.string.empty_password_warning));
                        }

                        // Both empty checks run first, so each empty field shows its own error.
                        if (error) {
                            return;
                        }

                        // Stays disabled until handleResponse runs, which re-enables it on every
                        // path.
                        loginButton.setEnabled(false);
                        AppUtils.showInternetDialog(LoginActivity.this);
                        String pushToken = SharedPreferencesUtil.getString(getApplicationContext(), PreferenceKeys.PUSH_TOKEN_KEY);
                        // A missing push token is sent as an empty string, never as null.
                        pushToken = pushToken == null ? "" : pushToken;
                        // The order username, password, push token must match the indices read in
                        // requestLogin.
                        new LoginTask().execute(username, password, pushToken);
                    }
                } else {
                    AppUtils.showInternetDialog(LoginActivity.this);
                    Snackbar.make(v, R.string.cant_connect_to_internet, Snackbar.LENGTH_LONG)
                            .show();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppUtils.setLocale(getApplicationContext(), "ar");
    }

    /**
     * Performs the login off the main thread. userName and password are kept in fields because
     * handleResponse stores them after a success.
     */
    private class LoginTask extends AsyncTask<String, Void, LoginResponse> {
        private String userName;
        private String password;

        @Override
        protected LoginResponse doInBackground(String... params) {
            return requestLogin(params);
        }

        /**
         * Exceptions are logged and become a null result, which handleResponse reports as a failed
         * login.
         */
        protected LoginResponse requestLogin(String... params) {
            try {
                userName = params[0];
                password = params[1];
                String firebaseToken = params[2];
                DataAccessManager manager = new DataAccessManager();
                return manager.login(userName, password, firebaseToken);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(LoginResponse loginResponse) {
            handleResponse(loginResponse);
        }

        protected void handleResponse(LoginResponse response) {
            try {
                // Re-enabled first, so every exit below, including the catch, leaves the button
                // usable.
                loginButton.setEnabled(true);
                if (response == null) {
                    Toast.makeText(LoginActivity.this, R.string.failed_to_login, Toast.LENGTH_LONG).show();
                    return;
                }

                if (response.isSuccess()) {
                    // Accounts whose type is not UserType.PARENT are refused and nothing is
                    // stored.
                    if (response.getUser().getType() != UserType.PARENT) {
                        Toast.makeText(LoginActivity.this, R.string.error_login_parent_user, Toast.LENGTH_LONG).show();
                        return;
                    }

                    // These values are written before OptionsActivity starts. The password saved
                    // here is what ChangePasswordActivity later compares the old password against.
                    String userId = AppUtils.formatUserId(response.getUser().get_id());
                    SharedPreferencesUtil.putString(getApplicationContext(), "USER_LOGIN_KEY", userName);
                    SharedPreferencesUtil.putString(getApplicationContext(), "USER_ID_KEY", userId);
                    SharedPreferencesUtil.putString(getApplicationContext(), "USER_PASSWORD_KEY", password);

                    Intent optionsIntent = new Intent(LoginActivity.this, OptionsActivity.class);
                    // The whole response is passed on. OptionsActivity reads it back with
                    // getParcelableExtra under the same LOGIN_DATA key.
                    optionsIntent.putExtra("LOGIN_DATA", response);
                    startActivityForResult(optionsIntent, 1204);
                } else {
                    // For an unsuccessful login the server's message is shown as it is.
                    Toast.makeText(LoginActivity.this, response.getMessage(), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
