package com.bralazo.color;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.io.IOException;

import funcolor.server.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests: points the app at the stand-in server and waits for the app's own
 * background work (OkHttp callbacks, tasks) while the main looper runs.
 */
public class AppTestSupport {

    /**
     * Starts the stand-in server once and points the app at it; call before the Application is
     * created (from @BeforeClass).
     */
    public static String serve() throws IOException {
        String url = StandInServer.getBaseUrl() != null ? StandInServer.getBaseUrl() : StandInServer.start();
        System.setProperty("funcolor.server", url);
        return url;
    }

    /**
     * Runs the main looper until the activity starts another one, for at most ten seconds.
     */
    public static Intent awaitStarted(Activity activity) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(50);
        }
        return null;
    }

    /**
     * Runs the main looper until the condition holds, for at most ten seconds.
     */
    public static boolean await(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }
}
