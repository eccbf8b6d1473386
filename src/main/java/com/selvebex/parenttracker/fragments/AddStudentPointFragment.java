/*
 * Lets the user save a pickup, drop or pickup-and-drop point for the selected student at the
 * centre of a map. onCreate starts loading the students, and onStudentsLoaded or onError removes
 * the loading overlay built in onCreateView. Once the map is ready and fine location is granted, a
 * location client sends a fix every second; only the first fix moves the camera. The done button
 * maps the switch index to a MapPointType, counts the student's saved sub-points against a limit,
 * asks for a name in a confirm dialog, and starts AddStudentPointTask, whose reply in
 * onStudentPointAdded updates the cached student.
 */
package com.selvebex.parenttracker.fragments;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.selvebex.parenttracker.R;
import com.selvebex.parenttracker.activities.OptionsActivity;
import com.selvebex.parenttracker.listeners.AddStudentPointListener;
import com.selvebex.parenttracker.listeners.GenericListener;
import com.selvebex.parenttracker.listeners.StudentsListener;
import com.selvebex.parenttracker.tasks.AddStudentPointTask;
import com.selvebex.parenttracker.tasks.ChildrenTripsTask;
import com.selvebex.parenttracker.components.TripTypeSwitch;
import com.selvebex.parenttracker.enums.MapPointType;
import com.selvebex.parenttracker.models.AddStudentPointResponse;
import com.selvebex.parenttracker.models.GeneralPoint;
import com.selvebex.parenttracker.models.Student;
import com.selvebex.parenttracker.models.SubPoint;
import com.selvebex.parenttracker.utils.AppUtils;

import java.util.ArrayList;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class AddStudentPointFragment extends Fragment implements View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, OnMapReadyCallback, AddStudentPointListener, StudentsListener {
    private GoogleApiClient apiClient;
    public GoogleMap map;
    private String token;
    /**
     * Set by the first location fix only; while it is null, the next fix moves the camera.
     */
    private Location lastLocation;
    private ArrayList<Student> students;
    /**
     * Receives the accuracy text written in onLocationChanged.
     */
    private TextView studentsCountView;
    /**
     * Index chosen on the switch: 0 pickup, 1 drop, 2 pickup-and-drop, following the label order
     * given to the switch in onCreateView.
     */
    private int selectedSwitchIndex = 0;
    private GifImageView loadingView;

    /**
     * The three strings are saved under the keys that onCreate reads back to start loading the
     * students.
     */
    public static AddStudentPointFragment newInstance(String token,String parentId,String userId) {
        AddStudentPointFragment fragment = new AddStudentPointFragment();
        Bundle args = new Bundle();
        args.putString("TOKEN",token);
        args.putString("PARENT_ID",parentId);
        args.putString("USER_ID",userId);
        fragment.setArguments(args);
        return fragment;
    }

    private void requestLocationPermission(){
        // When fine location is denied but coarse is granted, only fine is requested; when both
        // are denied, both are requested. Before Android M nothing is requested here.
        int permissionCheck = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
        if(permissionCheck != PackageManager.PERMISSION_GRANTED) {
            permissionCheck = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // 202 is the request code that onRequestPermissionsResult checks.
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 202);
                }
            } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 202);
            }
        }
    }

    private void removeLoadingView(){
        // Skipped when the overlay was never built or the fragment has no view.
        if(loadingView != null && getView() != null) {
            ((ViewGroup)getView()).removeView(loadingView);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            token = getArguments().getString("TOKEN");
            String parentId = getArguments().getString("PARENT_ID");
            String userId = getArguments().getString("USER_ID");
            // The task reports back through onStudentsLoaded or onError, and both remove the
            // loading overlay.
            ChildrenTripsTask task = new ChildrenTripsTask(this);
            task.execute(token,parentId,userId);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_add_student_point, container, false);

        loadingView = new GifImageView(getContext());
        loadingView.setImageResource(R.drawable.loading_bus);
        // ARGB colour with alpha 0x80, a half-transparent black behind the animation.
        loadingView.setBackgroundColor(0x80000000);
        loadingView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        GifDrawable drawable = (GifDrawable)loadingView.getDrawable();
        //Change speed directly
        drawable.setSpeed(0.4f);
        // The animation plays at 0.4 times normal speed and stops after five loops.
        drawable.setLoopCount(5);
        //Start animation
        drawable.start();
        // These params centre the 180 by 75 dp overlay when the layout root is a RelativeLayout;
        // it is added after inflation, so it is drawn over the other children.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(AppUtils.dpToPx(getContext(),180), AppUtils.dpToPx(getContext(),75));
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        ((ViewGroup)view).addView(loadingView,params);

        studentsCountView = (TextView)view.findViewById(R.id.students_count_tv);

        // Labels are in pickup, drop, pickup-and-drop order, which onClick maps back to a
        // MapPointType; index 0 starts selected, matching the initial value of
        // selectedSwitchIndex.
        TripTypeSwitch<String> switcher = new TripTypeSwitch<>(getContext(),new int[]{R.string.pickup,R.string.drop,R.string.pickup_drop},0);
        switcher.setListener(new GenericListener() {
            @Override
            public <T> void onValueChanged(int index, T selectedItem) {
                // Only the index is kept; this switch was built without an item list, so
                // selectedItem is always null.
                selectedSwitchIndex = index;
            }
        });

        LinearLayout switcherContainer = (LinearLayout)view.findViewById(R.id.switcher_container);
        switcher.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        switcherContainer.setPadding(AppUtils.dpToPx(getContext(),10),AppUtils.dpToPx(getContext(),10),AppUtils.dpToPx(getContext(),10),AppUtils.dpToPx(getContext(),10));
        switcherContainer.addView(switcher);

        Button done = (Button)view.findViewById(R.id.add_point_done_btn);
        done.setOnClickListener(this);
        done.setTypeface(AppUtils.getTypeface(getContext()),Typeface.NORMAL);

        try {
            // A grant that arrives after this request is handled in onRequestPermissionsResult.
            requestLocationPermission();
            // Obtain the SupportMapFragment and get notified when the map is ready to be used.
            SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                    .findFragmentById(R.id.map);
            // Readiness arrives in onMapReady, which then starts the location client.
            mapFragment.getMapAsync(this);
        }catch (Exception e){
            e.printStackTrace();
        }

        return view;
    }


    protected synchronized void buildApiClient() {
        // Location callbacks go to this fragment; the connection ends in onConnected or
        // onConnectionFailed.
        apiClient = new GoogleApiClient.Builder(getContext())
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        apiClient.connect();
    }

    @Override
    public void onDestroy() {
        // Location updates hold a reference to this fragment and must be removed before it is
        // destroyed; they can be removed only while the client is connected.
        if (apiClient != null) {
            if (apiClient.isConnected() && LocationServices.FusedLocationApi != null)
                LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
            apiClient.disconnect();
        }
        super.onDestroy();
    }

    @Override
    public void onConnectionSuspended(int i) {
        Toast.makeText(getContext(),"Connection with google maps has been suspended",Toast.LENGTH_LONG).show();
    }

    @Override
    public void onLocationChanged(Location location) {
        try {
            // Accuracy is rounded to whole metres, so 12.6 m is shown as 13.
            int accuracy = Math.round(location.getAccuracy());
            studentsCountView.setText(getString(R.string.accuracy) + " " + String.valueOf(accuracy) + " " + getString(R.string.meter_accuracy));
            // Only the first fix recentres the map at zoom 17.5; later fixes refresh the accuracy
            // text and leave the camera where the user moved it.
            if (lastLocation == null) {
                lastLocation = location;
                LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(latLng)
                        .zoom(17.5f)
                        .build();
                // map is set here, because the client that delivers fixes is built only from
                // onMapReady or after it.
                map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        try {
            LocationRequest locationRequest = new LocationRequest();
            // Asks for a fix every second at high accuracy, and only when fine location is
            // granted; without it no fixes arrive and the camera stays where the map opened.
            locationRequest.setInterval(1000L);
            locationRequest.setFastestInterval(1000L);
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            if (ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Toast.makeText(getContext(),connectionResult.getErrorMessage(),Toast.LENGTH_LONG).show();
    }

    @Override
    public void onStudentPointAdded(AddStudentPointResponse response,String studentId) {
        // Any status other than "success", in any letter case, shows the failure message.
        Toast.makeText(getContext(),response.getStatus().equalsIgnoreCase("success") ? R.string.add_point_succeeded : R.string.add_point_failed,Toast.LENGTH_LONG).show();

        // The cached point of each student with the returned id is replaced by the response's
        // point, so the next tap on done counts it against the limit.
        if(students != null){
            for(Student student : students){
                if(student.get_id().equalsIgnoreCase(studentId)){
                    student.setPoint(response.getPoint());
                }
            }
        }
    }

    @Override
    public void onError(String errorMessage) {
        // Only removes the overlay; students stays null, so onClick then applies no point limit.
        removeLoadingView();
    }

    @Override
    public void onStudentsLoaded(ArrayList<Student> students) {
        this.students = students;
        removeLoadingView();
    }

    @Override
    public void onClick(View view) {
        // Until the map is ready there is no centre to take the point from.
        if(view.getId() == R.id.add_point_done_btn && map != null){
            final MapPointType mapPointType;
            // Any index other than 1 or 2 falls through to PICKUP.
            switch (selectedSwitchIndex){
                case 1:mapPointType = MapPointType.DROP;
                    break;
                case 2:mapPointType = MapPointType.PICKUP_DROP;
                    break;
                default:
                case 0:mapPointType = MapPointType.PICKUP;
                    break;

            }
            // The hosting activity must be an OptionsActivity; the student is the one selected
            // there.
            final Student student = ((OptionsActivity)getActivity()).getSelectedStudent();
            if(student != null) {
                // The map centre is taken at the tap, so panning while the dialog is open does not
                // change the point that is sent.
                final CameraPosition cameraPosition = map.getCameraPosition();

                GeneralPoint generalPoint = null;

                // Finds the selected student's saved point in the loaded list; when ids repeat,
                // the last match wins, and without a loaded list no limit applies.
                if(students != null){
                    for(Student s : students){
                        if(s.get_id().equalsIgnoreCase(student.get_id())){
                            generalPoint = s.getPoint();
                        }
                    }
                }

                int dropCount = 0;
                int pickupCount = 0;

                if(generalPoint != null && generalPoint.getPoints() != null){
                    for(SubPoint subPoint : generalPoint.getPoints()){
                        // A single type counts only its own sub-points, while PICKUP_DROP counts
                        // both drop and pickup ones; sub-points typed PICKUP_DROP are never
                        // counted.
                        if(subPoint.getType() == mapPointType || mapPointType == MapPointType.PICKUP_DROP) {
                            if(subPoint.getType() == MapPointType.DROP) {
                                dropCount++;
                            } else if(subPoint.getType() == MapPointType.PICKUP) {
                                pickupCount++;
                            }
                        }
                    }

                    // Three saved points of a counted type block the add: with 3 drop points and
                    // DROP chosen, dropCount is 3 and the method returns without a dialog.
                    if(dropCount > 2 || pickupCount > 2){
                        Toast.makeText(getContext(),R.string.error_add_more_than_three_points,Toast.LENGTH_LONG).show();
                        return;
                    }
                }

                // The type name is wrapped in a coloured font tag that Html.fromHtml renders
                // inside the question.
                String type = "";

                switch (mapPointType){
                    case DROP:
                        type = "<font color='#EE0000'>" +getString(R.string.drop) + "</font>";
                        break;
                    case PICKUP:
                        type = "<font color='#00EE00'>" +getString(R.string.pickup) + "</font>";
                        break;
                    case PICKUP_DROP:
                        type = "<font color='#0000EE'>" +getString(R.string.pickup_drop) + "</font>";
                        break;
                }

                // The format string takes the coloured type first and the student text second.
                String message = String.format(getString(R.string.confirm_add_student_point),type,student.getText());

                final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                View confirmQuesView = getActivity().getLayoutInflater().inflate(R.layout.dialog_confirm_question, null, false);
                builder.setView(confirmQuesView);

                final EditText pointNameEdit = (EditText)confirmQuesView.findViewById(R.id.point_name_edit_text);


                TextView question = (TextView)confirmQuesView.findViewById(R.id.question_confirm_tv);
                Button ok = (Button)confirmQuesView.findViewById(R.id.ok_btn);
                Button cancel = (Button)confirmQuesView.findViewById(R.id.cancel_btn);
                Typeface typeface = AppUtils.getTypeface(getContext());
                question.setTypeface(typeface,Typeface.NORMAL);
                // FROM_HTML_MODE_LEGACY exists only from Android N; older versions use the
                // one-argument call.
                question.setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(message,Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(message));
                ok.setTypeface(typeface,Typeface.NORMAL);
                cancel.setTypeface(typeface,Typeface.NORMAL);
                pointNameEdit.setTypeface(typeface,Typeface.NORMAL);
                pointNameEdit.setVisibility(View.VISIBLE);
                final AlertDialog dialog = builder.show();

                // The counts are copied to final locals so the click listener can read them.
                final int finalDropCount = dropCount;
                final int finalPickupCount = pickupCount;
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        String pointName = pointNameEdit.getText().toString().trim();

                        // A blank or spaces-only name shows an error and keeps the dialog open.
                        if(pointName.length() == 0){
                            Toast.makeText(getContext(),R.string.point_name_empty_error,Toast.LENGTH_LONG).show();
                            return;
                        }

                        LatLng position = cameraPosition.target;
                        boolean firstTime = true;

                        // firstTime is true when the student has no saved point of the chosen
                        // kind: DROP with no drop points, PICKUP with no pickup points,
                        // PICKUP_DROP when either is missing, so 1 drop and 0 pickups gives true.
                        switch (mapPointType){
                            case DROP:
                                firstTime = finalDropCount == 0;
                                break;
                            case PICKUP:
                                firstTime = finalPickupCount == 0;
                                break;
                            case PICKUP_DROP:
                                firstTime = finalDropCount == 0 || finalPickupCount == 0;
                                break;
                        }
                        AddStudentPointTask pointTask = new AddStudentPointTask(firstTime,AddStudentPointFragment.this);
                        // Every argument is a string: token, student id, name, the type number (2
                        // for PICKUP), then the centre's latitude and longitude; the reply comes
                        // back in onStudentPointAdded or onError.
                        pointTask.execute(token,student.get_id(),pointName,mapPointType.getNumVal() + "",position.latitude + "",position.longitude + "");
                        dialog.dismiss();
                    }
                });

                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });


            } else {
                // Shown when the activity has no selected student.
                Toast.makeText(getContext(),R.string.no_student_selected_to_add,Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        map.setTrafficEnabled(false);
        map.setIndoorEnabled(false);
        map.setBuildingsEnabled(true);
        map.getUiSettings().setZoomControlsEnabled(false);
        map.getUiSettings().setMapToolbarEnabled(true);
        // Before Android M, permissions are granted at install, so the client is built at once;
        // from M on, only with fine location granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            buildApiClient();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A grant that comes after the map is ready builds the location client then.
        if (requestCode == 202 && map != null && apiClient == null && ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            buildApiClient();
        }
    }

}
