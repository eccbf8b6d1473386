package com.selvebex.parenttracker.fragments;

import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selvebex.parenttracker.R;
import com.selvebex.parenttracker.adapters.NoteListAdapter;
import com.selvebex.parenttracker.activities.NoteActivity;
import com.selvebex.parenttracker.activities.OptionsActivity;
import com.selvebex.parenttracker.listeners.StudentListener;
import com.selvebex.parenttracker.listeners.StudentNotesListener;
import com.selvebex.parenttracker.tasks.StudentNotesTask;
import com.selvebex.parenttracker.models.Lecture;
import com.selvebex.parenttracker.models.Note;
import com.selvebex.parenttracker.models.ScheduleEntry;
import com.selvebex.parenttracker.models.Student;
import com.selvebex.parenttracker.models.StudentNotesResponse;
import com.selvebex.parenttracker.utils.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Lists the notes of the student picked in the host spinner, fetched by StudentNotesTask and kept
 * per student so switching back needs no new request.
 */
public class NotesFragment extends Fragment implements StudentListener, StudentNotesListener {

    /**
     * =========================================================
     *                     Class Properties
     * =========================================================
     */

    // Holds the selected student notes
    private HashMap<Student, ArrayList<Note>> notesByStudent;

    // Student notes token
    private String token;

    // Notes loading view
    private View loadingView;

    // The notes request still running, cancelled when another student is selected
    private StudentNotesTask notesTask;

    /**
     * =========================================================
     *                    Class methods
     * =========================================================
     */

    /**
     * Shows the notes for the selected student in the list view after the loading finished
     */
    private void showNotes(final ArrayList<Note> notes){
        // Results arrive asynchronously and the view may already be destroyed; without this the
        // lookups below would fail.
        if(getView() == null) return;

        ListView notesListView = (ListView) getView().findViewById(R.id.notes_list_view);
        TextView noNotesTxtView = (TextView) getView().findViewById(R.id.no_notes_txt_view);

        if(loadingView != null) loadingView.setVisibility(View.GONE);

        // An empty list shows the "no notes" text in the app font and hides the list instead.
        if(notes.size() == 0){
            Typeface tf = AppUtils.getTypeface(getContext());
            noNotesTxtView.setVisibility(View.VISIBLE);
            noNotesTxtView.setTypeface(tf);

            // Hide the list view
            notesListView.setVisibility(View.GONE);

            return;
        }

        noNotesTxtView.setVisibility(View.GONE);
        notesListView.setVisibility(View.VISIBLE);

        // Sort the notes
        Collections.sort(notes);

        Collections.reverse(notes);

        // Set the list adapter
        notesListView.setAdapter(new NoteListAdapter(getActivity(), R.layout.note_list_item, notes));

        notesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Errors on opening a note are only logged, so a bad item does nothing instead of
                // crashing the list.
                try {
                    // Open the note activity
                    Intent intent = new Intent(getActivity(), NoteActivity.class);
                    intent.putExtra("NOTE_DATA", notes.get(position));

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        Bundle bundle = ActivityOptions.makeCustomAnimation(getActivity(),
                                R.anim.slide_in_anim,
                                R.anim.slide_out_anim).toBundle();

                        startActivity(intent,bundle);
                    } else {
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Starts loading the notes of the given student; the result is cached in the notes
     * hash table once it arrives so it can be retrieved fast next time
     */
    private void loadNotes(Student student){

        // No selected student means nothing to load and the loading view stays as it is.
        if(student == null) return;

        // Show the loading view
        loadingView.setVisibility(View.VISIBLE);

        // Execute the notes task
        notesTask = new StudentNotesTask(this);

        notesTask.execute(token,student.get_id());
    }

    /**
     * =========================================================
     *                     Fragment Life Cycle
     * =========================================================
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get the authentication token from the arguments passed to the fragment
        if (getArguments() != null) token = getArguments().getString("TOKEN");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_notes, container, false);

        // Find views
        try {
            // Everything here is in one try, so a host that is not OptionsActivity fails at the
            // cast below and the view is returned without loading notes.
            loadingView = rootView.findViewById(R.id.loading_notes_layout);

            // Initialize the notes by student hash map
            notesByStudent = new HashMap<>();

            if (getActivity() != null && getActivity() instanceof OptionsActivity) {
                // Set the spinner selection listener to this fragment
                ((OptionsActivity) getActivity()).setSelectionListener(this);
            }

            // Load the notes of the current selected student
            loadNotes(((OptionsActivity)getActivity()).getSelectedStudent());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rootView;
    }

    /**
     * =========================================================
     *                StudentListener Methods
     * =========================================================
     */

    @Override
    public void onStudentLoaded(Student student) {
        try {
            // An answer for the previous student must not be shown or cached for this one
            if (notesTask != null) notesTask.cancel(false);

            // Check if the student already has notes loaded
            if (notesByStudent != null && notesByStudent.size() > 0 && notesByStudent.containsKey(student)) {
                ArrayList<Note> notes = notesByStudent.get(student);

                if (notes != null) {
                    showNotes(notes);

                    return;
                }
            }

            loadNotes(student);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * =========================================================
     *                 StudentNotesListener Methods
     * =========================================================
     */

    @Override
    public void onNotesLoaded(StudentNotesResponse notesResponse) {
        try {
            if (loadingView != null) loadingView.setVisibility(View.GONE);
            // Without a view the result cannot be shown, so the user gets a generic error and
            // nothing is cached.
            if (getView() == null) {
                Toast.makeText(getContext(), R.string.something_went_wrong_try_again_later, Toast.LENGTH_SHORT).show();
                return;
            }

            final ArrayList<Note> notes = new ArrayList<>();

            // Convert notes to adapter data source
            for (ScheduleEntry scheduleEntry : notesResponse.getRecord()) {
                // Entries without lectures are skipped; each lecture becomes one note carrying its
                // entry's subject title.
                if (scheduleEntry.getLectures() == null || scheduleEntry.getLectures().size() == 0) continue;

                for (Lecture lecture : scheduleEntry.getLectures()) {
                    Note note = new Note();

                    note.setLecture(lecture);
                    note.setSubjectName(scheduleEntry.getSubjectTitle());

                    notes.add(note);
                }
            }

            showNotes(notes);

            // Cache the notes for the selected student
            notesByStudent.put(((OptionsActivity)getActivity()).getSelectedStudent(), notes);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String errorMsg) {
        // Failures end in the empty-notes state; the toast appears only for a non-blank message,
        // so a blank one clears the list silently.
        try {
            if (loadingView != null) loadingView.setVisibility(View.GONE);

            // Show the error message
            if (errorMsg != null && errorMsg.trim().length() != 0)
                Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();

            // Show empty notes
            showNotes(new ArrayList<Note>());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
