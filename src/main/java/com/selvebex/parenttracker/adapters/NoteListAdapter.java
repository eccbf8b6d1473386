/*
 * Binds each Note to a row that is either reused or newly inflated, applying the app typeface
 * (bold for the subject, normal for the date) and then filling both texts from the note and its
 * lecture.
 */
package com.selvebex.parenttracker.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selvebex.parenttracker.R;
import com.selvebex.parenttracker.models.Note;
import com.selvebex.parenttracker.utils.AppUtils;

import java.util.List;

/**
 * Lists teachers' notes: the subject name and the date of the lecture.
 */
public class NoteListAdapter extends ArrayAdapter<Note> {

    private final int resource;

    /**
     * @param resource the item layout; it must hold note_subject_tv and note_date_tv
     */
    public NoteListAdapter(Context context, int resource, List<Note> objects) {
        super(context, resource, objects);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a null convertView is inflated, since reused rows keep their views; attachToRoot is
        // false because the list adds the row itself.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        TextView subjectTextView = (TextView) convertView.findViewById(R.id.note_subject_tv);
        TextView dateTextView = (TextView) convertView.findViewById(R.id.note_date_tv);

        // The typeface and the text are both set on every call, so a recycled row never keeps the
        // style or date of the note it showed before.
        Typeface typeface = AppUtils.getTypeface(getContext());
        subjectTextView.setTypeface(typeface, Typeface.BOLD);
        dateTextView.setTypeface(typeface, Typeface.NORMAL);

        Note note = getItem(position);
        subjectTextView.setText(note.getSubjectName());
        // A note without its lecture shows no date.
        dateTextView.setText(note.getLecture() != null ? note.getLecture().getDate() : "");
        return convertView;
    }
}
