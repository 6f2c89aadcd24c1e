/*
 * Part of the Robolectric device stand-in (stubs/device): the phone's media framework for the
 * app's MediaMetadataRetriever, MediaExtractor and media scanner, answered from the real files
 * (ffprobe, see Probe). Listed as shadows in robolectric.properties.
 */
package device;

import android.content.Context;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.util.Map;

public final class DeviceMedia {
    private DeviceMedia() {
    }

    @Implements(MediaMetadataRetriever.class)
    public static class Retriever extends ShadowMediaMetadataRetriever {
        private static final String[][] KEYS = {
                {"0", "TAG:track"}, {"1", "TAG:album"}, {"2", "TAG:artist"}, {"4", "TAG:composer"},
                {"6", "TAG:genre"}, {"7", "TAG:title"}, {"8", "TAG:date"}, {"14", "TAG:disc"},
                {"13", "TAG:album_artist"}, {"20", "bit_rate"}};

        @Implementation
        @Override
        protected void setDataSource(String path) {
            Map<String, String> info = Probe.read(path);
            if (!info.isEmpty()) {
                for (String[] k : KEYS) {
                    if (info.get(k[1]) != null) {
                        addMetadata(path, Integer.parseInt(k[0]), info.get(k[1]));
                    }
                }
                addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + Probe.durationMs(path));
                // The mime type is "audio/" plus ffprobe's codec name, so an MP3 gives "audio/mp3"
                // where the phone reports "audio/mpeg".
                addMetadata(path, MediaMetadataRetriever.METADATA_KEY_MIMETYPE, "audio/" + info.get("codec_name"));
                addMetadata(path, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
            } else {
                addException(DataSource.toDataSource(path), new IllegalArgumentException("not media: " + path));
            }
            super.setDataSource(path);
        }
    }

    @Implements(MediaExtractor.class)
    public static class Extractor extends ShadowMediaExtractor {
        @Implementation
        @Override
        protected void setDataSource(String path) {
            Map<String, String> info = Probe.read(path);
            if (!info.isEmpty()) {
                MediaFormat format = MediaFormat.createAudioFormat("audio/" + info.get("codec_name"),
                        Integer.parseInt(info.get("sample_rate")), Integer.parseInt(info.get("channels")));
                format.setLong(MediaFormat.KEY_DURATION, Probe.durationMs(path) * 1000);
                // The track carries no sample bytes, so reading samples yields nothing, unlike the
                // phone, where the extractor reads the file's encoded samples.
                addTrack(DataSource.toDataSource(path), format, new byte[0]);
            }
            super.setDataSource(path);
        }
    }

    /** The scanner adds the file to MediaStore and calls back off the main thread, as the phone does. */
    @Implements(MediaScannerConnection.class)
    public static class Scanner {
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                       final MediaScannerConnection.OnScanCompletedListener callback) {
            // The mime types are ignored; only the file's path decides whether it is indexed.
            for (final String path : paths) {
                Device.background(new Runnable() {
                    @Override
                    public void run() {
                        Uri uri = Device.media.scanned(path);
                        if (callback != null) {
                            callback.onScanCompleted(path, uri);
                        }
                    }
                });
            }
        }
    }
}
