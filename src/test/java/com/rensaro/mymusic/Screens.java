package com.rensaro.mymusic;

import android.app.Dialog;
import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.rensaro.swipetab.AudioEdit_SwapMainActivity;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import device.Device;

import static org.junit.Assert.assertTrue;

/** What the tests read and tap on the app's screens, as a user sees them. */
final class Screens {
    private Screens() {
    }

    /** Taps the row of the list screen whose song has this title. */
    static void tapSong(String title) {
        ListView list = Device.top().findViewById(R.id.galleryListview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Track && title.equals(((Track) item).getSongTitle())) {
                list.performItemClick(null, i, i);
                Device.settle();
                return;
            }
        }
        throw new AssertionError("no song " + title + " on the list screen");
    }

    /** Taps a control after scrolling to it; fails when the window does not show all of it. */
    static void tapShown(int id) {
        View v = Device.top().findViewById(id);
        v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
        Device.settle();
        Rect shown = new Rect();
        assertTrue("the window shows " + v.getResources().getResourceEntryName(id),
                v.getGlobalVisibleRect(shown) && shown.width() == v.getWidth() && shown.height() == v.getHeight());
        Device.tap(v);
    }

    /** Drags a range bar's thumb; from and to are fractions of the track between the thumbs' ends. */
    static void drag(View bar, double from, double to) {
        float r = 12 * bar.getResources().getDisplayMetrics().density, w = bar.getWidth() - 2 * r;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, actions[i], (float) (r + (i == 0 ? from : to) * w), 10, 0));
        }
        Device.settle();
    }

    static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue("a dialog shows", d != null && d.isShowing());
        return d;
    }

    /** Waits for the progress screen to finish its job, then taps its List. */
    static void listAfterJob() {
        assertTrue("the job ends", Device.runUntil(() -> Device.top().findViewById(R.id.progress_upper_layout) != null
                && Device.top().findViewById(R.id.progress_upper_layout).getVisibility() == View.VISIBLE, 120000));
        Device.tap(R.id.ListBtn);
    }

    /** The files that My Studio, in front, lists on its open tab, which must be the given one. */
    static List<String> studioTab(int tab) {
        assertTrue(Device.top() instanceof AudioEdit_SwapMainActivity);
        ViewPager pager = Device.top().findViewById(R.id.pager);
        assertTrue("studio opens on tab " + tab, pager.getCurrentItem() == tab);
        Fragment page = (Fragment) ((FragmentStatePagerAdapter) pager.getAdapter()).instantiateItem(pager, tab);
        ListView list = page.getView().findViewById(R.id.trimfile_list);
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            paths.add(((TrackFile) list.getAdapter().getItem(i)).getSongPath());
        }
        return paths;
    }
}
