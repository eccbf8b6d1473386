/*
 * Main signed-in screen. It takes the LoginResponse from the LOGIN_DATA extra, starts
 * ConnectService with the auth token, push token and user id, and shows MainFragment in the
 * container frame. A toolbar spinner lists the parent's students, and selecting one forwards that
 * Student to whichever StudentListener was registered through setSelectionListener. Other code can
 * show or hide the spinner and add or remove a leading "all" placeholder entry. The service is
 * stopped when the activity is destroyed, and pressing back from any other fragment returns to
 * MainFragment before leaving.
 */
package com.selvebex.parenttracker.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selvebex.parenttracker.R;
import com.selvebex.parenttracker.fragments.MainFragment;
import com.selvebex.parenttracker.listeners.StudentListener;
import com.selvebex.parenttracker.models.LoginResponse;
import com.selvebex.parenttracker.models.Student;
import com.selvebex.parenttracker.services.ConnectService;
import com.selvebex.parenttracker.utils.AppUtils;
import com.selvebex.parenttracker.utils.PreferenceKeys;
import com.selvebex.parenttracker.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

public class OptionsActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener{
    /**
     * Null before onCreate, which the public helpers guard against.
     */
    private AppCompatSpinner childrenSpinner;
    /**
     * Set once in onCreate. Later methods read the token, user and student list from it.
     */
    private LoginResponse loginResponse;
    /**
     * Kept so back navigation can reuse the same fragment instead of building a new one.
     */
    private MainFragment mainFragment;
    /**
     * Kept so onDestroy stops the same service that onCreate started.
     */
    private Intent serviceIntent;

    /**
     * A single listener: setting a new one replaces the old, and while it is null, selections are
     * ignored.
     */
    private StudentListener selectionListener;

    public void setSelectionListener(StudentListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public void setSpinnerVisible(boolean visible) {
        if (childrenSpinner == null) {
            return;
        }
        childrenSpinner.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns null when the spinner isn't set up or nothing is selected. Otherwise the cast holds
     * because the adapter holds only Student items.
     */
    public Student getSelectedStudent() {
        if (childrenSpinner == null || childrenSpinner.getSelectedItem() == null) {
            return null;
        }
        return (Student) childrenSpinner.getSelectedItem();
    }

    /**
     * Inserts a placeholder Student with id "-1" and the localized "all" text at position 0 of the
     * list returned by getStudents. It then rebuilds the adapter on that list, so position 0 in
     * the spinner stands for all children. It does nothing when the list is null.
     */
    public void populateChildrenSpinner() {
        ArrayList<Student> students = loginResponse.getStudents();
        if (students == null) {
            return;
        }
        // placeholder entry representing all children
        Student dummyChild = new Student();
        dummyChild.setText(getString(R.string.all));
        dummyChild.set_id("-1");
        students.add(0, dummyChild);
        ChildrenAdapter adapter = new ChildrenAdapter(this, R.layout.spinner_selected_item_layout, students);
        childrenSpinner.setAdapter(adapter);
    }

    /**
     * contains and remove match through Student.equals, so this freshly built placeholder is found
     * only if equals treats it as equal to the one populateChildrenSpinner added. The spinner is
     * rebuilt either way.
     */
    public void removeAllChildOption() {
        Student dummyChild = new Student();
        dummyChild.setText(getString(R.string.all));
        dummyChild.set_id("-1");
        ArrayList<Student> students = loginResponse.getStudents();
        if (students == null) {
            return;
        }
        if (students.contains(dummyChild)) {
            students.remove(dummyChild);
        }
        ChildrenAdapter adapter = new ChildrenAdapter(this, R.layout.spinner_selected_item_layout, students);
        childrenSpinner.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        // Back from any fragment other than MainFragment swaps MainFragment back in instead of
        // leaving, rebuilding it from loginResponse if needed. The replace is not added to the
        // back stack, so back closes the activity only from MainFragment, and LoginActivity then
        // finishes as well.
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.container_frame_layout);
        boolean result = currentFragment instanceof MainFragment;
        if (!result) {
            if (mainFragment == null) {
                mainFragment = MainFragment.newInstance(loginResponse.getToken(), loginResponse.getParent(), loginResponse.getUser());
            }
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.slide_in_anim, R.anim.slide_out_anim);
            transaction.replace(R.id.container_frame_layout, mainFragment);
            transaction.commit();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_options);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The extra is required: a null response makes the next line throw.
        loginResponse = getIntent().getParcelableExtra("LOGIN_DATA");
        String authToken = loginResponse.getToken();
        serviceIntent = new Intent(this, ConnectService.class);
        serviceIntent.putExtra("TOKEN", authToken);
        // The push token may be null here if none was stored.
        serviceIntent.putExtra(PreferenceKeys.PUSH_TOKEN_KEY, SharedPreferencesUtil.getString(this, PreferenceKeys.PUSH_TOKEN_KEY));
        serviceIntent.putExtra("USER_ID", loginResponse.getUser().get_id());
        startService(serviceIntent);
        final FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.showInternetDialog(OptionsActivity.this);
            }
        });


        childrenSpinner = (AppCompatSpinner) findViewById(R.id.children_spinner);
        // The first adapter uses the student list as received, with no "all" entry until
        // populateChildrenSpinner is called.
        ChildrenAdapter adapter = new ChildrenAdapter(OptionsActivity.this, R.layout.spinner_selected_item_layout, loginResponse.getStudents());
        childrenSpinner.setAdapter(adapter);
        childrenSpinner.setOnItemSelectedListener(this);


        mainFragment = MainFragment.newInstance(authToken, loginResponse.getParent(), loginResponse.getUser());

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_anim, R.anim.slide_out_anim);
        transaction.replace(R.id.container_frame_layout, mainFragment);
        transaction.commit();
    }

    @Override
    protected void onDestroy() {
        if (serviceIntent != null) {
            // Stopping here ties the service's lifetime to this screen.
            stopService(serviceIntent);
        }
        super.onDestroy();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Looks the position up in loginResponse.getStudents() rather than in the adapter, so both
        // must list students in the same order. With the placeholder added, position 0 is the "-1"
        // entry.
        Student selectedStudent = loginResponse.getStudents().get(position);
        if (getSelectionListener() != null) {
            getSelectionListener().onStudentLoaded(selectedStudent);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Renders each Student by its text in the app typeface, inflating spinner_dropdown_layout only
     * when no convertView is given.
     */
    private class ChildrenAdapter extends ArrayAdapter<Student> {

        public ChildrenAdapter(Context context, int resource, List<Student> objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            try {
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.spinner_dropdown_layout, parent, false);
                }
                TextView textView = (TextView) convertView.findViewById(R.id.child_name_tv);
                Typeface typeface = AppUtils.getTypeface(getContext());
                textView.setTypeface(typeface, Typeface.NORMAL);
                Student student = getItem(position);
                textView.setText(student.getText());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }

    public StudentListener getSelectionListener() {
        return selectionListener;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applies the "ar" locale through AppUtils on every resume.
        AppUtils.setLocale(getApplicationContext(), "ar");
    }
}
