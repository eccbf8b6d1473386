/*
 * Launch screen that decides where the app starts. onCreate first checks Google Play Services and
 * starts the registration service only when they are available. It then reads the saved login
 * name: if there is one, LoginTask signs in again in the background; if not, the login screen
 * opens after a short delay. LoginTask reads the stored credentials off the main thread and hands
 * the response to handleLoginResult on the main thread. That method opens the options screen on
 * success, and otherwise clears the saved credentials and shows the login screen; each navigation
 * away also finishes this activity.
 */
package com.selvebex.parenttracker.activities;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.selvebex.parenttracker.R;
import com.selvebex.parenttracker.managers.DataAccessManager;
import com.selvebex.parenttracker.models.LoginResponse;
import com.selvebex.parenttracker.services.RegistrationIntentService;
import com.selvebex.parenttracker.utils.AppUtils;
import com.selvebex.parenttracker.utils.PreferenceKeys;
import com.selvebex.parenttracker.utils.SharedPreferencesUtil;

public class SplashActivity extends AppCompatActivity {

    /**
     * Runs one login with the saved credentials: authenticate runs on a background thread, and
     * handleLoginResult runs on the main thread, where starting activities and showing toasts are
     * allowed.
     */
    private class LoginTask extends AsyncTask<String, Void, LoginResponse> {
        @Override
        protected LoginResponse doInBackground(String... params) {
            return authenticate(params);
        }

        protected LoginResponse authenticate(String... params) {
            try {
                String userName = SharedPreferencesUtil.getString(getApplicationContext(), "USER_LOGIN_KEY");
                String password = SharedPreferencesUtil.getString(getApplicationContext(), "USER_PASSWORD_KEY");
                String corporationId = SharedPreferencesUtil.getString(getApplicationContext(), PreferenceKeys.USER_CORPORATION_KEY);
                // A missing corporation id is sent as an empty string instead of null, while the
                // user name and password are passed exactly as read.
                if (corporationId == null) {corporationId = "";}

                DataAccessManager manager = new DataAccessManager();
                return manager.login(userName, password, corporationId);
            } catch (Exception ex) {
                ex.printStackTrace();
                // Any exception thrown while reading the preferences or logging in becomes null,
                // which handleLoginResult reports with a toast and treats as a failed login.
                return null;
            }
        }

        @Override
        protected void onPostExecute(LoginResponse response) {
            handleLoginResult(response);
        }

        protected void handleLoginResult(LoginResponse response) {
            try {
                if (response == null) {
                    //Failed to login
                    Toast.makeText(getApplicationContext(), R.string.failed_to_login, Toast.LENGTH_LONG).show();
                    clearSavedCredentials();
                    openLoginScreen();
                } else {
                    // A response that arrived but was rejected clears the credentials and returns
                    // to the login screen without the toast shown in the null case.
                    if (!response.isSuccess()) {
                        //Login rejected by the server
                        clearSavedCredentials();
                        openLoginScreen();
                    } else {
                        //Login successfully, navigate to the next screen
                        Intent screenIntent = new Intent(SplashActivity.this, OptionsActivity.class);
                        // The whole response travels to the options screen as an extra, which
                        // putExtra accepts only because LoginResponse is Parcelable or
                        // Serializable.
                        screenIntent.putExtra("LOGIN_DATA", response);
                        // ActivityOptions custom animations need API 16, so older devices start
                        // the screen with the default transition.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            Bundle bundle = ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.slide_in_anim, R.anim.slide_out_anim).toBundle();
                            startActivity(screenIntent, bundle);
                        } else {
                            startActivity(screenIntent);
                        }
                        // Finishing removes the splash from the back stack, so Back on the options
                        // screen does not return here.
                        finish();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Shared by the no-saved-user, null-response and rejected paths; finishing keeps the splash
     * off the back stack.
     */
    private void openLoginScreen() {
        Intent loginIntent = new Intent(SplashActivity.this, LoginActivity.class);
        startActivity(loginIntent);
        finish();
    }

    private void startRegistrationService() {
        try {
            startService(new Intent(this, RegistrationIntentService.class));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns true only when the result is SUCCESS; a resolvable problem shows the Play Services
     * error dialog, any other problem shows a toast, and an exception also returns false.
     */
    private boolean checkPlayServices() {
        try {
            GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
            int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
            // Any result but SUCCESS skips the registration service.
            if (resultCode != ConnectionResult.SUCCESS) {
                if (apiAvailability.isUserResolvableError(resultCode)) {
                    apiAvailability.getErrorDialog(this, resultCode, 9000).show();
                } else {
                    Toast.makeText(getBaseContext(), R.string.play_service_connection_error, Toast.LENGTH_LONG).show();
                }
                return false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Blanks the login, id and password instead of removing them, so onCreate's empty-name check
     * sends the next launch to the login screen; the corporation id is kept.
     */
    private void clearSavedCredentials() {
        SharedPreferencesUtil.putString(getApplicationContext(), "USER_LOGIN_KEY", "");
        SharedPreferencesUtil.putString(getApplicationContext(), "USER_ID_KEY", "");
        SharedPreferencesUtil.putString(getApplicationContext(), "USER_PASSWORD_KEY", "");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        //Start the registration service when Play Services are available
        if (checkPlayServices()) {
            startRegistrationService();
        }

        //Check if user is already logged on
        String userName = SharedPreferencesUtil.getString(getApplicationContext(), "USER_LOGIN_KEY");
        // Both null and an empty name, as left by clearSavedCredentials, count as not logged in.
        if (userName != null && userName.length() != 0) {
            LoginTask loginTask = new LoginTask();
            loginTask.execute();
        } else {
            // With no saved user, the splash stays visible for 1500 ms before the login screen
            // opens; the Handler is created on the main thread, so the runnable runs there.
            new Handler().postDelayed(new Runnable() {
                @Override public void run() {
                    openLoginScreen();
                }
            }, 1500);
        }
    }

    @Override
    protected void onResume() {
        // Runs on every resume, after onCreate has already set the content view, and always
        // applies the fixed locale code "ar".
        super.onResume();
        //Set up app's language settings
        AppUtils.setLocale(getApplicationContext(), "ar");
    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this screen
    }
}
