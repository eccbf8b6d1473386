/*
 * Main menu screen shown inside OptionsActivity. newInstance packs the token, parent and user into
 * the fragment arguments, and onCreate reads them back. When hosted by OptionsActivity, onCreate
 * also registers this fragment as the student selection listener and shows the spinner.
 * onCreateView wires six tiles: five first check that the host activity's LOGIN_DATA extra lists
 * at least one student, then swap their screen into container_frame_layout with slide animations.
 * The change password tile starts an activity instead, and student selection changes are ignored
 * here.
 */
package com.selvebex.parenttracker.fragments;

import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selvebex.parenttracker.R;
import com.selvebex.parenttracker.activities.ChangePasswordActivity;
import com.selvebex.parenttracker.activities.OptionsActivity;
import com.selvebex.parenttracker.listeners.StudentListener;
import com.selvebex.parenttracker.models.LoginResponse;
import com.selvebex.parenttracker.models.Parent;
import com.selvebex.parenttracker.models.Student;
import com.selvebex.parenttracker.models.User;
import com.selvebex.parenttracker.utils.AppUtils;

public class MainFragment extends Fragment implements StudentListener {

    /**
     * =========================================================
     *                    Constants
     * =========================================================
     */

    private static final String TOKEN_PARAM = "TOKEN";
    /**
     * Bundle keys shared by newInstance and onCreate, so a key written in one must be read with
     * the same constant in the other.
     */
    private static final String USER_PARAM = "USER";
    private static final String PARENT_PARAM = "PARENT";

    /**
     * =========================================================
     *                  Class Properties
     * =========================================================
     */

    private String token;
    /**
     * Filled only in onCreate from the arguments; they stay null when the fragment is created
     * without newInstance or the arguments are missing.
     */
    private Parent parent;
    private User user;

    /**
     * =========================================================
     *                  Class Methods
     * =========================================================
     */

    public static MainFragment newInstance(String token, Parent parent, User user){
        MainFragment fragment = new MainFragment();

        // Values go through the arguments Bundle rather than constructor fields, so the framework
        // can restore them when it recreates the fragment.
        Bundle args = new Bundle();
        args.putString(TOKEN_PARAM, token);
        // Parent and User must be Parcelable to be stored here and read back with getParcelable.
        args.putParcelable(PARENT_PARAM,parent);
        args.putParcelable(USER_PARAM,user);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * =========================================================
     *                  Fragment Life Cycle
     * =========================================================
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no arguments, token, parent and user keep their null defaults.
        if(getArguments() != null) {
            token = getArguments().getString(TOKEN_PARAM);
            parent = getArguments().getParcelable(PARENT_PARAM);
            user = getArguments().getParcelable(USER_PARAM);
        }

        // Outside OptionsActivity no selection listener is registered and the spinner is left as
        // it is.
        if(getActivity() != null && getActivity() instanceof OptionsActivity){
            OptionsActivity activity = (OptionsActivity) getActivity();

            // Set the spinner selection listener to this fragment
            activity.setSelectionListener(this);

            // Show the spinner
            activity.setSpinnerVisible(true);
        }
    }

    /**
     * Builds the menu: inflates the layout, styles the six labels, then attaches one click handler
     * per tile.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_main, container, false);

        // Find the views
        final RelativeLayout trackBusButton = (RelativeLayout) rootView.findViewById(R.id.track_bus_rl);
        final RelativeLayout changePointsButton = (RelativeLayout) rootView.findViewById(R.id.change_active_point_rl);
        final RelativeLayout addPointsButton = (RelativeLayout) rootView.findViewById(R.id.add_student_point_rl);
        final RelativeLayout changePasswordButton = (RelativeLayout) rootView.findViewById(R.id.change_password_rl);
        final RelativeLayout scheduleButton = (RelativeLayout) rootView.findViewById(R.id.schedule_rl);
        final RelativeLayout notesButton = (RelativeLayout) rootView.findViewById(R.id.notes_rl);

        TextView trackBusTextView = (TextView) rootView.findViewById(R.id.track_bus_txt);
        TextView changePointsTextView = (TextView) rootView.findViewById(R.id.change_active_point_txt);
        TextView addPointsTextView = (TextView) rootView.findViewById(R.id.add_student_point_txt);
        TextView changePasswordTextView = (TextView) rootView.findViewById(R.id.change_password_txt);
        TextView scheduleTextView = (TextView) rootView.findViewById(R.id.schedule_txt);
        TextView notesTextView = (TextView) rootView.findViewById(R.id.notes_txt);

        // One typeface is fetched once and applied in bold to all six labels.
        Typeface tf = AppUtils.getTypeface(getContext());

        trackBusTextView.setTypeface(tf, Typeface.BOLD);
        changePointsTextView.setTypeface(tf, Typeface.BOLD);
        addPointsTextView.setTypeface(tf, Typeface.BOLD);
        changePasswordTextView.setTypeface(tf, Typeface.BOLD);
        scheduleTextView.setTypeface(tf, Typeface.BOLD);
        notesTextView.setTypeface(tf, Typeface.BOLD);

        // Set the listeners
        trackBusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A click can arrive after the fragment is detached, when getActivity() returns
                // null, so the handler does nothing then.
                if(getActivity() == null) return;

                Intent sourceIntent = getActivity().getIntent();

                // The student list comes from the host activity's launch intent, not from this
                // fragment's arguments, so it reflects the data received at login.
                LoginResponse loginData = sourceIntent.getParcelableExtra("LOGIN_DATA");

                // A null or empty student list shows a long toast and keeps the menu on screen.
                if(loginData.getStudents() == null || loginData.getStudents().size() == 0){
                    Toast.makeText(getActivity(), R.string.no_children_registered, Toast.LENGTH_LONG).show();
                    return;
                }

                // Only the token and the two ids are passed on, not the Parent and User objects.
                TrackBusFragment trackBusFragment = TrackBusFragment.newInstance(token, parent.get_id(), user.get_id());
                FragmentManager fragmentManager = getFragmentManager();
                // Animations are set on the transaction before replace, so they apply to this
                // swap. Without addToBackStack, Back does not bring the menu back.
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction().setCustomAnimations(R.anim.slide_in_anim, R.anim.slide_out_anim);
                fragmentTransaction.replace(R.id.container_frame_layout, trackBusFragment)
                        .commit();

            }
        });

        // Same student check as the track bus tile, then opens the screen for changing the active
        // point.
        changePointsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getActivity() == null) return;

                Intent sourceIntent = getActivity().getIntent();

                LoginResponse loginData = sourceIntent.getParcelableExtra("LOGIN_DATA");

                if(loginData.getStudents() == null || loginData.getStudents().size() == 0){
                    Toast.makeText(getActivity(), R.string.no_children_registered, Toast.LENGTH_LONG).show();
                    return;
                }

                StudentPointsFragment studentPointsFragment = StudentPointsFragment.newInstance(token, parent.get_id(), user.get_id());
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction().setCustomAnimations(R.anim.slide_in_anim, R.anim.slide_out_anim);
                fragmentTransaction.replace(R.id.container_frame_layout, studentPointsFragment)
                        .commit();
            }
        });

        // Same student check again, then opens the screen for adding a student point.
        addPointsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getActivity() == null) return;

                Intent sourceIntent = getActivity().getIntent();

                LoginResponse loginData = sourceIntent.getParcelableExtra("LOGIN_DATA");

                if(loginData.getStudents() == null || loginData.getStudents().size() == 0){
                    Toast.makeText(getActivity(), R.string.no_children_registered, Toast.LENGTH_LONG).show();
                    return;
                }

                AddStudentPointFragment addStudentPointFragment = AddStudentPointFragment.newInstance(token, parent.get_id(), user.get_id());
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction().setCustomAnimations(R.anim.slide_in_anim, R.anim.slide_out_anim);
                fragmentTransaction.replace(R.id.container_frame_layout, addStudentPointFragment)
                        .commit();
            }
        });

        changePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getActivity() == null) return;

                // Changing the password needs no registered student, so this tile skips the
                // LOGIN_DATA check.
                Intent intent = new Intent(getActivity(), ChangePasswordActivity.class);


                intent.putExtra(TOKEN_PARAM, token);
                // The token goes under TOKEN_PARAM and the user id under the literal key USER_ID.
                intent.putExtra("USER_ID", user.get_id());

                // Check the current Android version
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                    // ActivityOptions.makeCustomAnimation exists from API 16, hence the version
                    // check around it.
                    Bundle bundle = ActivityOptions.makeCustomAnimation(getActivity(),
                            R.anim.slide_in_anim,
                            R.anim.slide_out_anim).toBundle();

                    // Started for a result with request code 1204 and the slide animation bundle.
                    startActivityForResult(intent,1204,bundle);
                } else {
                    // Below API 16 the activity opens with the default transition.
                    startActivity(intent);
                }

            }
        });

        scheduleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ScheduleFragment is built with its no-argument constructor; openStudentFragment
                // supplies its token argument before the swap.
                openStudentFragment(new ScheduleFragment());
            }
        });

        notesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // NotesFragment is built the same way and also receives only the token.
                openStudentFragment(new NotesFragment());
            }
        });

        return rootView;
    }

    /**
     * Opens a screen that only reads the token from its arguments, with the same no-children
     * check as the tiles above.
     */
    private void openStudentFragment(Fragment fragment) {
        // Shared by the schedule and notes tiles; it returns early when the fragment is detached.
        if(getActivity() == null) return;

        // Reads the same LOGIN_DATA extra as the inline tile handlers, so all five tiles apply the
        // same rule.
        LoginResponse loginData = getActivity().getIntent().getParcelableExtra("LOGIN_DATA");

        // For example, a login with zero students makes both the schedule and the notes tiles show
        // the no_children_registered toast.
        if(loginData.getStudents() == null || loginData.getStudents().size() == 0){
            Toast.makeText(getActivity(), R.string.no_children_registered, Toast.LENGTH_LONG).show();
            return;
        }

        // Only the token is put in the arguments. These screens get the selected student from
        // OptionsActivity instead of from ids passed here.
        Bundle args = new Bundle();
        // ScheduleFragment and NotesFragment read the literal key TOKEN in onCreate, which equals
        // TOKEN_PARAM, so changing the constant's value breaks both.
        args.putString(TOKEN_PARAM, token);
        fragment.setArguments(args);
        // Same slide animations and container as the other tiles, replacing this menu rather than
        // stacking on top of it.
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_anim, R.anim.slide_out_anim);
        fragmentTransaction.replace(R.id.container_frame_layout, fragment)
                .commit();
    }

    /**
     * =========================================================
     *                     StudentListener
     * =========================================================
     */

    @Override
    public void onStudentLoaded(Student student) {
        // Do nothing
    }
}
