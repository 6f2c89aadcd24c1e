/*
 * Groups one list row's text views, layout, five image views and an int id in one object.
 */
package com.rensaro.mymusic;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class ViewHolder3 {
    int id;
    ImageView imageview,list_checkbox,up,down,delete_merge_listsong;
    TextView song_folder, textView, texttype, textsize;
    LinearLayout linear;
}
