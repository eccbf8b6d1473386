package com.selvebex.parenttracker.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selvebex.parenttracker.R;
import com.selvebex.parenttracker.models.ActiveForObj;
import com.selvebex.parenttracker.models.SubPoint;
import com.selvebex.parenttracker.utils.AppUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Lists a student's pickup or drop points: the title and, when the point has an active period,
 * its dates as "dd/MM/yyyy - dd/MM/yyyy".
 */
public class MapPointListAdapter extends ArrayAdapter<SubPoint> {

    private final int resource;

    /**
     * @param resource the item layout; it must hold point_title_tv and point_active_tv
     */
    public MapPointListAdapter(Context context, int resource, List<SubPoint> objects) {
        super(context, resource, objects);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled row already holds this layout; only a fresh row is inflated, and the list
            // attaches it itself.
            convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        TextView titleTextView = (TextView) convertView.findViewById(R.id.point_title_tv);
        // Both ids must be in the layout, or findViewById returns null and setTypeface throws
        // NullPointerException.
        TextView activeTextView = (TextView) convertView.findViewById(R.id.point_active_tv);

        Typeface typeface = AppUtils.getTypeface(getContext());
        titleTextView.setTypeface(typeface, Typeface.BOLD);
        activeTextView.setTypeface(typeface, Typeface.NORMAL);

        SubPoint subPoint = getItem(position);
        titleTextView.setText(subPoint.getTitle());

        // Rows are reused, so the period text is set or cleared on every bind.
        String period = formatActivePeriod(subPoint.getActiveFor());
        activeTextView.setText(period);
        // GONE rather than INVISIBLE, so a row without a period keeps no empty space below the
        // title.
        activeTextView.setVisibility(period.length() == 0 ? View.GONE : View.VISIBLE);
        return convertView;
    }

    /**
     * The period as "start - end" days in the device's time zone (the zone the calendar dialog
     * picked them in), the same form as the confirm dialog; "" when there is no period or a date
     * cannot be read.
     */
    private String formatActivePeriod(ActiveForObj activeFor) {
        // A point with no active period, or a null one, shows no dates.
        if (activeFor == null)
            return "";
        long start = AppUtils.parseDateMillis(activeFor.getStart());
        long end = AppUtils.parseDateMillis(activeFor.getEnd());
        // A result of 0 is taken as an unreadable date. Both ends must read, or no period is shown
        // at all.
        if (start == 0 || end == 0)
            return "";
        // Locale.ENGLISH keeps Latin digits whatever the device language. No time zone is set, so
        // the default one applies.
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
        return format.format(new Date(start)) + " - " + format.format(new Date(end));
    }
}
