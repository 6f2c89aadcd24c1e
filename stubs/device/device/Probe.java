/*
 * Part of the Robolectric device stand-in (stubs/device): what the phone's media framework reads
 * from an audio file (duration, tags, sample rate), read here by the machine's ffprobe.
 */
package device;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public final class Probe {
    private static final Map<String, Map<String, String>> CACHE = new HashMap<>();

    private Probe() {
    }

    /**
     * ffprobe's format and first audio stream fields, tags under "TAG:" lowercased
     * ("duration" in seconds, "sample_rate", "codec_name", "TAG:title" ...); empty when the file
     * is missing or is not media.
     */
    public static synchronized Map<String, String> read(String path) {
        File file = new File(path);
        String key = path + "|" + file.lastModified() + "|" + file.length();
        Map<String, String> info = CACHE.get(key);
        if (info != null) {
            return info;
        }
        info = new HashMap<>();
        if (file.isFile()) {
            try {
                Process p = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "a:0",
                        "-show_entries", "format=duration,format_name,bit_rate:format_tags:stream=codec_name,sample_rate,channels",
                        "-of", "default=noprint_wrappers=1", path).redirectErrorStream(true).start();
                p.getOutputStream().close();
                try (BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream(), "UTF-8"))) {
                    String line;
                    while ((line = in.readLine()) != null) {
                        int eq = line.indexOf('=');
                        if (eq > 0) {
                            String name = line.substring(0, eq);
                            info.putIfAbsent(name.startsWith("TAG:") ? "TAG:" + name.substring(4).toLowerCase() : name, line.substring(eq + 1));
                        }
                    }
                }
                if (p.waitFor() != 0 || !info.containsKey("codec_name")) {
                    info.clear();
                }
            } catch (Exception e) {
                info.clear();
            }
        }
        CACHE.put(key, info);
        return info;
    }

    /** Duration in ms, or -1 when the file is not audio. */
    public static long durationMs(String path) {
        try {
            return Math.round(Double.parseDouble(read(path).get("duration")) * 1000);
        } catch (Exception e) {
            return -1;
        }
    }

    public static String tag(String path, String name) {
        return read(path).get("TAG:" + name);
    }
}
