/*
 * Checks how the main screen's opener routes a picture by its unlock type and the user's state:
 * credits, unlocked ids, VIP, remove-ads and how recently an interstitial showed. Each test starts
 * the main screen through AppTestSupport and sometimes lets the ad helpers load by moving the
 * looper clock. It then calls UnlockHelper directly or taps a cover. Results are read from the
 * Intent the main activity started next, the latest PopupWindow, the saved unlock info and the ad
 * events logged on the server.
 */
package com.bralazo.color;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.bralazo.color.adapter.MainAdapter;
import com.bralazo.color.bean.ItemInfo;
import com.bralazo.color.bean.UnlockPicBean;
import com.bralazo.color.greendao.model.Record;
import com.bralazo.color.util.PrefsUtil;
import com.bralazo.color.util.UnlockHelper;
import com.chuanmo.android.funcolor.R;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import funcolor.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Opening or unlocking a picture (UnlockHelper) for a user who has bought nothing: the billing
 * client here answers that billing is unavailable, and the ad stand-ins load at once.
 */
@RunWith(RobolectricTestRunner.class)
public class UnlockPictureTest {

    @BeforeClass
    public static void serve() throws Exception {
        AppTestSupport.serve();
    }

    @Before
    public void newUser() throws Exception {
        AppTestSupport.newUser();
    }

    /** Lets the ad helpers' first loads (2.5 s and 5 s after they are made) happen. */
    private static void loadAds() {
        // Until this runs no ad is ready, and an ad picture opens at once without a popup.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
    }

    private static ItemInfo item(String uuid) {
        return ColorAppManager.getInstance().findItemByUuid(uuid);
    }

    /** The picture the activity started, or null when it started nothing. */
    private static String opened(Activity activity, Class<?> screen) {
        // getNextStartedActivity takes the Intent out of the shadow's queue, so each call after an
        // open sees only what that open started.
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // SvgActivity gets the item inside an "args" bundle under "itemInfo", while the share
        // screen gets it as a "data" extra.
        ItemInfo info = screen == SvgActivity.class
                ? next.getBundleExtra("args").getParcelable("itemInfo") : next.getParcelableExtra("data");
        return info.Uuid;
    }

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** This user's ad_show events (the stand-in server keeps every test's events). */
    private static long adsShown(String type, String action) {
        // Events are matched as raw JSON text on user, event name, ad_type and action; the user
        // filter separates this test's events from those of earlier tests.
        String user = "\"user_id\":\"" + ColorAppManager.getInstance().getUserId() + "\"";
        return StandInServer.logEvents().stream().filter(e -> e.contains(user) && e.contains("\"ad_show\"")
                && e.contains("\"ad_type\":\"" + type + "\"") && e.contains("\"action\":\"" + action + "\"")).count();
    }

    /** The cover a user taps for the picture, in the main screen's category pages. */
    @SuppressWarnings("unchecked")
    private static View cover(Activity main, String uuid) throws Exception {
        // Walks the view tree breadth first from the decor view, with views serving as both the
        // queue and the visited list and growing as the index moves. The children of a MainAdapter
        // list are searched but never queued.
        List<View> views = new ArrayList<>(Arrays.asList(main.getWindow().getDecorView()));
        Field items = MainAdapter.class.getDeclaredField("items");
        items.setAccessible(true);
        for (int i = 0; i < views.size(); i++) {
            View view = views.get(i);
            if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() instanceof MainAdapter) {
                RecyclerView list = (RecyclerView) view;
                List<Pair<ItemInfo, Record>> pairs = (List<Pair<ItemInfo, Record>>) items.get(list.getAdapter());
                for (int c = 0; c < list.getChildCount(); c++) {
                    // The child's adapter position indexes the adapter's private items list; only
                    // laid-out children are looked at, so a cover that is not laid out ends in the
                    // AssertionError.
                    int position = list.getChildAdapterPosition(list.getChildAt(c));
                    if (uuid.equals(pairs.get(position).first.Uuid)) {
                        return list.getChildAt(c).findViewById(R.id.image);
                    }
                }
            } else if (view instanceof ViewGroup) {
                for (int c = 0; c < ((ViewGroup) view).getChildCount(); c++) {
                    views.add(((ViewGroup) view).getChildAt(c));
                }
            }
        }
        throw new AssertionError("no cover for " + uuid);
    }

    @Test
    public void adPictureOpensAfterTheRewardedAd() throws Exception {
        MainActivity main = AppTestSupport.startMain().get();
        loadAds();

        cover(main, "p02-fish").performClick();
        PopupWindow popup = popup();
        assertTrue("the reward popup is offered", popup.isShowing());
        assertNull(opened(main, SvgActivity.class));

        // Clicking watch closes the popup, but the picture opens only when the ad's callback,
        // posted to the main looper, runs on idle.
        popup.getContentView().findViewById(R.id.watch).performClick();
        assertFalse(popup.isShowing());
        assertNull("the picture waits for the ad", opened(main, SvgActivity.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("p02-fish", opened(main, SvgActivity.class));
        // The reward event reaches the server in the background, so it is polled for.
        assertTrue(AppTestSupport.await(() -> adsShown("reward", "reward") == 1));
    }

    @Test
    public void iapPictureSpendsAnUnlockCredit() throws Exception {
        // One credit bought earlier, kept where the app keeps it and restored by the splash.
        PrefsUtil.put(RuntimeEnvironment.getApplication(), "unlock_info", "{\"remain\":1,\"uuids\":[]}");
        MainActivity main = AppTestSupport.startMain().get();

        ((ViewGroup) main.findViewById(R.id.radio_group)).getChildAt(1).performClick();
        cover(main, "p03-flower").performClick();

        assertEquals("p03-flower", opened(main, SvgActivity.class));
        // The spent credit is saved as JSON: remain goes from 1 to 0 and the uuid joins uuids,
        // which keeps the picture unlocked.
        UnlockPicBean saved = new Gson().fromJson(ColorAppManager.getInstance().getUnlockInfoJson(), UnlockPicBean.class);
        assertEquals(0, saved.remain);
        assertEquals(Arrays.asList("p03-flower"), saved.uuids);
        assertEquals(0, ColorAppManager.getInstance().getRemainUnlocks());
    }

    @Test
    public void iapPictureWithoutCreditsOpensTheSubscriptionUnlessUnlockedOrVip() throws Exception {
        MainActivity main = AppTestSupport.startMain().get();
        UnlockHelper helper = new UnlockHelper(main);
        ItemInfo flower = item("p03-flower");

        helper.unlockOrOpen(flower, null);
        Intent sub = shadowOf(main).getNextStartedActivity();
        assertEquals(SubActivity.class.getName(), sub.getComponent().getClassName());
        // An empty ringName is what SubscribeTest shows making a close offer the credit pack.
        assertEquals("", sub.getStringExtra("ringName"));

        ColorAppManager.getInstance().addUnlockedId("p03-flower");
        helper.unlockOrOpen(flower, null);
        assertEquals("an unlocked picture opens", "p03-flower", opened(main, SvgActivity.class));

        ColorAppManager.getInstance().removeUnlockedId("p03-flower");
        ColorAppManager.getInstance().setVip(true);
        helper.unlockOrOpen(flower, null);
        assertEquals("a VIP opens it", "p03-flower", opened(main, SvgActivity.class));
        assertEquals("without spending a credit", 0, ColorAppManager.getInstance().getRemainUnlocks());
        // The unlock JSON is still empty, so opening as VIP wrote nothing.
        assertEquals("", ColorAppManager.getInstance().getUnlockInfoJson());
    }

    @Test
    public void adPictureOffersThePopupOnlyWhileLockedWithAnAdReady() throws Exception {
        MainActivity main = AppTestSupport.startMain().get();
        UnlockHelper helper = new UnlockHelper(main);
        ItemInfo fish = item("p02-fish");

        helper.unlockOrOpen(fish, null);
        assertEquals("with no ad loaded yet it opens at once", "p02-fish", opened(main, SvgActivity.class));
        assertNull(popup());

        loadAds();
        helper.unlockOrOpen(fish, null);
        PopupWindow offer = popup();
        assertTrue(offer.isShowing());
        assertNull(opened(main, SvgActivity.class));
        offer.dismiss();

        ColorAppManager.getInstance().addUnlockedId("p02-fish");
        helper.unlockOrOpen(fish, null);
        // Once ads are loaded, even an unlocked ad picture shows an interstitial first; idling the
        // looper runs the step that then starts the screen.
        assertNull("an unlocked picture opens behind an interstitial", opened(main, SvgActivity.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("p02-fish", opened(main, SvgActivity.class));
        ColorAppManager.getInstance().removeUnlockedId("p02-fish");

        // With total 3 and progress [1] the picture is partly done and opens for colouring; with
        // [1,2,3] progress equals the total, so it goes to ShareActivity instead.
        Record started = new Record();
        started.setUuid("p02-fish");
        started.setTotalCount(3);
        started.setProgress(new ArrayList<>(Arrays.asList(1)));
        helper.unlockOrOpen(fish, started);
        assertEquals("a started picture goes on", "p02-fish", opened(main, SvgActivity.class));
        started.setProgress(new ArrayList<>(Arrays.asList(1, 2, 3)));
        helper.unlockOrOpen(fish, started);
        assertEquals("a finished one goes to sharing", "p02-fish", opened(main, ShareActivity.class));
        helper.unlockOrOpenByType(fish, null, 1);
        assertEquals("the daily free slot opens it", "p02-fish", opened(main, SvgActivity.class));

        ColorAppManager.getInstance().setRemoveAds(true);
        helper.unlockOrOpen(fish, null);
        assertEquals("remove-ads opens it at once", "p02-fish", opened(main, SvgActivity.class));
        // The latest popup is still the one offered earlier, so none of the later calls showed a
        // new popup.
        assertSame("no popup was offered after the first", offer, popup());
    }

    @Test
    public void freePicturesOpenBehindAnInterstitialAtMostOncePer45Seconds() throws Exception {
        MainActivity main = AppTestSupport.startMain().get();
        loadAds();
        UnlockHelper helper = new UnlockHelper(main);
        ItemInfo house = item("p01-house");

        helper.unlockOrOpen(house, null);
        assertNull("the picture waits for the ad", opened(main, SvgActivity.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("p01-house", opened(main, SvgActivity.class));
        assertTrue(AppTestSupport.await(() -> adsShown("interstitial", "show") == 1));

        // Moving lastAdShowTime back fakes time passing: 44 s since the last interstitial is under
        // the 45 s gap, so the picture opens at once with no ad.
        ColorAppManager.lastAdShowTime -= 44_000;
        helper.unlockOrOpen(house, null);
        assertEquals("44 s later it opens with no ad", "p01-house", opened(main, SvgActivity.class));

        // Two more seconds make 46 s, past the gap, so an interstitial shows again and the count
        // of shown events reaches 2.
        ColorAppManager.lastAdShowTime -= 2_000;
        helper.unlockOrOpen(house, null);
        assertNull(opened(main, SvgActivity.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("p01-house", opened(main, SvgActivity.class));
        assertTrue(AppTestSupport.await(() -> adsShown("interstitial", "show") == 2));

        // After a further 46 s the gap is passed, so only remove-ads explains opening with no ad;
        // the sleep gives any extra event time to reach the server before the count is checked
        // again at 2.
        ColorAppManager.lastAdShowTime -= 46_000;
        ColorAppManager.getInstance().setRemoveAds(true);
        new UnlockHelper(main).unlockOrOpen(house, null);
        assertEquals("remove-ads opens it with no ad", "p01-house", opened(main, SvgActivity.class));
        Thread.sleep(300);
        assertEquals(2, adsShown("interstitial", "show"));
    }
}
