/*
 * Binds each option string to a row holding one text view, reused or newly inflated, which gets
 * the app typeface and the string at that position.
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
import com.selvebex.parenttracker.utils.AppUtils;

import java.util.List;

/**
 * Lists the choices of an options dialog, one text per row.
 */
public class OptionsListAdapter extends ArrayAdapter<String> {

    private final int resource;

    /**
     * @param resource the item layout; it must hold option_tv
     */
    public OptionsListAdapter(Context context, int resource, List<String> objects) {
        super(context, resource, objects);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflated only when the list has no row to reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        TextView optionTextView = (TextView) convertView.findViewById(R.id.option_tv);
        // Set on each bind, recycled rows included, so every option shows the same normal style of
        // the app typeface.
        optionTextView.setTypeface(AppUtils.getTypeface(getContext()), Typeface.NORMAL);
        optionTextView.setText(getItem(position));
        return convertView;
    }
}
