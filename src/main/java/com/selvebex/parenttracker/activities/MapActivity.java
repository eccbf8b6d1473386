/*
 * Shows one SubPoint, passed in the SUB_POINT extra, as a single marker on a hybrid Google map
 * centred at zoom 17. Location permission is requested at creation on Android 6.0 and later. When
 * the map is ready, a GoogleApiClient for location services is built and connected only if fine
 * location is granted at that moment; before 6.0 it is always built. The SubPoint is saved in the
 * instance state so a recreated activity shows the same point, and the client is disconnected when
 * the activity is destroyed.
 */
package com.selvebex.parenttracker.activities;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.selvebex.parenttracker.R;
import com.selvebex.parenttracker.enums.MapPointType;
import com.selvebex.parenttracker.models.SubPoint;
import com.selvebex.parenttracker.utils.AppUtils;

public class MapActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, OnMapReadyCallback {
    /**
     * The point being displayed. On recreation the saved-state copy replaces the intent extra.
     */
    private SubPoint subPoint;
    /**
     * Null until buildGoogleApiClient runs, so it stays null when permission was missing at
     * map-ready time.
     */
    private GoogleApiClient apiClient;

    /**
     * Asks only for permissions not yet held: both fine and coarse when neither is granted, or
     * fine alone when coarse already is. Nothing is asked when fine location is already granted.
     * Below API 23 it returns without asking, since requestPermissions exists only from that
     * level.
     */
    private void requestLocationPermission() {
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {
            String[] permissions;
            if (ActivityCompat.checkSelfPermission(MapActivity.this, android.Manifest.permission.ACCESS_COARSE_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    return;
                }

                permissions = new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION};
            } else {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    return;
                }
                permissions = new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION};
            }
            // 292 is the request code that comes back with the user's answer.
            requestPermissions(permissions, 292);
        }
   }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);

        try {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            subPoint = getIntent().getParcelableExtra("SUB_POINT");

            // A non-null saved state means the activity is being recreated, and its copy replaces
            // the intent's.
            if (savedInstanceState != null) {
                subPoint = savedInstanceState.getParcelable("SUB_POINT");
            }

            requestLocationPermission();
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map);

            // Everything above is wrapped in one try. A failure, such as a null map fragment, is
            // only logged and the map never loads.
            mapFragment.getMapAsync(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key that onCreate reads back.
        outState.putParcelable("SUB_POINT", subPoint);
    }

    @Override
    protected void onDestroy() {
        // The client exists only if onMapReady built it.
        if (apiClient != null)
            apiClient.disconnect();
        super.onDestroy();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Shows the error text from Google Play services. The connected and suspended callbacks
        // below are empty.
        Toast.makeText(this, connectionResult.getErrorMessage(), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    /**
     * Builds a client for LocationServices with this activity as both the connection and failure
     * callback, then starts connecting.
     */
    protected synchronized void buildGoogleApiClient() {
        apiClient = new GoogleApiClient.Builder(getApplicationContext())
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build();
        apiClient.connect();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        googleMap.setTrafficEnabled(true);
        googleMap.setIndoorEnabled(false);
        googleMap.setBuildingsEnabled(true);

        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        googleMap.getUiSettings().setZoomControlsEnabled(true);
        googleMap.getUiSettings().setMapToolbarEnabled(false);

        // On API 23 and later the client is built only when fine location is already granted at
        // this moment. Before 23 it is always built.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            } else {
                buildGoogleApiClient();
            }

        } else {
            buildGoogleApiClient();
        }

        LatLng coordinates = new LatLng(AppUtils.toDouble(subPoint.getLatitude()), AppUtils.toDouble(subPoint.getLongitude()));
        // Icon choice: DROP and PICKUP each pick the primary or default drawable by isPrimary, and
        // any other type keeps drop_default. Example: a PICKUP point with isPrimary false gets
        // pickup_default.
        int resource = R.drawable.drop_default;
        if (subPoint.getType() == MapPointType.DROP) {
            if (subPoint.isPrimary()) {
                resource = R.drawable.drop_primary;
            } else {
                resource = R.drawable.drop_default;
            }
        } else if (subPoint.getType() == MapPointType.PICKUP) {
            if (subPoint.isPrimary()) {
                resource = R.drawable.pickup_primary;
            } else {
                resource = R.drawable.pickup_default;
            }
        }

        Marker marker = googleMap.addMarker(new MarkerOptions().position(coordinates).icon(BitmapDescriptorFactory
                .fromResource(resource)).title(subPoint.getTitle()));
        // Opens the info window with the title without waiting for a tap.
        marker.showInfoWindow();

        CameraPosition.Builder cameraPosition = new CameraPosition.Builder().target(coordinates);

        cameraPosition.zoom(17);

        // moveCamera jumps straight to the point at zoom 17 without animation.
        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition.build()));
    }
}
