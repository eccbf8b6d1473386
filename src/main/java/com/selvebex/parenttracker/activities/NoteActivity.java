/*
 * Shows one teacher note, passed as a Serializable under NOTE_DATA: its subject name, its lecture
 * date and the lecture's teacher notes, all in the app typeface. Any failure while filling the
 * views is logged, leaving the remaining fields unset. The toolbar's up arrow closes the screen.
 */
package com.selvebex.parenttracker.activities;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.selvebex.parenttracker.R;
import com.selvebex.parenttracker.models.Note;
import com.selvebex.parenttracker.utils.AppUtils;

public class NoteActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note);
        try {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            TextView topBarTextTxtView = (TextView) findViewById(R.id.top_bar_txt);
            setSupportActionBar(toolbar);

            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowTitleEnabled(false);
            }

            // A missing extra gives a null note, which throws on the first use below. A
            // wrong-typed extra throws here. The catch handles both cases.
            Note note = (Note) getIntent().getSerializableExtra("NOTE_DATA");

            TextView noteSubjectTxtView = (TextView) findViewById(R.id.note_subject_txt_view);
            TextView noteDateTxtView = (TextView) findViewById(R.id.note_date_txt_view);
            TextView noteTextTxtView = (TextView) findViewById(R.id.note_text_txt_view);

            Typeface typeface = AppUtils.getTypeface(this);
            topBarTextTxtView.setTypeface(typeface, Typeface.BOLD);
            noteSubjectTxtView.setTypeface(typeface, Typeface.BOLD);
            noteDateTxtView.setTypeface(typeface, Typeface.NORMAL);
            noteTextTxtView.setTypeface(typeface, Typeface.NORMAL);

            noteSubjectTxtView.setText(note.getSubjectName());
            noteDateTxtView.setText(note.getLecture().getDate());
            noteTextTxtView.setText(note.getLecture().getTeacherNotes());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
