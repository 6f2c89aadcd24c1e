/*
 * Launches the app with two seeded songs and checks the launcher screen. It must be
 * AudioEdit_MainActivity, every one of its eight job views must have a click listener, and the
 * library in StaticVariableClass must hold both songs.
 */
package com.rensaro.mymusic;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import device.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensMainScreenWithItsJobsAndTheLibrary() throws Exception {
        Device.boot(true);
        Device.song("Music/a.mp3", 2, "First");
        Device.song("Download/b.wav", 3, "Second");

        Activity main = Device.launch();

        assertTrue(main instanceof AudioEdit_MainActivity);
        int[] jobs = {R.id.trim, R.id.mearge, R.id.convert_formate, R.id.mixing, R.id.metadata,
                R.id.my_gallery, R.id.omit_liner, R.id.split_liner};
        for (int id : jobs) {
            // The resource entry name labels a failure with the view that lacks a listener.
            assertTrue(main.getResources().getResourceEntryName(id), main.findViewById(id).hasOnClickListeners());
        }
        // One song under Music and one under Download must both be in the library.
        assertEquals(2, StaticVariableClass.origanal_data_main.size());
    }
}
