package com.pelrador;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pelrador.db.DBOPAdapter;
import com.pelrador.manager.CacheManger;
import com.pelrador.manager.UserManger;

import org.androidannotations.api.BackgroundExecutor;
import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;

import muguo.mygrowth.R;

import static org.robolectric.Shadows.shadowOf;

/** Runs the app as its launcher does, under Robolectric (the host), against the backend stand-in. */
public final class AppRun {
    private AppRun() {
    }

    /** Starts the backend stand-in (once per JVM); the JVM proxy setting then points the app at it. */
    public static int backend() {
        return server.BackendServer.start();
    }

    /**
     * Ends the app's process: its singletons are emptied, so the next test's Application starts them anew
     * (Robolectric makes a new Application for each test but keeps static fields for the whole JVM). Test
     * classes call it after each test.
     */
    public static void newProcess() throws Exception {
        // the test's background work ends first, and what it posts back runs while its world still stands
        idle();
        // Only static fields typed as the class itself are cleared, which are the singleton
        // instances. Any other static state of these three classes carries over to the next test.
        for (Class<?> c : new Class<?>[]{UserManger.class, CacheManger.class, DBOPAdapter.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                    // setAccessible lets this reach private fields. A static final field would
                    // still make set throw IllegalAccessException.
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    /** Whether the app's background work (AndroidAnnotations' executor) is still running or queued. */
    private static boolean backgroundBusy() {
        // The cast assumes the executor is a ThreadPoolExecutor. The queue is checked as well as
        // the active count, because a task still waiting in the queue is not yet active.
        ThreadPoolExecutor background = (ThreadPoolExecutor) BackgroundExecutor.DEFAULT_EXECUTOR;
        return background.getActiveCount() > 0 || !background.getQueue().isEmpty();
    }

    /** Waits until the app's background work is done and what it posts back has run, as a user reading the screen would. */
    public static void idle() throws Exception {
        // waitFor idles the main looper while it polls, so replies posted back are handled. Its
        // false result after 10 s is ignored, so idle returns even if work still runs.
        waitFor(() -> !backgroundBusy(), 10000);
        // This gives work started by those posted replies a short time to start and post back in
        // turn.
        settle(100);
    }

    /** Waits until the app's background work is done, without running what it posts back to the UI thread. */
    public static void backgroundDone() throws Exception {
        // The main looper is never run here, so a test can inspect state before posted updates are
        // applied. There is no time limit: background work that never ends blocks here forever.
        while (backgroundBusy()) {
            Thread.sleep(20);
        }
    }

    /** The manifest's launcher activity, created, started and resumed. */
    public static ActivityController<Activity> launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // a device has its picture decoder loaded before an app starts (the zygote preloads it); the host's native
        // one first decodes here, on the main thread, not at once on several of the app's thumbnail threads, where
        // its start can stall the JVM (seen on Arm)
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // This is a 1x1 picture encoded and then decoded once, only to load the decoder.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        BitmapFactory.decodeStream(new ByteArrayInputStream(png.toByteArray()));
        // the user allows what the app asks for at its start (storage, location, audio, camera, calls)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA, Manifest.permission.CALL_PHONE);
        // This is null when the manifest has no launcher activity, and the next line then throws a
        // NullPointerException.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        @SuppressWarnings("unchecked")
        Class<Activity> cls = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() runs create, start, postCreate and resume, then makes the activity visible.
        return Robolectric.buildActivity(cls, intent).setup();
    }

    /** The activity that the given one started last, created, started and resumed as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> next(Activity from) throws Exception {
        // getNextStartedActivity removes the intent it returns, so each started activity is taken
        // only once. Starts made through the application context are recorded on the application
        // instead of the activity.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        // If nothing was started, intent is null here and this line throws.
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> shown = Robolectric.buildActivity(cls, intent).setup();
        idle(); // what the screen loads at its start is in before the user acts on it
        return shown;
    }

    /**
     * Taps, then leaves the screen (paused, stopped, destroyed) before the request that the tap made is answered:
     * the app's AsyncTasks run one at a time, so the request waits behind a held task until the screen is gone.
     * Returns once the late reply has been handled.
     */
    public static void leaveBeforeTheReply(ActivityController<? extends Activity> screen, Runnable tap) throws Exception {
        // The order matters. The held task blocks the serial executor, so the tap's task queues
        // behind it. The answered task queues after the tap's, so it runs only once the tap's task
        // is done.
        CountDownLatch held = new CountDownLatch(1);
        CountDownLatch answered = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                held.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        tap.run();
        // If the tap queued no AsyncTask, answered counts down right after held is released.
        AsyncTask.SERIAL_EXECUTOR.execute(answered::countDown);
        // The screen is destroyed while its request is still queued behind the held task.
        screen.pause().stop().destroy();
        held.countDown();
        waitFor(() -> answered.getCount() == 0, 10000);
        // This lets the late reply's posting back to the UI thread run on the destroyed screen.
        settle(100);
    }

    /** Sends a JSON body to the backend, as any client of it would (for a test's own set-up). */
    public static JSONObject post(String path, String json) throws Exception {
        // Neither the status code nor the response is checked. For an error status, getInputStream
        // throws an IOException.
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.example/index.php/Api/" + path + ".html").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(json.getBytes("UTF-8"));
        // The \A delimiter reads the whole body as one token. An empty body is read as "{}".
        Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A");
        return new JSONObject(in.hasNext() ? in.next() : "{}");
    }

    /** An account registered by phone through the backend's own code check. */
    public static void register(String phone, String password, String realname) throws Exception {
        post("Public/sendchecknum_phone", new JSONObject().put("phone", phone).toString());
        post("Member/reg_phone", new JSONObject().put("phone", phone).put("password", password)
                .put("telverify", server.BackendServer.lastCode(phone)).put("realname", realname).toString());
    }

    /** Logs in on the app's login form and returns the main screen it opens. */
    public static ActivityController<Activity> login(String username, String password) throws Exception {
        final Activity login = launch().get();
        ((EditText) login.findViewById(R.id.login_username)).setText(username);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_loginbtn).performClick();
        // peek leaves the intent in place, so next() can still take it. If login starts nothing
        // within 5 s, next() throws.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null, 5000);
        return next(login);
    }

    /** Runs the main looper until the condition holds (background work and HTTP included), at most the given time. */
    public static boolean waitFor(Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            // The looper is idled before each check, so a condition that posted work makes true is
            // seen at once. Even a wait of 0 ms idles once.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            // The condition is tested before the deadline, so a condition that holds at the
            // deadline still returns true.
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
        }
    }

    /** Lets the app's background work and what it posts back run for a while. */
    public static void settle(long millis) throws Exception {
        // The condition is never true, so this always runs for the full time.
        waitFor(() -> false, millis);
    }

    /** The texts shown on the screen, in layout order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // A view that is INVISIBLE or GONE is skipped along with its whole subtree.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            CharSequence hint = ((TextView) v).getHint();
            // Text wins over the hint. A hint is added only when the text is empty. For example,
            // an empty field with hint "搜索" gives "[搜索]".
            if (t != null && t.length() > 0) {
                out.add(t.toString());
            } else if (hint != null && hint.length() > 0) {
                out.add("[" + hint + "]");
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    /** The shown TextView (or Button) with this text, or null. */
    public static View byText(View root, String text) {
        // The match is on the exact full text. Only the matched view's own visibility is checked,
        // and the first match in depth-first child order is returned.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.getVisibility() == View.VISIBLE) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = byText(((ViewGroup) root).getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** Draws the activity's window into a PNG under target/. */
    public static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Before layout the size is 0, and createBitmap throws on 0, so each side is at least 1
        // pixel.
        int w = Math.max(root.getWidth(), 1);
        int h = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist, or FileOutputStream throws.
        File file = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
