/*
 * Builds the rows of a spinner offering four uses. The closed view and every drop-down row come
 * from one builder, which inflates spinner_rows, sets the label from the passed list, picks a
 * fixed icon by position and sets a radio image. The row shown as selected is whichever position
 * equals AudioEdit_ListActivity.selected_use_as_list. That value is read on every build, so
 * changing it and redrawing moves the mark.
 */
package com.rensaro.mymusic;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class CusAdapSpinerUseAs extends ArrayAdapter<String> {

    private Context activity;
    private List<String> data;
    private LayoutInflater inflater;

    public CusAdapSpinerUseAs(@NonNull Context activitySpinner, int textViewResourceId,@NonNull  List<String> objects) {
        super(activitySpinner, textViewResourceId, objects);

        /********** Take passed values **********/
        this.activity = activitySpinner;
        // Kept so getCustomView can read labels by position; the superclass takes its count from
        // this same list, so position always indexes inside it.
        this.data = objects;


      /***********  Layout inflator to call external xml layout **********************/
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    // This function called for each row ( Called data.size() times )
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        return getCustomView(position, convertView, parent);

    }

    // This function called for each row ( Called data.size() times )
    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The closed spinner and the drop-down share one builder, so the selected item looks
        // exactly like its list row, radio mark included.
        return getCustomView(position, convertView, parent);
    }

    // Create a View to pass Views to getDropDownView or getView
    public View getCustomView(int position, View convertView, ViewGroup parent) {

        /********** Inflate spinner_rows.xml file for each row ************/
        View row = inflater.inflate(R.layout.spinner_rows, parent, false);
        TextView label = row.findViewById(R.id.spiner_text);
        ImageView icon = row.findViewById(R.id.spiner_icon);
        ImageView rediocheck = row.findViewById(R.id.icon);

        // Positions 0 to 3 each get their label, a fixed icon (music, ringtone, alarm,
        // notification) and the unselected radio; a position above 3 keeps the layout's own text
        // and images.
        if (position == 0) {
            label.setText(data.get(position));
            rediocheck.setBackgroundResource(R.drawable.unselect_redio);
            icon.setBackgroundResource(R.drawable.useas_music);
        } else if (position == 1) {
            rediocheck.setBackgroundResource(R.drawable.unselect_redio);
            label.setText(data.get(position));
            icon.setBackgroundResource(R.drawable.useas_ringtone);
        }
        else if (position == 2) {
            rediocheck.setBackgroundResource(R.drawable.unselect_redio);
            label.setText(data.get(position));
            icon.setBackgroundResource(R.drawable.useas_alarm);
        }
        else if (position == 3) {
            rediocheck.setBackgroundResource(R.drawable.unselect_redio);
            label.setText(data.get(position));
            icon.setBackgroundResource(R.drawable.useas_notification);
        }

        // Runs after the per-position branch so it overrides the unselected drawable; e.g. with
        // selected_use_as_list at 2, only the alarm row shows select_redio.
        if (position == AudioEdit_ListActivity.selected_use_as_list) {
            rediocheck.setBackgroundResource(R.drawable.select_redio);
        }

        return row;
    }
}
