/*
 * Shows a map that tracks the buses carrying a parent's children. Once the map is ready it starts
 * a loading task, stores the student list that reaches onStudentsLoaded, then loads active trips,
 * places each student's pickup or drop marker, and opens one socket per bus whose trip stops at a
 * student. Each socket joins a room for its bus and, on each location message, moves or creates
 * that bus's marker and, depending on the student selected in the host OptionsActivity, centers
 * the camera on it or offers a button that fits all buses in view. Four maps created in onCreate
 * hold the shared state: bus markers, sockets, student markers and student ids per bus. The device
 * position is used once to center the camera, and detaching the fragment disconnects every socket
 * and the location client.
 */
package com.selvebex.parenttracker.fragments;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.selvebex.parenttracker.activities.OptionsActivity;
import com.selvebex.parenttracker.listeners.ActiveTripsListener;
import com.selvebex.parenttracker.listeners.StudentListener;
import com.selvebex.parenttracker.listeners.StudentsListener;
import com.selvebex.parenttracker.tasks.ActiveTripsTask;
import com.selvebex.parenttracker.tasks.ChildrenTripsTask;
import com.selvebex.parenttracker.enums.MapPointType;
import com.selvebex.parenttracker.models.ActiveTrip;
import com.selvebex.parenttracker.models.ActiveTripsResponse;
import com.selvebex.parenttracker.models.BusInfo;
import com.selvebex.parenttracker.models.GeneralPoint;
import com.selvebex.parenttracker.models.Student;
import com.selvebex.parenttracker.models.SubPoint;
import com.selvebex.parenttracker.utils.ActiveTimeUtils;
import com.selvebex.parenttracker.utils.AppUtils;
import com.selvebex.parenttracker.R;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import pl.droidsonroids.gif.GifDrawable;
import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;
import pl.droidsonroids.gif.GifImageView;

/**
 * Registers itself as the callback for the location client, the map and the loading tasks, so
 * every result comes back into this one instance on the methods below.
 */
public class TrackBusFragment extends Fragment implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, ResultCallback<Status>, LocationListener, OnMapReadyCallback, ActiveTripsListener, StudentListener, StudentsListener {
    /**
     * Made visible by a bus update when more than one bus marker exists and "-1" is selected, and
     * hidden when a bus update moves the camera.
     */
    public Button showAllBusesButton;
    /**
     * Null until onMapReady; marker creation reaches it only through the task chain that
     * onMapReady starts, so it is set by then.
     */
    public GoogleMap map;
    /**
     * These three are read from the arguments in onCreate and passed, in this order, to both
     * loading tasks.
     */
    private String token;
    private String parentId;
    private String userId;
    /**
     * Built only once fine-location permission is held, so it stays null without it;
     * releaseResources and onRequestPermissionsResult both check for null.
     */
    private GoogleApiClient apiClient;
    /**
     * Bus id to the ids of students whose stops lie on a trip of that bus, each at most once; the
     * bus-location handler uses it to skip camera moves for buses not carrying the selected
     * student.
     */
    private HashMap<String, ArrayList<String>> busStudentIds;
    /**
     * One marker per bus id, created on that bus's first location message and only moved
     * afterwards.
     */
    private HashMap<String, Marker> busMarkers;
    /**
     * Student id to every stop marker added for that student; each starts hidden.
     */
    private HashMap<String, ArrayList<Marker>> studentMarkers;
    /**
     * One socket per bus id; connectToBus disconnects any socket it replaces.
     */
    private HashMap<String, Socket> sockets;
    /**
     * Overlay added in onCreateView and removed once students load or a loader reports an error.
     */
    private GifImageView loadingView;
    /**
     * Null until onStudentsLoaded; every reader checks for null first.
     */
    private ArrayList<Student> students;

    /**
     * Packs the credentials under the keys onCreate reads back, so they survive the fragment being
     * recreated from its arguments.
     */
    public static TrackBusFragment newInstance(String token,
                                               String parentId,
                                               String userId) {
        TrackBusFragment fragment = new TrackBusFragment();
        Bundle args = new Bundle();
        args.putString("TOKEN", token);
        args.putString("PARENT_ID", parentId);
        args.putString("USER_ID", userId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * For each student, the first sub-point of the given type that is active now wins; failing
     * that, the first primary one of that type. Example: [A primary, B active] gives B; [A
     * primary, C primary], neither active, gives A.
     */
    private void addMarkersOfType(MapPointType type) {
        Student selectedStudent = ((OptionsActivity) getActivity()).getSelectedStudent();
        GeneralPoint point = null;
        if (students != null) {
            for (Student student : students) {
                // A selection whose id matches no loaded student, such as "-1" for all students,
                // leaves point null, so the else branch adds markers for every student.
                if (student.get_id().equalsIgnoreCase(selectedStudent.get_id())) {
                    point = student.getPoint();
                    break;
                }
            }
        }


        if (point != null && (point.getPoints() != null)) {
            SubPoint chosenPoint = null;
            for (SubPoint subPoint : point.getPoints()) {
                if (subPoint.getType() == type) {
                    // An active sub-point ends the search at once, while a primary one is only a
                    // fallback kept when nothing was chosen yet, so it loses to any later active
                    // one.
                    if (ActiveTimeUtils.isActive(subPoint.getActiveFor())) {
                        chosenPoint = subPoint;
                        break;
                    } else if (chosenPoint == null && subPoint.isPrimary()) {
                        chosenPoint = subPoint;
                    }
                }
            }

            // With no active or primary sub-point of this type, the student gets no marker.
            if (chosenPoint != null)
                addPointMarker(selectedStudent, chosenPoint);
        } else {
            // Reached for an unmatched selection, or when the selected student's point has no
            // sub-points.
            if (students != null) {
                for (Student student : students) {
                    point = student.getPoint();
                    if (point != null && point.getPoints() != null) {
                        SubPoint chosenPoint = null;
                        for (SubPoint subPoint : point.getPoints()) {
                            if (subPoint.getType() == type) {
                                if (ActiveTimeUtils.isActive(subPoint.getActiveFor())) {
                                    chosenPoint = subPoint;
                                    break;
                                } else if (chosenPoint == null && subPoint.isPrimary()) {
                                    chosenPoint = subPoint;
                                }
                            }
                        }

                        if (chosenPoint != null)
                            addPointMarker(student, chosenPoint);
                    }
                }
            }
        }
    }

    /**
     * Creates a hidden marker at the sub-point's coordinates, with the drop icon for DROP and the
     * pickup icon for every other type, titled with the student's text and the sub-point's title.
     */
    private void addPointMarker(Student student, SubPoint subPoint) {
        LatLng pointPositionLatLng = new LatLng(AppUtils.toDouble(subPoint.getLatitude()), AppUtils.toDouble(subPoint.getLongitude()));

        Marker studentPoint = null;

        int iconId = R.drawable.pickup_default;

        if (subPoint.getType() == MapPointType.DROP)
            iconId = R.drawable.drop_default;

        // Kept hidden until onActiveTripsLoaded finds a trip stopping at the student, or
        // onStudentLoaded selects them.
        studentPoint = map.addMarker(new MarkerOptions()
                .position(pointPositionLatLng)
                .icon(BitmapDescriptorFactory.fromResource(iconId))
                .title(student.getText())
                .snippet(subPoint.getTitle())
                .visible(false));

        // A student keeps every marker added for them, one from each active trip.
        if (!studentMarkers.containsKey(student.get_id()))
            studentMarkers.put(student.get_id(), new ArrayList<Marker>());
        studentMarkers.get(student.get_id()).add(studentPoint);
    }

    /**
     * Asks for both permissions when neither is held, only fine location when coarse is held, and
     * nothing when fine is held. Below API 23 no request is made, since permissions there are
     * granted at install; code 201 is what onRequestPermissionsResult matches.
     */
    private void requestLocationPermission() {
        // Check if the Location permission has been granted
        if (ActivityCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED) {
                // Permission is not granted
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                            201);
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            201);
                }
            }
        }
    }

    /**
     * Returns with a toast when offline. The server address comes from the system property
     * parenttracker.tracker, with the default used when it is unset.
     */
    private void connectToBus(final String busId) {
        if (!AppUtils.isNetworkAvailable(getContext())) {
            Toast.makeText(getContext(), R.string.cant_connect_to_internet, Toast.LENGTH_LONG).show();
            return;
        }

        Socket client = null;
        try {
            client = IO.socket(System.getProperty("parenttracker.tracker", "https://www.tracker.example"));
            // A second trip on the same bus replaces its socket, so the one before is closed.
            Socket replaced = sockets.put(busId, client);
            if (replaced != null)
                replaced.disconnect();
            // Must follow the put, because listenToBus reads the socket back from sockets; on a
            // URISyntaxException the map is left unchanged.
            listenToBus(busId);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs from onDetach before super.onDetach.
     */
    private void releaseResources() {
        ((OptionsActivity) getActivity()).removeAllChildOption();
        // Each bus socket is closed, then location updates for this fragment are removed, while
        // the client is connected, and the client is disconnected.
        if (sockets != null)
            for (Socket socket : sockets.values())
                socket.disconnect();
        // Null when fine-location permission was never granted, so there is no client to stop.
        if (apiClient == null)
            return;
        // Updates may already have been removed by onLocationChanged after the first fix.
        if (apiClient.isConnected())
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
        apiClient.disconnect();
    }

    /**
     * Registers two handlers on the bus's socket, then connects it. On connect it joins a room
     * named from the bus id, for example bus id 42 gives bus-42. Socket events arrive off the UI
     * thread, so each location message is posted to it before the map is touched.
     */
    private void listenToBus(final String busId) {
        try {
            Emitter.Listener onConnect = new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    String roomName = String.format("bus-%s", busId);
                    // Reads the socket from the map when the connect event fires, so it uses
                    // whichever socket is stored for the bus at that time.
                    sockets.get(busId).emit("join-room", roomName);
                }
            };
            Emitter.Listener onBusLocation = new Emitter.Listener() {
                @Override
                public void call(final Object... args) {
                    // Skipped once the fragment has no activity to post to.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (args != null && args.length != 0) {
                                        String info = args[0].toString();
                                        Log.w("BUS_INFO", info);
                                        Gson gson = new Gson();
                                        BusInfo busInfo = gson.fromJson(info, BusInfo.class);
                                        // A message that parses to null is ignored.
                                        if (busInfo == null)
                                            return;

                                        LatLng busLocation = new LatLng(busInfo.getLatitude(), busInfo.getLongitude());
                                        if (busMarkers.containsKey(busId)) {
                                            Marker busMarker = busMarkers.get(busId);
                                            busMarker.setPosition(busLocation);
                                        } else {
                                            Marker busMarker = map.addMarker(new MarkerOptions()
                                                    .position(busLocation)
                                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.bus_icon))
                                                    .title(busInfo.getBusNumber()));
                                            busMarkers.put(busId, busMarker);
                                        }
                                        Student selectedStudent = ((OptionsActivity) getActivity()).getSelectedStudent();
                                        // With more than one bus and "-1" selected, the button is
                                        // shown and the camera stays. With more than one bus and a
                                        // selected student not recorded on this bus, nothing more
                                        // happens. Otherwise, including a single bus or a bus with
                                        // no recorded students, the camera zooms to 17.5 on this
                                        // bus. Example: two buses, s1 selected, this bus holds
                                        // only s2: the marker moves, the camera does not.
                                        if (busMarkers.size() > 1 && selectedStudent != null && "-1".equals(selectedStudent.get_id())) {
                                            showAllBusesButton.setVisibility(View.VISIBLE);
                                        } else if (busMarkers.size() > 1 && selectedStudent != null &&
                                                !"-1".equals(selectedStudent.get_id()) &&
                                                busStudentIds.containsKey(busId) &&
                                                !busStudentIds.get(busId).contains(selectedStudent.get_id()))
                                            return;
                                        else {
                                            showAllBusesButton.setVisibility(View.GONE);
                                            CameraPosition cameraPosition = new CameraPosition.Builder().target(busLocation).zoom(17.5f).build();
                                            map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                                        }
                                    }
                                } catch (Exception ex) {
                                    // A failure in one message is printed and dropped, so later
                                    // messages are still handled.
                                    ex.printStackTrace();
                                }
                            }
                        });
                    }
                }
            };

            Socket socket = sockets.get(busId);

            socket.on("connect", onConnect);
            socket.on("bus-location", onBusLocation);
            // Connects only after both handlers are registered, so the first connect event reaches
            // onConnect.
            socket.connect();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Removes the overlay from the root view it was added to in onCreateView, and only while it is
     * still shown.
     */
    private void removeLoadingView() {
        if (loadingView != null && loadingView.isShown()) {
            if (getView() != null) {
                ViewGroup layout = (ViewGroup) getView();
                layout.removeView(loadingView);
            }
        }
    }

    protected synchronized void buildGoogleApiClient() {
        apiClient = new GoogleApiClient.Builder(getContext())
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        // Connecting is asynchronous; the result arrives in onConnected or onConnectionFailed.
        apiClient.connect();
    }

    @Override
    public void onConnectionSuspended(int i) {
        Toast.makeText(getContext(), "Connection with google maps has been suspended", Toast.LENGTH_LONG).show();
    }

    /**
     * Centers the camera at zoom 17.5 on the device position, then removes updates, so only the
     * first fix moves the camera; later bus messages may move it again.
     */
    @Override
    public void onLocationChanged(Location location) {
        try {
            LatLng busLocation = new LatLng(location.getLatitude(), location.getLongitude());
            CameraPosition cameraPosition = new CameraPosition.Builder().target(busLocation).zoom(17.5f).build();
            map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

            if (apiClient != null)
                LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Asks for high-accuracy updates once a second, but only with fine-location permission;
     * without it the camera is never centered on the device.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        try {
            LocationRequest locationRequest = new LocationRequest();
            locationRequest.setInterval(1000L);
            locationRequest.setFastestInterval(1000L);
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

            if (ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onResult(@NonNull Status status) {
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Toast.makeText(getContext(), connectionResult.getErrorMessage(), Toast.LENGTH_LONG).show();
    }

    /**
     * Ignored once the activity is gone or finishing. Example: a trip on buses [b7] with sub-point
     * p1, owned by student s1 who has markers: s1's markers become visible, busStudentIds maps b7
     * to [s1], and a socket for b7 is opened.
     */
    @Override
    public void onActiveTripsLoaded(ActiveTripsResponse response) {
        if (getActivity() == null || getActivity().isFinishing()) return;

        if (!response.isSuccess()) {
            Toast.makeText(getContext(), "Error occurred while getting active trips", Toast.LENGTH_SHORT).show();
            return;
        }
        if (response.getTrips() != null && response.getTrips().size() != 0) {
            for (ActiveTrip trip : response.getTrips()) {
                try {
                    // Runs once per trip, so two trips of the same type add two markers for the
                    // same stop, and both are toggled together.
                    addMarkersOfType(trip.getType());
                    boolean hasStudent = false;
                    if (students != null)
                        for (String id : trip.getSubPoint_ids()) {
                            for (Student student : students) {
                                if (student.getPoint() != null && student.getPoint().getPoints() != null) {
                                    boolean tripStopsAtStudent = false;
                                    for (SubPoint p : student.getPoint().getPoints()) {
                                        if (p.get_id().equalsIgnoreCase(id)) {
                                            hasStudent = tripStopsAtStudent = true;
                                            break;
                                        }
                                    }
                                    // A student whose stop matched but who has no markers still
                                    // sets hasStudent, yet is neither revealed nor recorded on the
                                    // bus.
                                    if (tripStopsAtStudent && studentMarkers != null && studentMarkers.containsKey(student.get_id())) {
                                        for (Marker marker : studentMarkers.get(student.get_id()))
                                            marker.setVisible(true);
                                        // Only the first bus id of the trip is used, here and when
                                        // connecting.
                                        String busId = trip.getBus_id().get(0);
                                        if (busStudentIds.containsKey(busId)) {
                                            ArrayList<String> studentIds = busStudentIds.get(busId);
                                            if (!studentIds.contains(student.get_id()))
                                                studentIds.add(student.get_id());
                                            busStudentIds.put(busId, studentIds);
                                        } else {
                                            ArrayList<String> studentIds = new ArrayList<>();
                                            studentIds.add(student.get_id());
                                            busStudentIds.put(busId, studentIds);
                                        }

                                    }
                                }
                            }
                        }
                    // Connects only buses whose trip stops at some loaded student.
                    if (hasStudent)
                        connectToBus(trip.getBus_id().get(0));
                } catch (Exception ex) {
                    // A failure in one trip leaves the remaining trips to be handled.
                    ex.printStackTrace();
                }
            }
        } else {
            Toast.makeText(getContext(), "No active trips available", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onStudentLoaded(Student student) {
        // "-1" stands for all students
        if (student.get_id().equals("-1")) {
            // Only markers already added are affected; a student without markers changes nothing.
            for (ArrayList<Marker> markers : studentMarkers.values()) {
                for (Marker marker : markers)
                    marker.setVisible(true);
            }
        } else {
            // For a specific student, shows that student's markers with their info window and
            // hides all others; ids are compared ignoring case.
            Set<String> keySet = studentMarkers.keySet();

            for (String key : keySet) {
                for (Marker marker : studentMarkers.get(key)) {
                    if (key.equalsIgnoreCase(student.get_id())) {
                        marker.setVisible(true);
                        // The map keeps one info window open at a time, so with several markers
                        // the last one shown keeps it.
                        marker.showInfoWindow();
                    } else {
                        marker.setVisible(false);
                    }
                }
            }
        }
    }

    @Override
    public void onError(String errorMessage) {
        // Reports nothing to the user; it only clears the overlay so the map is usable.
        removeLoadingView();
    }

    @Override
    public void onStudentsLoaded(ArrayList<Student> students) {
        // Stored before starting the trips task, because onActiveTripsLoaded and addMarkersOfType
        // read this list.
        this.students = students;
        new ActiveTripsTask(this)
                .execute(token,
                        parentId,
                        userId
                );
        removeLoadingView();
    }

    /**
     * The four maps are created here, before any view or map callback, so the handlers that read
     * them find them non-null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            token = getArguments().getString("TOKEN");
            parentId = getArguments().getString("PARENT_ID");
            userId = getArguments().getString("USER_ID");
        }

        // Hooking into the host only works with an OptionsActivity, which other methods also cast
        // to unconditionally.
        if (getActivity() != null && getActivity() instanceof OptionsActivity) {
            OptionsActivity activity = (OptionsActivity) getActivity();
            activity.populateChildrenSpinner();
            activity.setSelectionListener(this);
        }

        busMarkers = new HashMap<>();
        sockets = new HashMap<>();
        studentMarkers = new HashMap<>();
        busStudentIds = new HashMap<>();
    }

    /**
     * Adds a 180 by 75 dp centered loading overlay on top of the inflated layout, wires the
     * all-buses button, asks for permission and requests the map.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

// Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_track_bus, container, false);

        showAllBusesButton = (Button) view.findViewById(R.id.show_all_buses_btn);

        loadingView = new GifImageView(getContext());
        loadingView.setImageResource(R.drawable.loading_bus);
        loadingView.setBackgroundColor(0xcce9e9e9);
        loadingView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        GifDrawable gifDrawable = (GifDrawable) loadingView.getDrawable();
        gifDrawable.setSpeed(.4f);
        gifDrawable.setLoopCount(5);
        gifDrawable.start();


        RelativeLayout.LayoutParams loadingViewParams = new RelativeLayout.LayoutParams(
                AppUtils.dpToPx(getContext(), 180),
                AppUtils.dpToPx(getContext(), 75));

        loadingViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        ((ViewGroup) view).addView(loadingView, loadingViewParams);


        try {
            showAllBusesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The guards ignore clicks while hidden and with fewer than two buses, since
                    // bounds around one point would zoom in fully.
                    if (showAllBusesButton.getVisibility() != View.VISIBLE) return;
                    if (busMarkers == null || busMarkers.size() < 2) return;
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    for (Marker marker : busMarkers.values())
                        builder.include(marker.getPosition());

                    CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(
                            builder.build(), AppUtils.dpToPx(getContext(), 100));
                    map.animateCamera(cu);
                }
            });

            // Asked before the map loads; onMapReady builds the location client when already
            // granted, and onRequestPermissionsResult handles a later grant.
            requestLocationPermission();

            SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                    .findFragmentById(R.id.map);
            // The map arrives in onMapReady, which starts the rest of the loading.
            mapFragment.getMapAsync(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return view;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        // Sockets and location updates are released before the fragment loses its activity, which
        // releaseResources still uses.
        releaseResources();
        super.onDetach();
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stored first, since every later marker and camera call reads this field.
        map = googleMap;

        map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        map.setTrafficEnabled(true);
        map.setIndoorEnabled(true);
        map.setBuildingsEnabled(true);
        map.getUiSettings().setZoomControlsEnabled(false);
        map.getUiSettings().setMapToolbarEnabled(false);

        // Below API 23 permission is granted at install, so the client is built without a check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            buildGoogleApiClient();

        // Starts the loading chain that ends in markers and bus sockets; it runs whether or not
        // location permission is held.
        new ChildrenTripsTask(this).execute(
                token,
                parentId,
                userId
        );
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // A grant that comes after the map is ready builds the location client then.
        if (requestCode == 201 && map != null && apiClient == null && ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            buildGoogleApiClient();
    }
}
