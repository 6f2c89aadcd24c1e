/*
 * Spinner adapter for the sample-rate list. The closed view and the drop-down rows both come from
 * getCustomView, so they look alike. Each entry shows its text with a radio icon. Only the entry
 * whose index equals the activity's selected_sample_rate_list gets the selected icon, so the
 * spinner mirrors a selection held by the activity.
 */
package com.rensaro.mymusic;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class CusAdapSpinerSampleList extends ArrayAdapter<String> {
    // Initialize variables.
    private AudioEdit_ListActivity activity;
    private List<String> data;
    private LayoutInflater inflater;

    public CusAdapSpinerSampleList(@NonNull AudioEdit_ListActivity context,
                                   int resouce, @NonNull List<String> objects) {
        super(context, resouce, objects);

        // Assign values.
        activity = context;
        data = objects;

        inflater = (LayoutInflater) activity
                .getSystemService(activity.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    /**
     * convertView is ignored, so each call inflates a new item. Positions 0 to 3 get their text
     * and the unselected icon. Higher positions keep the layout's default text and icon.
     */
    public View getCustomView(int position, View convertView, ViewGroup parent) {
        // Inflate spinner item view using custom layout (XML file).
        View spinnerItem = inflater.inflate(R.layout.spinner_sample_list,
                parent, false);

        // Get TextView widget reference from custom layout.
        TextView textView = (TextView) spinnerItem
                .findViewById(R.id.spiner_text);

        ImageView iconView = (ImageView) spinnerItem
                .findViewById(R.id.spiner_icon);
        // Set values to text view from data array.
        if (position == 0) {
            textView.setText(data.get(position));
            iconView.setBackgroundResource(R.drawable.unselect_redio);
        } else if (position == 1) {
            iconView.setBackgroundResource(R.drawable.unselect_redio);
            textView.setText(data.get(position));
        } else if (position == 2) {
            iconView.setBackgroundResource(R.drawable.unselect_redio);
            textView.setText(data.get(position));
        } else if (position == 3) {
            iconView.setBackgroundResource(R.drawable.unselect_redio);
            textView.setText(data.get(position));
        }

        // Runs after the default icon is set, so it overrides it. With selected_sample_rate_list
        // at 1, entry 1 shows select_redio and entries 0, 2 and 3 show unselect_redio.
        if (position == activity.selected_sample_rate_list) {
            iconView.setBackgroundResource(R.drawable.select_redio);
        }
        return spinnerItem;
    }

}
