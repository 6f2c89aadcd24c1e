/*
 * Groups one list row's text views, layout, two image views and an int id together.
 */
package com.rensaro.mymusic;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class ViewHolder2 {
    int id;
    TextView song_folder, textView, texttype, textsize;
    LinearLayout linear;
    ImageView imageview, list_up;
}
