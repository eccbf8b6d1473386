/*
 * Builds a row of buttons, one per string resource id, that acts as a single-choice switch over an
 * optional list of items of type T. The constructor stores the labels, start index and items, then
 * setUp frames the row and addButtons creates and styles one button per label. A tap goes through
 * onClick, which restyles every button by its position and passes the tapped index and its
 * matching item to the GenericListener. Badge counts set later are appended to the button texts by
 * refreshBadgeText.
 */
package com.selvebex.parenttracker.components;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.selvebex.parenttracker.R;
import com.selvebex.parenttracker.listeners.GenericListener;
import com.selvebex.parenttracker.utils.AppUtils;

import java.util.ArrayList;

public class TripTypeSwitch<T> extends LinearLayout implements View.OnClickListener {
    /**
     * Label resource ids; their count fixes the number of buttons and decides which index gets the
     * last-button background.
     */
    private int[] labelResIds;
    private int selectedIndex;
    private Activity activity;

    private GenericListener listener;

    private ArrayList<Button> buttons;
    /**
     * Per-button counts; a count is shown only when the array length equals the label count and
     * that entry is non-zero.
     */
    private int[] badges;
    /**
     * Items matched to buttons by index; one is passed to the listener only when the list holds
     * exactly one item per label, otherwise null is passed.
     */
    private ArrayList<? extends T> items;

    public TripTypeSwitch(Context context) {
        this(context,new int[0],0);
    }

    public TripTypeSwitch(Context context,int[] labelResIds,int initialIndex) {
        this(context,labelResIds,initialIndex,null);
    }

    public TripTypeSwitch(Context context,int[] labelResIds,int initialIndex,ArrayList<? extends T> items) {
        super(context);
        try {
            // The context must be an Activity, since labels are read through it; a failed cast is
            // caught below, printed, and leaves the row without buttons.
            activity = (Activity) context;
            this.labelResIds = labelResIds;
            this.selectedIndex = initialIndex;
            this.items = items;
            this.buttons = new ArrayList<>();
            setUp();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void setUp(){
        setBackgroundResource(R.drawable.contact_type_border);
        setGravity(Gravity.CENTER);
        float density = getContext().getResources().getDisplayMetrics().density;
        // Rounds 1 dp to pixels: density 2.0 gives 2.5, truncated to 2 px, and density 3.0 gives 3
        // px.
        int padding = (int)(1 * density + 0.5f);
        setPadding(padding,padding,padding,padding);
        addButtons();
    }

    private void styleButton(Button button,int index){
        // Backgrounds follow position: index 0 uses the first-button drawable, the last index the
        // last-button one, and the rest the middle one; with a single label, index 0 is checked
        // first, so that button gets the first-button look.
        button.setBackgroundResource(index == 0 ? R.drawable.switch_first_button_not_selected
                : index == labelResIds.length - 1 ? R.drawable.switch_last_button_not_selected
                : R.drawable.switch_middle_button_not_selected);
        button.setTextColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
    }

    private void styleSelectedButton(Button button,int index){
        button.setBackgroundResource(index == 0 ? R.drawable.switch_first_button_selected
                : index == labelResIds.length - 1 ? R.drawable.switch_last_button_selected
                : R.drawable.switch_middle_button_selected);
        button.setTextColor(Color.WHITE);
    }

    private void addButtons(){
        Typeface typeface = AppUtils.getTypeface(getContext());
        for(int i = 0;i < labelResIds.length;i++){
            int labelResId = labelResIds[i];
            Button button = new Button(getContext());

            button.setGravity(Gravity.CENTER);
            button.setTextSize(14);

            if(i == selectedIndex){
                styleSelectedButton(button,i);
            } else {
                styleButton(button,i);
            }

            button.setText(badges != null && badges.length == labelResIds.length && badges[i] != 0
                    ? (activity.getString(labelResId) + " (" + badges[i] + ")")
                    : activity.getString(labelResId));

            // Height is 37 dp and every button has weight 1, so the buttons split the row's width
            // evenly.
            button.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    AppUtils.dpToPx(activity,37),1));

            button.setOnClickListener(this);

            button.setTypeface(typeface, Typeface.NORMAL);

            this.addView(button);
            buttons.add(button);
        }
    }

    /**
     * Restyles every button so only the tapped one looks selected, and selects its index.
     */
    @Override
    public void onClick(View view) {
        try{
            // Buttons were added in label order, so the position in this list is also the label
            // and item index.
            int index = buttons.indexOf(view);
            selectedIndex = index;
            for(int i = 0;i < buttons.size();i++) {
                Button button = buttons.get(i);
                if(i == index){
                    styleSelectedButton(button,i);
                    // The listener is called once, inside the loop, for the tapped button only.
                    T item = items != null && items.size() == labelResIds.length ? items.get(index) : null;
                    getListener().onValueChanged(index,item);
                } else {
                    styleButton(button,i);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public int[] getButtonsBadges() {
        return badges;
    }

    public void setButtonsBadges(int[] buttonsBadges) {
        this.badges = buttonsBadges;
        refreshBadgeText();
    }


    private void refreshBadgeText(){
        // Runs only when buttons, labels and badges all have the same length; otherwise the texts
        // stay as they are. A badge of 3 turns a label into "label (3)", and a badge of 0 leaves
        // the plain label.
        if(buttons != null && badges != null && buttons.size() == labelResIds.length && buttons.size() == badges.length) {
            for (int i = 0; i < labelResIds.length; i++) {
                int labelResId = labelResIds[i];
                String buttonText = badges.length == labelResIds.length && badges[i] != 0
                        ? (activity.getString(labelResId) + " (" + badges[i] + ")")
                        : activity.getString(labelResId);
                buttons.get(i).setText(buttonText);
            }
        }
    }

    public GenericListener getListener() {
        return listener;
    }

    public void setListener(GenericListener callback) {
        this.listener = callback;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        // Only stores the index; button styles change at the next tap.
        this.selectedIndex = selectedIndex;
    }
}
