/*
 * Caches a song row's child views and bound position so recycled rows skip view lookups.
 */
package com.rensaro.swipetab;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class ViewHolder2{
	ImageView imageview;
	TextView textView;	
	TextView texttype;
	TextView textsize;
	TextView song_folder;
	ImageView list_checkbox;
	LinearLayout linear;
	int id;
}
