/*
 * Caches one file row's icon, name and option views for reuse.
 */
package com.rensaro.mymusic;

import android.widget.ImageView;
import android.widget.TextView;

class FileHolder {
    ImageView file_picker_image;
    TextView file_picker_text;
    ImageView file_picker_up;
}
