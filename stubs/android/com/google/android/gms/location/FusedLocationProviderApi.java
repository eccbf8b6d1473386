// Stand-in for Google Play services' FusedLocationProviderApi: hands requests on to Android's
// LocationManager (GPS, network and fused providers, on the main looper), so a fix set on the
// device (under Robolectric: shadowOf(locationManager).simulateLocation(..)) reaches the listener.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FusedLocationProviderApi {

    private static final List<String> PROVIDERS = Arrays.asList(
            LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.FUSED_PROVIDER);

    /** The Android listeners registered for each app listener, one per provider. */
    private final Map<LocationListener, List<android.location.LocationListener>> registrations = new HashMap<>();

    FusedLocationProviderApi() {
    }

    /**
     * Registers the listener with every present provider among GPS, network and fused, with the
     * request's interval as minimum time and no minimum distance; fixes arrive on the main looper.
     * A listener registered before is registered anew. Throws SecurityException without the
     * location permission, as Android does, and IllegalStateException while the client is not
     * connected, as Play services does.
     */
    public synchronized void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                                    final LocationListener listener) {
        removeLocationUpdates(client, listener);
        LocationManager manager = locationManager(client);
        List<String> present = manager.getAllProviders();
        List<android.location.LocationListener> forwarders = new ArrayList<>();
        registrations.put(listener, forwarders);
        // Each present provider gets its own forwarder, so one listener can get a fix from each;
        // Play services sends one fused stream.
        for (String provider : PROVIDERS) {
            if (!present.contains(provider))
                continue;
            android.location.LocationListener forwarder = new Forwarder(listener);
            // Fastest interval and priority are not passed on, unlike Play services, which honours
            // them.
            manager.requestLocationUpdates(provider, request.getInterval(), 0f, forwarder, Looper.getMainLooper());
            forwarders.add(forwarder);
        }
    }

    /**
     * Stops the updates of the listener; an unknown listener is ignored. Throws
     * IllegalStateException while the client is not connected, as Play services does.
     */
    public synchronized void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        if (!client.isConnected())
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        List<android.location.LocationListener> forwarders = registrations.remove(listener);
        if (forwarders == null)
            return;
        LocationManager manager = locationManager(client);
        for (android.location.LocationListener forwarder : forwarders)
            manager.removeUpdates(forwarder);
    }

    private static LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /** Passes Android's fixes to the app's listener. */
    @SuppressWarnings("deprecation")
    private static class Forwarder implements android.location.LocationListener {
        private final LocationListener target;

        Forwarder(LocationListener target) {
            this.target = target;
        }

        @Override
        public void onLocationChanged(Location location) {
            target.onLocationChanged(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }
}
