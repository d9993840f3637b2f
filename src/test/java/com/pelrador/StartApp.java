package com.pelrador;

import android.app.Activity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The app's start (README): the backend stand-in, then the manifest's launcher under Robolectric;
 * prints the screen's texts and leaves target/start.png. Not part of the test suite (its name is no *Test).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @BeforeClass
    public static void backend() {
        System.out.println("backend stand-in on port " + AppRun.backend());
    }

    @Test
    public void start() throws Exception {
        Activity activity = AppRun.launch().get();
        AppRun.settle(1500);
        File png = AppRun.screenshot(activity, "start");
        System.out.println("screen: " + activity.getClass().getName());
        // Only the activity's own window is walked; a dialog has a window of its own, so its texts
        // are not listed.
        for (String text : AppRun.texts(activity.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
        System.out.println("picture: " + png.getPath());
    }
}
