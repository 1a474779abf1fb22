/*
 * Tests, under Robolectric, whether ads reach the screen for a new user. Each test resets purchase
 * and ad state through AppTestSupport.newUser, walks from the splash to the My Artworks tab and
 * then into a colouring screen for p01-house, and checks the native ad view, the banner container
 * and the events a BubbleTimer reports. The two tests differ only in the remove-ads flag, which is
 * set before any screen starts.
 */
package com.bralazo.color;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.bralazo.color.ad.BubbleTimer;
import com.chuanmo.android.funcolor.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Where the banner, native and reward-bubble ads show (the interstitial and rewarded ones are in
 * UnlockPictureTest): only for a user with neither VIP nor remove-ads.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /**
     * Runs once before the tests so the funcolor.server property already names StandInServer when
     * the Application is created.
     */
    @BeforeClass
    public static void serve() throws Exception {
        AppTestSupport.serve();
    }

    /**
     * Clears the purchase, unlock and ad state that static fields keep between tests, so each test
     * starts not ad-free and with no ad helper made.
     */
    @Before
    public void newUser() throws Exception {
        AppTestSupport.newUser();
    }

    /**
     * Advances the main looper's clock by whole seconds and runs every message due in that span,
     * so timers fire without real waiting.
     */
    private static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * A null view counts as not shown, so a missing ad view fails the positive checks instead of
     * throwing.
     */
    private static boolean shown(View view) {
        return view != null && view.isShown();
    }

    /** The native ad of the main screen's My Artworks tab and the banner of the colouring screen. */
    private static View[] adViews() throws Exception {
        // The two idle seconds let the main screen's delayed work run before the My Artworks tab
        // is clicked.
        MainActivity main = AppTestSupport.startMain().get();
        idleFor(2);
        main.findViewById(R.id.art_layout).performClick();
        idleFor(1);
        // SvgActivity.start only records an intent on the main activity; the next line builds the
        // colouring screen from that recorded intent.
        SvgActivity.start(main, ColorAppManager.getInstance().findItemByUuid("p01-house"));
        SvgActivity svg = Robolectric.buildActivity(SvgActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        idleFor(1);
        // Index 0 is the main screen's native ad template and index 1 the colouring screen's
        // banner container; both tests rely on this order.
        return new View[]{main.findViewById(R.id.ads_template), svg.findViewById(R.id.ad_container)};
    }

    /** The bubble events a colouring screen gets from its BubbleTimer, started twice 9 s apart. */
    private static List<String> bubbles() {
        List<String> events = new ArrayList<>();
        BubbleTimer timer = new BubbleTimer();
        timer.setOnADBubbleListener(new BubbleTimer.BubbleListener() {
            @Override
            public void onBubbleTimeout(int duration) {
                events.add("timeout " + duration);
            }

            @Override
            public void onBubbleShown(int duration) {
                events.add("shown " + duration);
            }
        });
        // Each start is followed by nine idle seconds; the expected event lists in the tests come
        // from these two runs together.
        timer.startTimer();
        idleFor(9);
        timer.startTimer();
        idleFor(9);
        return events;
    }

    @Test
    public void adsShowWhileVipAndRemoveAdsAreOff() throws Exception {
        View[] ads = adViews();
        assertNotNull("the main native ad is loaded", ColorAppManager.getInstance().getNativeAd());
        assertTrue("the native ad in My Artworks", shown(ads[0]));
        // A child count of one means the container holds a single ad view, so a second view added
        // by a repeated load would fail.
        assertEquals(1, ((ViewGroup) ads[0]).getChildCount());
        assertTrue("the banner", shown(ads[1]));
        assertEquals(1, ((ViewGroup) ads[1]).getChildCount());
        // With ads on, the two runs yield exactly one timeout event and then one shown event, each
        // reporting 10000.
        assertEquals(Arrays.asList("timeout 10000", "shown 10000"), bubbles());
    }

    @Test
    public void noAdsShowWithRemoveAds() throws Exception {
        // The flag is set before adViews, so every screen it starts already sees remove-ads when
        // it is created.
        ColorAppManager.getInstance().setRemoveAds(true);
        View[] ads = adViews();
        assertNull(ColorAppManager.getInstance().getNativeAd());
        assertFalse(shown(ads[0]));
        assertFalse(shown(ads[1]));
        // With remove-ads on, the timer reports no events across both runs.
        assertTrue(bubbles().isEmpty());
    }
}
