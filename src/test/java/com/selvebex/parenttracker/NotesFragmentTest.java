/*
 * Drives the notes screen inside OptionsActivity and checks three things: the order of the notes
 * list, what a tapped note opens, and what happens when the selected student changes. shown()
 * turns the adapter's items into "date subject" strings, so a whole list can be compared in one
 * assertion. The single test depends on its order of steps: it opens the tile, checks the list,
 * and opens the first note. Then it switches students while a request is held, and finally
 * switches back after the API property has been pointed at an address the test treats as out of
 * reach.
 */
package com.selvebex.parenttracker;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.AppCompatSpinner;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selvebex.parenttracker.activities.NoteActivity;
import com.selvebex.parenttracker.activities.OptionsActivity;
import com.selvebex.parenttracker.models.Note;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The teachers' notes of the selected student. */
public class NotesFragmentTest extends AppTest {

    /**
     * Reads the adapter instead of the child views, so every item counts even if it is not laid
     * out. Each item must be a Note with a lecture, or the cast or the getLecture() chain fails.
     */
    private static List<String> shown(ListView list) {
        List<String> notes = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Note note = (Note) list.getAdapter().getItem(i);
            notes.add(note.getLecture().getDate() + " " + note.getSubjectName());
        }
        return notes;
    }

    @Test
    public void listsNotesNewestFirstAndOpensOne() throws Exception {
        OptionsActivity options = options();
        options.findViewById(R.id.notes_rl).performClick();
        // The fragment inflates its list and sets the adapter after the click, so the wait covers
        // both the view and its adapter.
        waitFor(() -> options.findViewById(R.id.notes_list_view) != null
                && ((ListView) options.findViewById(R.id.notes_list_view)).getAdapter() != null);
        ListView list = (ListView) options.findViewById(R.id.notes_list_view);
        // The newest lecture date comes first. The two notes that share a date are expected in
        // exactly the order given here.
        assertEquals(List.of("2026-11-08 Mathematics", "2026-11-04 Arabic", "2026-11-01 Mathematics", "2026-11-01 Science"), shown(list));

        shadowOf(list).performItemClick(0);
        // The tap only records the intent in the shadow. NoteActivity is built from that same
        // intent to check that the chosen note travels through it.
        Intent intent = shadowOf(options).getNextStartedActivity();
        Activity note = Robolectric.buildActivity(NoteActivity.class, intent).setup().get();
        assertEquals("Mathematics", ((TextView) note.findViewById(R.id.note_subject_txt_view)).getText().toString());
        assertEquals("2026-11-08", ((TextView) note.findViewById(R.id.note_date_txt_view)).getText().toString());
        assertEquals("Quiz on fractions next lesson.", ((TextView) note.findViewById(R.id.note_text_txt_view)).getText().toString());

        // Back to the first student while the second one's request is still out: its late answer
        // is neither shown nor cached for the first.
        AppCompatSpinner spinner = (AppCompatSpinner) options.findViewById(R.id.children_spinner);
        View loading = options.findViewById(R.id.loading_notes_layout);
        // While requests are held, the second student's answer can only arrive after the selection
        // has already gone back to the first student.
        List<Runnable> held = hold();
        spinner.setSelection(1);
        waitFor(() -> !held.isEmpty() && loading.getVisibility() == View.VISIBLE);
        spinner.setSelection(0);
        // The loading view goes away before the held request is released, so the first student's
        // notes did not wait on the second student's answer.
        waitFor(() -> loading.getVisibility() == View.GONE);
        release(held);
        // A wait on a condition that is always true lets the released answer be handled before the
        // check that the list still has its four notes.
        waitFor(() -> true);
        assertEquals(4, shown(list).size());

        spinner.setSelection(1);
        // The second student's own request is not held, so the list becomes that student's two
        // notes, newest first.
        waitFor(() -> shown(list).equals(List.of("2026-11-03 Music", "2026-11-02 Physical education")));

        // Back to the first student with the server out of reach: shown from the cache.
        System.setProperty("parenttracker.api", "http://127.0.0.1:9");
        // Every request fails from here on, so four notes can only come from what was stored
        // during the first load.
        spinner.setSelection(0);
        waitFor(() -> shown(list).size() == 4);
    }
}
