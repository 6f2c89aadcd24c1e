package com.rensaro.mymusic;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

import com.elvania.ffmpeg.servicestart;

/**
 * Tag editor of one mp3: extra "key" is its path, AudioEdit_ListActivity.metadata_obj its Track.
 * The tags go with the default cover to servicestart ("changemetadata"), which writes
 * MusicEditor/MetadataChanged/<title>.mp3.
 */
public class AudioEdit_MetaInputActivity extends AppCompatActivity {

    private String audio_path;
    private EditText title, artist, album, genre, composer, year, track, disc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audioedit_meta_input);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        getSupportActionBar().setTitle(R.string.main_activity_tag_button);
        toolbar.setNavigationOnClickListener(new NavigationClickListener());

        title = (EditText) findViewById(R.id.meta_title);
        artist = (EditText) findViewById(R.id.meta_artist);
        album = (EditText) findViewById(R.id.meta_album);
        genre = (EditText) findViewById(R.id.meta_genre);
        composer = (EditText) findViewById(R.id.meta_composer);
        year = (EditText) findViewById(R.id.meta_year);
        track = (EditText) findViewById(R.id.meta_track);
        disc = (EditText) findViewById(R.id.meta_disc);

        audio_path = getIntent().getStringExtra("key");
        Track song = AudioEdit_ListActivity.metadata_obj;
        title.setText(song.getSongTitle());
        artist.setText(song.getSongArtist());
        album.setText(song.getSongAlbum());
        // The Track holds no genre, composer, year or disc, so they are read from the file's own
        // tags. A field left empty removes that tag from the output.
        try {
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            mmr.setDataSource(audio_path);
            genre.setText(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE));
            composer.setText(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_COMPOSER));
            year.setText(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR));
            track.setText(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER));
            disc.setText(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DISC_NUMBER));
            mmr.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        findViewById(R.id.meta_done).setOnClickListener(new DoneClickListener());
    }

    /**
     * servicestart starts nothing without an image, so the default cover is written to getpnpath()
     * first; the progress screen deletes it when the job ends.
     */
    private void changeMetadata(String name) {
        AudioEdit_MainActivity.saveAs();
        Intent intent = new Intent(this, servicestart.class);
        intent.putExtra("flag", "changemetadata");
        intent.putExtra("audiopath", audio_path);
        intent.putExtra("title", name);
        intent.putExtra("artistname", artist.getText().toString());
        intent.putExtra("albumname", album.getText().toString());
        intent.putExtra("genere", genre.getText().toString());
        intent.putExtra("composer", composer.getText().toString());
        intent.putExtra("year", year.getText().toString());
        intent.putExtra("track", track.getText().toString());
        intent.putExtra("disk", disc.getText().toString());
        intent.putExtra("imageurl", AudioEdit_MainActivity.getpnpath());
        startService(intent);
        AudioEdit_ListActivity.list_refrence.finish();
        finish();
    }

    class NavigationClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            finish();
        }
    }

    /**
     * The title names the output file, so it is checked as the save dialogs check names: empty or
     * starting with a dot is refused, an existing output needs a second confirmation.
     */
    class DoneClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            final String name = title.getText().toString().trim();
            UtilFunctions.saveUnderName(AudioEdit_MetaInputActivity.this, "MetadataChanged", name, new Runnable() {
                @Override
                public void run() {
                    changeMetadata(name);
                }
            });
        }
    }
}
