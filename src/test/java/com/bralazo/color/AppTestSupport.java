package com.bralazo.color;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.bralazo.color.ads.applovin.InterstitialAdHelper;
import com.bralazo.color.ads.applovin.RewardedAdHelper;
import com.bralazo.color.ads2.NativeAdLoader;
import com.bralazo.color.bean.UnlockPicBean;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.lang.reflect.Field;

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

    /**
     * Starts the app as a user does: SplashActivity, then the MainActivity it opens.
     */
    public static ActivityController<MainActivity> startMain() throws Exception {
        Intent main = awaitStarted(Robolectric.buildActivity(SplashActivity.class).setup().get());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, main).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * The purchase and ad state of a new user in a new process: nothing bought or unlocked, no
     * ad shown yet, and no ad helper made (the shared ones load their first ad 2.5 s / 5 s after
     * they are made). Call before startMain.
     */
    public static void newUser() throws Exception {
        ColorAppManager manager = ColorAppManager.getInstance();
        manager.setVip(false);
        manager.setRemoveAds(false);
        manager.setUnlockInfo(new UnlockPicBean());
        manager.setUnlockEnabled(false);
        manager.setInterstitialReady(false);
        manager.setNativeAd(null);
        manager.setBannerNativeAd(null);
        Field unlocked = ColorAppManager.class.getDeclaredField("unlockedIds");
        unlocked.setAccessible(true);
        ((java.util.Set<?>) unlocked.get(manager)).clear();
        ColorAppManager.lastAdShowTime = 0L;
        NativeAdLoader.loading = false;
        SvgActivity.forceUnlockDialog = false;
        for (Class<?> helper : new Class<?>[]{InterstitialAdHelper.class, RewardedAdHelper.class}) {
            Field instance = helper.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }
}
