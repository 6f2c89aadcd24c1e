package com.elvania.ffmpeg;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Test support for the ffmpeg services: makes and measures audio with the machine's ffmpeg. */
public final class FfmpegTool {

    /** Writes a lavfi source ("sine=duration=10") to path. */
    public static String make(String path, String source) throws Exception {
        new File(path).getParentFile().mkdirs();
        run("ffmpeg", "-v", "error", "-nostdin", "-f", "lavfi", "-i", source, "-y", path);
        return path;
    }

    public static double seconds(String path) throws Exception {
        return Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", path).trim());
    }

    /** Mean volume (dB) of the 0.2 s from at seconds. */
    public static double volume(String path, double at) throws Exception {
        Matcher m = Pattern.compile("mean_volume: (\\S+) dB").matcher(run("ffmpeg", "-nostdin", "-ss", "" + at,
                "-t", "0.2", "-i", path, "-af", "volumedetect", "-f", "null", "-"));
        m.find();
        return Double.parseDouble(m.group(1));
    }

    /** Waits for the job's thread, which calls stopSelf last. */
    public static void awaitStop(Service service) throws InterruptedException {
        for (int i = 0; i < 1200 && !shadowOf(service).isStoppedBySelf(); i++) {
            Thread.sleep(50);
        }
    }

    /** The last recorded start of that service. */
    public static Intent started(Class<?> cls) {
        Intent found = null;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
            found = i.getComponent().getClassName().equals(cls.getName()) ? i : found;
        }
        return found;
    }

    private static String run(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        Scanner out = new Scanner(p.getInputStream()).useDelimiter("\\A");
        String text = out.hasNext() ? out.next() : "";
        p.waitFor();
        return text;
    }
}
