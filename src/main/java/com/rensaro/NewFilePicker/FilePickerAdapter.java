/*
 * Shows a list of folders, one row per map entry, each with its name, full path, a count number
 * and a fixed folder icon. The constructor splits the map into two parallel lists that getCount
 * and getView read by position, and row views are recycled through a FileHolder kept in each
 * view's tag.
 */
package com.rensaro.NewFilePicker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensaro.mymusic.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FilePickerAdapter extends BaseAdapter{

    private LayoutInflater mInflater;
    List<String> file_path_list;
    List<Integer> no_of_file;

    /**
     * Position i in file_path_list and no_of_file describes the same entry only if the map's key
     * and value views iterate in the same order, as the standard maps do; both lists are new
     * copies, so later changes to the map are not seen here.
     */
    public FilePickerAdapter( Map<String, Integer> list_of_file, Context context ) {
        file_path_list = new ArrayList<>(list_of_file.keySet());
        no_of_file = new ArrayList<>(list_of_file.values());
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        return file_path_list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FileHolder holder;

        // Only a fresh row is inflated and searched for its children; a recycled row already
        // carries its FileHolder as tag.
        if (convertView == null) {
            holder = new FileHolder();
            convertView = mInflater.inflate(R.layout.new_file_list_item, parent, false);
            holder.file_icon = (ImageView) convertView.findViewById(R.id.file_icon);
            holder.folder_name = (TextView)convertView.findViewById(R.id.folder_name);
            holder.folder_path = (TextView)convertView.findViewById(R.id.folder_path);
            holder.folder_count = (TextView)convertView.findViewById(R.id.folder_count);
            convertView.setTag(holder);
        } else {
            holder = (FileHolder) convertView.getTag();
        }
        // The row title is the last path segment, so the path /storage/Music shows Music, while
        // the full path goes in the second text line.
        File file = new File(file_path_list.get(position));
        holder.folder_name.setText(file.getName());
        holder.folder_path.setText(file_path_list.get(position));
        holder.folder_count.setText(no_of_file.get(position).toString());
        holder.file_icon.setBackgroundResource(R.drawable.m_folder);

        return convertView;
    }

    class FileHolder {
        ImageView file_icon;
        TextView folder_name;
        TextView folder_path;
        TextView folder_count;
    }
}
