/*
 * Caches the child views of one song row, kept as the row's tag, so recycled rows skip
 * findViewById lookups.
 */
package com.rensaro.NewFilePicker;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class ViewHolder2 {
    /**
     * holder for adaptors
     */
    int id;
    TextView textView,texttype,song_folder;
    ImageView imageview;
    ImageView list_up;
    LinearLayout linear;
    TextView textsize;
}
