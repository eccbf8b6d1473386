/*
 * Runs device registration off the main thread through a HandlerThread. onCreate starts the thread
 * and the ServiceHandler bound to it. onStartCommand builds and connects a GoogleApiClient, reads
 * the user id, auth token and push token from the intent, and queues a message; each message
 * handled calls registerDevice, which passes these values to DataAccessManager. Once the client
 * connects, it asks for high-accuracy updates if fine location is granted. The first update is
 * stored in lastLocation, further updates are cancelled and another message is queued, so the
 * registration is sent again with coordinates.
 */
package com.selvebex.parenttracker.services;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.selvebex.parenttracker.managers.DataAccessManager;
import com.selvebex.parenttracker.utils.AppUtils;
import com.selvebex.parenttracker.utils.PreferenceKeys;

import java.io.IOException;

import org.json.JSONException;

/**
 * Started service that sends a device registration on a background thread, and again with the
 * first location fix.
 */
public class ConnectService extends Service implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Null until the first fix; while it is null, registerDevice sends 0.0 for both longitude and
     * latitude.
     */
    private Location lastLocation;
    /**
     * Taken from the start intent and reused by every later registration.
     */
    private String userId, authToken, pushToken;
    private GoogleApiClient apiClient;
    /**
     * Bound to the looper of the HandlerThread made in onCreate, so registerDevice runs on that
     * background thread.
     */
    private ServiceHandler handler;

    private final class ServiceHandler extends Handler {

        ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Any failure, including I/O or JSON errors, is printed and dropped, so the thread
            // keeps serving later messages.
            try {
                registerDevice();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void registerDevice() throws IOException, JSONException {
        // Without a network the call is skipped rather than queued for later.
        if (!AppUtils.isNetworkAvailable(this))
            return;
        // The coordinates come from lastLocation, so the call queued by onStartCommand usually
        // sends 0.0, 0.0 and the one queued after a fix sends the real position.
        new DataAccessManager().registerDevice(userId, "Android", pushToken, AppUtils.getDeviceId(getApplicationContext()), 102010,
                "1.2.1", Build.VERSION.RELEASE, AppUtils.getDeviceDetails(getApplicationContext()), Build.MODEL.toUpperCase(), (lastLocation != null) ? lastLocation.getLongitude() : 0.0,
                (lastLocation != null) ? lastLocation.getLatitude() : 0.0, Build.MANUFACTURER, "android", AppUtils.getDeviceExtraInfo(getApplicationContext()), authToken);
    }

    /**
     * Each start command builds and connects a new client; the result arrives later through
     * onConnected or onConnectionFailed on this service.
     */
    protected synchronized void buildApiClient() {
        apiClient = new GoogleApiClient.Builder(getApplicationContext())
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        apiClient.connect();
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Only the first fix matters, so updates are removed as soon as one arrives and the device is
     * registered again with it.
     */
    @Override
    public void onLocationChanged(Location location) {
        try {
            this.lastLocation = location;
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
            // Queues the registration on the background thread rather than doing network work
            // inside this callback.
            handler.sendMessage(handler.obtainMessage());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        try {
            LocationRequest locationRequest = new LocationRequest();
            // A one-second interval with high accuracy asks for a fix quickly; only the first fix
            // is used.
            locationRequest.setInterval(1000L);
            locationRequest.setFastestInterval(1000L);
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

            // Without fine-location permission no updates are requested, so lastLocation stays
            // null and only the zero-coordinate registration is sent.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED)
                LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound and is used only through startService.
        return null;
    }

    @Override
    public void onCreate() {
        // A background-priority thread gives the handler its own looper, so queued messages run
        // one at a time, in order.
        HandlerThread thread = new HandlerThread("ServiceStartArguments", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        handler = new ServiceHandler(thread.getLooper());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            buildApiClient();
            // The system restarts the service with its last intent, so the ids are read again.
            userId = intent.getStringExtra("USER_ID");
            authToken = intent.getStringExtra("TOKEN");
            pushToken = intent.getStringExtra(PreferenceKeys.PUSH_TOKEN_KEY);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The message is sent even if reading the extras failed, so the registration runs with
        // whatever ids are already set.
        Message msg = handler.obtainMessage();
        msg.arg1 = startId;
        handler.sendMessage(msg);
        return START_REDELIVER_INTENT;
    }
}
