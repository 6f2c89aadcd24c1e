/*
 * Lazily created singleton over a native library that runs ffmpeg command lines.
 */
package com.elvania.ffmpeg;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public final class NativeKit {


    @Nullable
    private static NativeKit _instance;

    static {
        System.loadLibrary("NativeKit");
    }

    @Nullable
    public static NativeKit getInstance() {

        if (_instance == null) {
            _instance = new NativeKit();
        }

        return _instance;
    }

    private NativeKit() {

    }

    private native boolean run(String[] command);

    /**
     * Puts "ffmpeg" into the program-name slot argv[0], shifts the arguments after it, and returns
     * the native run result.
     */
    public boolean process(@NonNull final String[] commands) {


        String[] argv = new String[commands.length + 1];

        argv[0] = "ffmpeg";

        System.arraycopy(commands, 0, argv, 1, commands.length);

        return run(argv);

    }


}
