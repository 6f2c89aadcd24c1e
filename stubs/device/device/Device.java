/*
 * The phone, for running the app under Robolectric (stubs/device). Robolectric only records what
 * the app asks of the system; this class does it as the phone would: it puts songs on the
 * emulated external storage and its MediaStore (MediaStoreProvider), starts the services and
 * activities the app asks for, runs their lifecycles, hands activity results back, answers
 * permission requests as the user chooses, answers the contact picker (ContactsProvider), and
 * lets the main looper's clock run with real time while the app's threads work.
 */
package device;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.content.FileProvider;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

public final class Device {
    /** How the user answers a permission request. */
    public enum Answer { ALLOW, DENY, DENY_ALWAYS }

    public static MediaStoreProvider media;
    public static ContactsProvider contacts;
    /** Intents for other apps (player, share sheet, settings, recorder), in order. */
    public static final List<Intent> outside = new ArrayList<>();
    public static Answer answer = Answer.ALLOW;

    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final List<Screen> screens = new ArrayList<>();
    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private static final AtomicInteger backgroundWork = new AtomicInteger();
    private static ExecutorService binder = Executors.newCachedThreadPool();
    private static long clock;
    private static int startId;

    private static final class Screen {
        ActivityController<? extends Activity> controller;
        Activity requester;
        Intent intent;
        int requestCode;
        boolean stopped;
        ShadowActivity.PermissionsRequest answered;
    }

    private Device() {
    }

    /**
     * A phone with mounted storage and its MediaStore; storage access was granted by the user
     * earlier unless storageGranted is false.
     */
    public static Application boot(boolean storageGranted) {
        screens.clear();
        services.clear();
        outside.clear();
        answer = Answer.ALLOW;
        backgroundWork.set(0);
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File storage = Environment.getExternalStorageDirectory();
        ShadowStatFs.registerStats(storage, (int) (storage.getTotalSpace() / 4096),
                (int) (storage.getFreeSpace() / 4096), (int) (storage.getUsableSpace() / 4096));
        // The phone's storage root lists "emulated" (FilePicker starts at /storage and maps that
        // entry to the external storage directory); on this machine it is an empty folder.
        new File("/storage/emulated").mkdirs();
        // The storage folder changes from test to test, and FileProvider keeps the roots it read.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        media = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        contacts = Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            long ms = Probe.durationMs(pathOf(source));
            return ms < 0 ? null : new ShadowMediaPlayer.MediaInfo((int) ms, 0);
        });
        if (storageGranted) {
            shadowOf(app).grantPermissions(STORAGE);
        } else {
            shadowOf(app).denyPermissions(STORAGE);
        }
        clock = System.currentTimeMillis();
        return app;
    }

    /** The phone's Music folder. */
    public static File music() {
        File dir = new File(Environment.getExternalStorageDirectory(), "Music");
        dir.mkdirs();
        return dir;
    }

    /** Copies the audio files of a folder into the phone's Music folder. */
    public static void copySongs(File from) throws Exception {
        File[] files = from.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isFile()) {
                    Files.copy(f.toPath(), new File(music(), f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /**
     * Records a tone of the given length into a file on the phone, with a title tag; extra ffmpeg
     * output options (e.g. "-b:a", "192k") may follow.
     */
    public static File song(String relativePath, double seconds, String title, String... options) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), relativePath);
        file.getParentFile().mkdirs();
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-v", "error", "-nostdin", "-f", "lavfi", "-i",
                "sine=frequency=" + (300 + Math.abs(title.hashCode()) % 600) + ":duration=" + seconds,
                "-metadata", "title=" + title));
        command.addAll(Arrays.asList(options));
        command.addAll(Arrays.asList("-y", file.getAbsolutePath()));
        Process p = new ProcessBuilder(command).inheritIO().start();
        if (p.waitFor() != 0) {
            throw new IllegalStateException("ffmpeg could not write " + file);
        }
        return file;
    }

    /** Opens the app from its launcher icon. */
    public static Activity launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        open(launcher, -1, null);
        settle();
        return top();
    }

    /** The screen in front. */
    public static Activity top() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            if (!screens.get(i).controller.get().isFinishing()) {
                return screens.get(i).controller.get();
            }
        }
        return null;
    }

    /** Whether a service of that class has started and not stopped. */
    public static boolean running(Class<? extends Service> service) {
        return services.containsKey(service.getName());
    }

    /** Taps a view of the screen in front, then lets the phone handle what follows. */
    public static void tap(int id) {
        View v = top().findViewById(id);
        if (v == null) {
            throw new IllegalStateException("no view " + id + " on " + top());
        }
        tap(v);
    }

    public static void tap(View v) {
        v.performClick();
        settle();
    }

    /** Handles everything pending, then a little more. */
    public static void settle() {
        for (int i = 0; i < 5; i++) {
            step();
        }
        while (backgroundWork.get() > 0) {
            step();
        }
    }

    /** Lets the phone run until the condition holds; false on timeout. */
    public static boolean runUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            step();
            if (condition.getAsBoolean()) {
                settle();
                return true;
            }
        }
        return false;
    }

    /** Runs work off the main thread, as the phone's system services call back. */
    static void background(final Runnable work) {
        backgroundWork.incrementAndGet();
        binder.execute(() -> {
            try {
                work.run();
            } finally {
                backgroundWork.decrementAndGet();
            }
        });
    }

    /** One turn of the phone: time, the main looper, services, screens, permissions. */
    public static void step() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        long now = System.currentTimeMillis();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, now - clock)));
        clock = now;
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // A receiver registered while a screen is in front belongs to that screen; DeviceReceiver
        // hands it that screen in onReceive (Robolectric records the ContextImpl all screens share).
        for (ShadowApplication.Wrapper w : app.getRegisteredReceivers()) {
            if (w.context == RuntimeEnvironment.getApplication().getBaseContext() && top() != null) {
                w.context = top();
            }
        }
        Intent intent;
        while ((intent = app.getNextStoppedService()) != null) {
            ServiceController<? extends Service> c = services.remove(className(intent));
            if (c != null) {
                c.destroy();
            }
        }
        while ((intent = app.getNextStartedService()) != null) {
            startService(intent);
        }
        for (String name : new ArrayList<>(services.keySet())) {
            ServiceController<? extends Service> c = services.get(name);
            if (shadowOf(c.get()).isStoppedBySelf()) {
                services.remove(name).destroy();
            }
        }
        while ((intent = app.getNextStartedActivity()) != null) {
            open(intent, app.getNextStartedActivityForResult().requestCode, top());
        }
        closeFinished();
        answerPermissions();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private static void startService(Intent intent) {
        String name = className(intent);
        ServiceController<? extends Service> c = services.get(name);
        try {
            if (c == null) {
                c = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                services.put(name, c);
            }
            c.withIntent(intent).startCommand(0, ++startId);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("no service " + name, e);
        }
    }

    @SuppressWarnings("unchecked")
    private static void open(Intent intent, int requestCode, Activity requester) {
        String name = className(intent);
        Class<? extends Activity> cls = null;
        try {
            cls = name == null ? null : (Class<? extends Activity>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            cls = null;
        }
        if (cls == null) {
            outside.add(intent);
            if (Intent.ACTION_PICK.equals(intent.getAction()) && intent.getData() != null
                    && ContactsContract.AUTHORITY.equals(intent.getData().getAuthority()) && requestCode >= 0) {
                shadowOf(requester).receiveResult(intent, Activity.RESULT_OK,
                        new Intent().setData(contacts.pick()));
            }
            return;
        }
        Screen below = screens.isEmpty() ? null : screens.get(screens.size() - 1);
        if (below != null && !below.stopped) {
            below.controller.pause();
        }
        Screen s = new Screen();
        s.intent = intent;
        s.requester = requestCode >= 0 ? requester : null;
        s.requestCode = requestCode;
        s.controller = Robolectric.buildActivity(cls, intent).setup();
        screens.add(s);
        if (below != null && !below.stopped && !below.controller.get().isFinishing()) {
            below.controller.stop();
            below.stopped = true;
        }
    }

    private static void closeFinished() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            Screen s = screens.get(i);
            Activity a = s.controller.get();
            if (!a.isFinishing()) {
                continue;
            }
            boolean wasTop = i == screens.size() - 1;
            screens.remove(i);
            if (!s.stopped) {
                s.controller.pause();
            }
            if (s.requester != null && !s.requester.isFinishing()) {
                ShadowActivity shadow = shadowOf(a);
                shadowOf(s.requester).receiveResult(s.intent, shadow.getResultCode(), shadow.getResultIntent());
            }
            if (wasTop && !screens.isEmpty()) {
                Screen back = screens.get(screens.size() - 1);
                if (back.stopped) {
                    back.controller.restart().resume();
                    back.stopped = false;
                } else {
                    back.controller.resume();
                }
            }
            if (!s.stopped) {
                s.controller.stop();
            }
            s.controller.destroy();
        }
    }

    private static void answerPermissions() {
        for (Screen s : new ArrayList<>(screens)) {
            Activity a = s.controller.get();
            ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
            if (r == null || r == s.answered) {
                continue;
            }
            s.answered = r;
            int[] results = new int[r.requestedPermissions.length];
            for (int i = 0; i < results.length; i++) {
                results[i] = answer == Answer.ALLOW ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
                shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(
                        r.requestedPermissions[i], answer == Answer.DENY);
            }
            if (answer == Answer.ALLOW) {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(r.requestedPermissions);
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
            }
            a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, results);
        }
    }

    private static String className(Intent intent) {
        ComponentName c = intent.getComponent();
        return c == null ? null : c.getClassName();
    }

    private static String pathOf(org.robolectric.shadows.util.DataSource source) {
        try {
            java.lang.reflect.Field f = source.getClass().getDeclaredField("dataSource");
            f.setAccessible(true);
            return (String) f.get(source);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
