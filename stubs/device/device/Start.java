/*
 * The start command (README): boots the app on the Robolectric device from its launcher, with
 * the audio files of the folder given as -Dmusic=DIR copied into the phone's Music folder; writes
 * a PNG of the main screen (-Dpng, default target/main-screen.png) and prints the labels it shows
 * and how many songs the library holds. Run alone: mvn test -Dtest=Start -Dmusic=DIR
 */
package device;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rensaro.mymusic.StaticVariableClass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Device.boot(true);
        String music = System.getProperty("music");
        if (music != null) {
            Device.copySongs(new File(music));
        }
        Activity main = Device.launch();
        View root = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("png", "target/main-screen.png"));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<String> labels = new ArrayList<>();
        collect(root, labels);
        System.out.println("screen: " + main.getClass().getSimpleName() + ", picture: " + png.getAbsolutePath());
        System.out.println("labels: " + labels);
        System.out.println("songs in the library: " + StaticVariableClass.origanal_data_main.size());
    }

    private static void collect(View v, List<String> labels) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            labels.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), labels);
            }
        }
    }
}
