/*
 * Starts each background service directly through Robolectric's service controller and checks its
 * effect. The effects are the device record ConnectService sends to the server, the notifications
 * a push message posts, the push token stored by registration and by token refresh, and the log
 * lines for geofence transitions. Where the effect can come later, the test waits on it with
 * waitFor. The push and token-refresh tests check right after startCommand. app is the Robolectric
 * application that every helper uses for system services and shared preferences.
 */
package com.selvebex.parenttracker;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.util.Log;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.selvebex.parenttracker.activities.SplashActivity;
import com.selvebex.parenttracker.services.ConnectService;
import com.selvebex.parenttracker.services.ParentGcmListenerService;
import com.selvebex.parenttracker.services.ParentInstanceIDListenerService;
import com.selvebex.parenttracker.services.ReceiveGeofenceTransitionIntentService;
import com.selvebex.parenttracker.services.RegistrationIntentService;
import com.selvebex.parenttracker.utils.PreferenceKeys;
import com.selvebex.parenttracker.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The services, each started with an intent. */
public class ServicesTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * NO_WRAP keeps the encoded text on one line with no trailing newline, so it can be passed as
     * an extra and compared exactly.
     */
    private static String base64(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    @Test
    public void connectServiceRegistersTheDeviceWithTheFirstFix() throws Exception {
        // The permission is granted before the service starts so that it can take the simulated
        // fix.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Intent intent = new Intent(app, ConnectService.class).putExtra("TOKEN", login("parent1", "secret").getToken())
                .putExtra("USER_ID", "u-parent-1").putExtra(PreferenceKeys.PUSH_TOKEN_KEY, "push-1");
        Robolectric.buildService(ConnectService.class, intent).create().startCommand(0, 1);
        // A device record exists once the service is running, before any fix. The next wait
        // requires the same single record to carry the fix, so a second record would keep that
        // wait from ever passing.
        waitFor(() -> server.devices().size() == 1);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(24.7136);
        fix.setLongitude(46.6753);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        waitFor(() -> server.devices().size() == 1 && server.devices().get(0).get("latitude").getAsDouble() == 24.7136);
        JsonObject device = server.devices().get(0);
        // The delta is 0 because the coordinates must come back exactly as they were set.
        assertEquals(46.6753, device.get("longitude").getAsDouble(), 0);
        assertEquals("u-parent-1", device.get("userId").getAsString());
        assertEquals("push-1", device.get("pushToken").getAsString());
        // Only the end of extraInfo, which holds the app's version, is fixed. The text before it
        // is not checked.
        assertTrue(device.get("extraInfo").getAsString().endsWith(", app 1.2.1 (102010)"));
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Sends one push message whose userId extra is a JSON array of the given, already encoded ids;
     * for example, ids a and b give ["a","b"]. It returns the total count of posted notifications,
     * not just those from this message.
     */
    private int notificationsAfter(String... ids) {
        Intent message = new Intent(app, ParentGcmListenerService.class).putExtra("title", "Bus").putExtra("msg", "The bus is near")
                .putExtra("action", base64("5")).putExtra("userId", new Gson().toJson(ids));
        Robolectric.buildService(ParentGcmListenerService.class, message).create().startCommand(0, 1);
        return shadowOf(notifications()).getAllNotifications().size();
    }

    @Test
    public void pushMessageNotifiesOnlyTheUsersItNames() {
        // The ids named in a message are matched against this stored user id.
        SharedPreferencesUtil.putString(app, "USER_ID_KEY", "u-parent-1");
        // None of the named ids match, so nothing is posted.
        assertEquals(0, notificationsAfter(base64("u-parent-2")));
        // The count is cumulative, so 1 here means this message posted one notification and the
        // previous message posted none.
        assertEquals(1, notificationsAfter(base64("u-other"), base64("u-parent-1")));
        // The notification is posted under an id that is the action value 5 plus this constant.
        Notification notification = shadowOf(notifications()).getNotification(5 + 921775847);
        assertEquals("Bus", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("The bus is near", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Tapping the notification opens SplashActivity.
        assertEquals(SplashActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void registrationServiceStoresThePushTokenAndBroadcasts() throws Exception {
        // A one-element array is used because the anonymous receiver cannot assign a captured
        // local, while the waitFor lambda can still read the element.
        boolean[] received = {false};
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received[0] = true;
            }
        }, new IntentFilter("registrationComplete"));
        Robolectric.buildService(RegistrationIntentService.class, new Intent(app, RegistrationIntentService.class)).create().startCommand(0, 1);
        // The wait covers both the broadcast and the stored token, since the order in which they
        // happen is not checked.
        waitFor(() -> received[0] && SharedPreferencesUtil.getString(app, PreferenceKeys.PUSH_TOKEN_KEY) != null);
        assertEquals(FirebaseInstanceId.getInstance().getToken(), SharedPreferencesUtil.getString(app, PreferenceKeys.PUSH_TOKEN_KEY));
    }

    @Test
    public void tokenRefreshStoresThePushToken() {
        // Nothing is stored beforehand, so the value read after the start can only have been
        // written by this service.
        assertNull(SharedPreferencesUtil.getString(app, PreferenceKeys.PUSH_TOKEN_KEY));
        Robolectric.buildService(ParentInstanceIDListenerService.class, new Intent()).create().startCommand(0, 1);
        assertEquals(FirebaseInstanceId.getInstance().getToken(), SharedPreferencesUtil.getString(app, PreferenceKeys.PUSH_TOKEN_KEY));
    }

    /**
     * Counts the service's log lines before the start, then returns the first line added by this
     * start. This skips lines from earlier calls within the same test.
     */
    private ShadowLog.LogItem logOf(Intent event) throws Exception {
        String tag = ReceiveGeofenceTransitionIntentService.class.getSimpleName();
        int before = ShadowLog.getLogsForTag(tag).size();
        Robolectric.buildService(ReceiveGeofenceTransitionIntentService.class, event).create().startCommand(0, 1);
        waitFor(() -> ShadowLog.getLogsForTag(tag).size() > before);
        return ShadowLog.getLogsForTag(tag).get(before);
    }

    @Test
    public void geofenceEnterIsLoggedAndErrorsOrExitsAreErrors() throws Exception {
        Intent enter = new Intent().putExtra(GeofencingEvent.EXTRA_TRANSITION, Geofence.GEOFENCE_TRANSITION_ENTER)
                .putStringArrayListExtra(GeofencingEvent.EXTRA_REQUEST_IDS, new ArrayList<>(Arrays.asList("a", "b")));
        ShadowLog.LogItem entered = logOf(enter);
        // The request ids follow the prefix, joined by a comma and a space, and the line is logged
        // at INFO.
        assertEquals("Transition Entered: a, b", entered.msg);
        assertEquals(Log.INFO, entered.type);
        // The same enter event flagged with an error is logged at ERROR. An exit transition with
        // no request ids is logged at ERROR too.
        assertEquals(Log.ERROR, logOf(new Intent(enter).putExtra(GeofencingEvent.EXTRA_HAS_ERROR, true)).type);
        assertEquals(Log.ERROR, logOf(new Intent().putExtra(GeofencingEvent.EXTRA_TRANSITION, Geofence.GEOFENCE_TRANSITION_EXIT)).type);
    }
}
