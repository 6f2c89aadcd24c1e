/*
 * Lets the user pick an audio file in two steps and returns its path to the calling activity.
 * onCreate fills the first list with folders from Track; a folder tap loads that folder's tracks
 * into list_of_filesong and swaps the folder list for the track list; a track tap puts the path
 * under EXTRA_FILE_PATH with RESULT_OK and finishes. The toolbar arrow and the back key both
 * return from the track list to the folder list before closing. Because the track list gets an
 * adapter only on a folder tap, a track can be chosen only after list_of_filesong was filled.
 */
package com.rensaro.NewFilePicker;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.rensaro.mymusic.AudioEdit_Const;
import com.rensaro.mymusic.AudioEdit_ListActivity;
import com.rensaro.mymusic.R;
import com.rensaro.mymusic.Track;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import java.util.List;
import java.util.Map;

public class NewFilePicker extends AppCompatActivity {

    /**
     * Key under which the chosen file's path is put into the result Intent.
     */
    public static final String EXTRA_FILE_PATH = "file_path";
    private AdView adView;
    private Toolbar toolbar;
    ListView file_picker_listview,file_picker_secondLevelList;
    FilePickerAdapter filePickerAdapter;
    FilePickerSecondLevelAdapter filePickerSecondLevelAdapter;
    List<Track> list_of_filesong;
    Button back_from_file;
    Map<String, Integer> file_List;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_file_picker);

        // The banner is only built when the ad flag is on, and any exception from building or
        // loading it is swallowed so the picker still opens.
        if(AudioEdit_Const.isActive_adMob){
            try{
                // Find the Ad Container
                RelativeLayout adContainer = (RelativeLayout) findViewById(R.id.adViewContainer);

                // Add the ad view to your activity layout
                adView = new AdView(this, AudioEdit_Const.FB_BANNER_AD_PUB_ID, AdSize.BANNER_320_50);
                adContainer.addView(adView);

                // Request an ad
                adView.loadAd();
            }catch(Exception e){

            }
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setNavigationOnClickListener(new NavigationClickListener());
        
        file_picker_listview = (ListView)findViewById(R.id.file_picker_listview);
        file_picker_secondLevelList = (ListView)findViewById(R.id.file_picher_second_level);


        // The mode comes from a static field of AudioEdit_ListActivity; "metadata" selects the
        // tag-oriented folder lookup, while any other value, null included, uses the plain lookup.
        if("metadata".equals(AudioEdit_ListActivity.list_onclik)){
            file_List = Track.getParentFileListForTag(this);
        }else {
            file_List = Track.getParentFileList(this);
        }
        filePickerAdapter = new FilePickerAdapter(file_List,this);
        file_picker_listview.setAdapter(filePickerAdapter);
        file_picker_listview.setOnItemClickListener(new FolderClickListener());
        file_picker_secondLevelList.setOnItemClickListener(new FileSelectListener());
    }

    class NavigationClickListener implements View.OnClickListener{
    @Override
    public void onClick(View v){
        // Same rule as onBackPressed: the arrow first returns from the track list to the folder
        // list and only finishes when the folder list is showing.
        if(file_picker_secondLevelList.getVisibility()==View.VISIBLE){
            file_picker_secondLevelList.setVisibility(View.GONE);
            file_picker_listview.setVisibility(View.VISIBLE);
        }else {
            finish();
        }
    }
}


    @Override
    public void onBackPressed() {
        if(file_picker_secondLevelList.getVisibility()==View.VISIBLE){
            file_picker_secondLevelList.setVisibility(View.GONE);
            file_picker_listview.setVisibility(View.VISIBLE);
        }else {
            super.onBackPressed();
        }
    }

    class FolderClickListener implements AdapterView.OnItemClickListener{

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if("metadata".equals(AudioEdit_ListActivity.list_onclik)){
            // The tapped position indexes the adapter's path list, which lines up with the rows
            // the folder adapter shows.
            list_of_filesong =Track.getSongListFromPathForTag(NewFilePicker.this,filePickerAdapter.file_path_list.get(position));
        }else {
            list_of_filesong =Track.getSongListFromPath(NewFilePicker.this,filePickerAdapter.file_path_list.get(position));
        }

        // A new adapter is made for every folder tap, and list_of_filesong is kept in the field
        // because FileSelectListener reads a track by the same position.
        filePickerSecondLevelAdapter = new FilePickerSecondLevelAdapter(NewFilePicker.this,list_of_filesong);
        file_picker_listview.setVisibility(View.GONE);
        file_picker_secondLevelList.setVisibility(View.VISIBLE);
        file_picker_secondLevelList.setAdapter(filePickerSecondLevelAdapter);
        
    }
}

    class FileSelectListener implements AdapterView.OnItemClickListener{

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            if("trim".equals(AudioEdit_ListActivity.list_onclik)) {

                String path = list_of_filesong.get(position).getSongPath();
                // The extension is the text after the last dot of the trimmed path and is compared
                // case-sensitively, so song.mp3 passes but song.MP3 shows the unsupported-format
                // toast.
                String extension = path.trim().substring(path.trim()
                        .lastIndexOf(".") + 1, path.trim().length());
                if (extension.equals("3gpp")
                        || extension.equals("3gp")
                        || extension.equals("mp3")
                        || extension.equals("aac")
                        || extension.equals("amr")
                        || extension.equals("m4a")
                        || extension.equals("wav")) {
                    Intent intent = new Intent();
                    intent.putExtra(EXTRA_FILE_PATH, list_of_filesong.get(position).getSongPath());
                    setResult(RESULT_OK, intent);
                    finish();

                } else {
                    Toast.makeText(NewFilePicker.this,
                            R.string.msg_when_audioformat_not_support,
                            Toast.LENGTH_SHORT).show();
                }
            }else {
                // In every mode other than trim the path is returned without an extension check.
                Intent intent = new Intent();
                intent.putExtra(EXTRA_FILE_PATH, list_of_filesong.get(position).getSongPath());
                setResult(RESULT_OK, intent);
                finish();
            }

        }
    }
}
