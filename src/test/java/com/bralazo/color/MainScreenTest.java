/*
 * Drives MainActivity under Robolectric the way a user would, starting from the intent the splash
 * screen produces on the served config. Every test gets its screen from startMain, which seeds
 * GreenDao records, swaps the ColorAppManager billing service by reflection or runs a setup
 * Runnable, then waits until the first category page has rows. The helpers find a ViewPager page
 * by its left offset, tap banners after their debounce, and read the picture uuid from an intent
 * aimed at SvgActivity. The purchases list is the one piece of per-test state; only the proxy from
 * billingRecorder writes to it.
 */
package com.bralazo.color;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bralazo.color.bean.ItemInfo;
import com.bralazo.color.bean.ThemeBean;
import com.bralazo.color.billing.BillingApi;
import com.bralazo.color.fragment.ArtFragment;
import com.bralazo.color.fragment.DailyFragment;
import com.bralazo.color.fragment.FeaturedFragment;
import com.bralazo.color.fragment.MainFragment;
import com.bralazo.color.greendao.GreenDaoManager;
import com.bralazo.color.greendao.model.Record;
import com.bralazo.color.util.GsonHolder;
import com.chuanmo.android.funcolor.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen's jobs as a user meets them: the splash opens MainActivity on the served sample
 * config, then its tabs, banners, collections, daily pictures and artworks are tapped.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Holds one entry per buy-prefixed call on the proxy billing service: the method name, a
     * space, then the call's second argument. JUnit makes a new instance for each test, so the
     * list starts empty every time.
     */
    private final List<String> purchases = new ArrayList<>();

    @BeforeClass
    public static void serve() throws Exception {
        // Runs once for the whole class, before the first test. Every test below reads its
        // categories, banners and pictures from what this serves.
        AppTestSupport.serve();
    }

    @Before
    public void newUser() throws Exception {
        // Runs before every test, so no test depends on what an earlier one saved or switched on.
        AppTestSupport.newUser();
    }

    /**
     * The de qualifier loads German resources, which is why the tab labels are checked as German
     * words.
     */
    @Test
    @Config(qualifiers = "de")
    public void categoryTabsShowTheirPicturesAndATapOpensOne() throws Exception {
        MainActivity main = startMain().get();
        MainFragment library = fragment(main, MainFragment.class);
        RadioGroup tabs = library.getView().findViewById(R.id.radio_group);
        assertEquals("Tiere", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("Pflanzen", ((TextView) tabs.getChildAt(1)).getText().toString());
        assertEquals("Orte", ((TextView) tabs.getChildAt(2)).getText().toString());

        // A click on the third radio button moves the category pager to index 2. page() then waits
        // until that page has been laid out.
        tabs.getChildAt(2).performClick();
        RecyclerView places = page(library.getView().findViewById(R.id.viewPager), 2);
        assertEquals(3, places.getAdapter().getItemCount());
        // The newest first (ties keep the config's order): the house, the boat, the window.
        places.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image).performClick();
        assertEquals("p01-house", svgItem(AppTestSupport.awaitStarted(main)));

        // Dragging the list up slides the bottom bar out of view.
        View bottomBar = main.findViewById(R.id.bottom);
        long t = SystemClock.uptimeMillis();
        // The finger goes down at (100, 300). Every move below reuses downTime t, which is what
        // ties them into one gesture.
        places.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        for (int i = 1; i <= 10; i++) {
            // At step i the finger is at y = 300 - 20i and time t + 10i ms. After ten steps it is
            // at y = 100, a 200 px drag upward in 100 ms. No ACTION_UP is sent.
            places.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, 300 - i * 20, 0));
        }
        // Slid fully out means a bottom margin equal to minus the bar's own height.
        assertEquals(-bottomBar.getHeight(), ((ViewGroup.MarginLayoutParams) bottomBar.getLayoutParams()).bottomMargin);
    }

    @Test
    public void badgesFollowUnlockTypeProgressAndPurchases() throws Exception {
        // The boat is saved as 1 of 4 cells done and modified at time 0. That progress is what
        // removes its ad tag further down.
        ActivityController<MainActivity> controller = startMain(record("p05-boat", "progress", 1, 4, 0));
        MainFragment library = fragment(controller.get(), MainFragment.class);
        RadioGroup tabs = library.getView().findViewById(R.id.radio_group);
        ViewPager pager = library.getView().findViewById(R.id.viewPager);

        // Animals: the owl (free, of the newest day) is new and untagged; the fish (ad) has the
        // video tag.
        assertBadges(page(pager, 0), 0, true, 0);
        // Passing 0 as the tag means the tag view must be GONE. Any other value must match the
        // resource the tag view was drawn from.
        assertBadges(page(pager, 0), 1, false, R.drawable.tag_video);
        // Plants: the flower (iap) has the VIP tag.
        tabs.getChildAt(1).performClick();
        assertBadges(page(pager, 1), 0, false, R.drawable.tag_vip);
        // Places: the house (free) is untagged; the boat (ad) has progress, so it is untagged.
        tabs.getChildAt(2).performClick();
        assertBadges(page(pager, 2), 0, false, 0);
        assertBadges(page(pager, 2), 1, false, 0);

        // Removing ads drops the video tag but not the VIP tag; VIP drops every tag.
        ColorAppManager.getInstance().setRemoveAds(true);
        // Switching back to the Animals tab makes the pager show page 0 again. assertBadges then
        // waits for the rebind that reflects the remove-ads flag.
        tabs.getChildAt(0).performClick();
        assertBadges(page(pager, 0), 1, false, 0);
        tabs.getChildAt(1).performClick();
        assertBadges(page(pager, 1), 0, false, R.drawable.tag_vip);
        ColorAppManager.getInstance().setVip(true);
        // Page 1 is already showing, so no tab click would rebind it. Pausing and resuming does,
        // and assertBadges waits for that rebind.
        controller.pause().resume();
        assertBadges(page(pager, 1), 0, false, 0);
    }

    @Test
    public void bannerTapsActByType() throws Exception {
        // The recorder replaces the billing service before MainActivity is built. A remove-ads
        // banner tap therefore lands in purchases instead of reaching a store.
        MainActivity main = startMain(billingRecorder()).get();
        MainFragment library = fragment(main, MainFragment.class);
        // The banner container holds its pager as child 0.
        ViewPager banner = (ViewPager) ((ViewGroup) library.getView().findViewById(R.id.banner)).getChildAt(0);
        ViewPager categories = library.getView().findViewById(R.id.viewPager);
        ViewPager mainTabs = main.findViewById(R.id.viewPager);
        // Config order, without the reference_link banner, which is not shown.
        assertEquals(6, banner.getAdapter().getCount());

        tapBanner(banner, 0);
        // Tapping banner 0 moves the inner category pager, not the main tabs.
        assertEquals("anchor: the Plants category", 1, categories.getCurrentItem());
        tapBanner(banner, 1);
        // Robolectric only records started intents and does not launch them, so each tap is
        // checked through the intent it queued.
        Intent collection = AppTestSupport.awaitStarted(main);
        assertEquals(FeaturedContentActivity.class.getName(), collection.getComponent().getClassName());
        assertEquals("t1-sea", ((ThemeBean) collection.getParcelableExtra("theme")).ThemeUuid);
        tapBanner(banner, 2);
        assertEquals("p04-owl", svgItem(AppTestSupport.awaitStarted(main)));
        tapBanner(banner, 3);
        assertEquals(SubActivity.class.getName(), AppTestSupport.awaitStarted(main).getComponent().getClassName());
        tapBanner(banner, 4);
        // The list holds exactly one entry. This proves the remove-ads banner made a single buy
        // call and that no earlier tap bought anything.
        assertEquals(Arrays.asList("buy com.chuanmo.android.funcolor.removeads"), purchases);
        tapBanner(banner, 5);
        assertEquals("daily: the Daily tab", 2, mainTabs.getCurrentItem());

        ColorAppManager.getInstance().setVip(true);
        // Banner 3 is tapped again with VIP on. Instead of opening SubActivity, it only shows a
        // toast.
        tapBanner(banner, 3);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(main.getString(R.string.you_are_already_a_vip), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCollectionShowsItsLocksAndOpensOrSellsItsPictures() throws Exception {
        // Uses the same boat record as the badge test, so the boat is started while the fish has
        // no record.
        MainActivity main = startMain(billingRecorder(), record("p05-boat", "progress", 1, 4, 0)).get();
        main.findViewById(R.id.feature_layout).performClick();
        RecyclerView themes = fragment(main, FeaturedFragment.class).getView().findViewById(R.id.rv_featured);
        // The featured list fills asynchronously. It is read only after exactly one theme row is
        // attached.
        AppTestSupport.await(() -> themes.getChildCount() == 1);
        assertEquals("By the Sea", ((TextView) themes.getChildAt(0).findViewById(R.id.feature_title)).getText().toString());
        themes.getChildAt(0).performClick();
        Intent open = AppTestSupport.awaitStarted(main);
        assertEquals(FeaturedContentActivity.class.getName(), open.getComponent().getClassName());

        // The collection screen is built from the captured intent, so it gets the same theme extra
        // the tap put in.
        ActivityController<FeaturedContentActivity> controller = Robolectric.buildActivity(FeaturedContentActivity.class, open).setup();
        FeaturedContentActivity collection = controller.get();
        // An alpha of 255 means the price button's background is fully opaque.
        assertEquals("Buy Now draws in its colour", 255, collection.findViewById(R.id.featured_price).getBackground().getAlpha());
        RecyclerView grid = collection.findViewById(R.id.rv_content);
        // The grid holds the collection's two pictures, the fish at position 0 and the boat at
        // position 1.
        AppTestSupport.await(() -> grid.getChildCount() == 2);
        View fish = grid.findViewHolderForAdapterPosition(0).itemView;
        View boat = grid.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(View.VISIBLE, fish.findViewById(R.id.iv_lock).getVisibility());
        assertEquals("a started picture is open", View.GONE, boat.findViewById(R.id.iv_lock).getVisibility());

        // A locked picture offers the collection for sale.
        fish.performClick();
        // The popup is looked up on the application shadow, which keeps the most recently shown
        // PopupWindow.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.vip).performClick();
        // The VIP button of this popup buys the collection's product, not a subscription. The
        // recorded entry carries that product id.
        assertEquals(Arrays.asList("buy com.chuanmo.android.funcolor.world"), purchases);

        // Once the picture is unlocked, it shows no lock and opens for colouring.
        ColorAppManager.getInstance().addUnlockedId("p02-fish");
        // Pause then resume makes the grid rebind, so the new unlocked id is picked up.
        controller.pause().resume();
        // await's result is asserted, so a lock that never hides fails here rather than at the tap
        // below.
        assertTrue(AppTestSupport.await(() -> grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_lock).getVisibility() == View.GONE));
        Thread.sleep(2000); // taps within 2 s of the last one are dropped
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The picture is started by the collection screen, so the intent is read from its shadow,
        // not from main's.
        Intent svg = shadowOf(collection).getNextStartedActivity();
        assertEquals("p02-fish", svgItem(svg));
        assertFalse(svg.getBundleExtra("args").getBoolean("isaccessed"));

        // Built with no intent at all, the screen has no theme to show.
        assertTrue("without a collection the screen closes", Robolectric.buildActivity(FeaturedContentActivity.class).setup().get().isFinishing());
    }

    @Test
    public void dailyPicturesAreGroupedByMonthWithAdsAndOpenOnTap() throws Exception {
        // The served daily pictures all fall in December; these copies spread them over three
        // months.
        List<ItemInfo> daily = new ArrayList<>();
        // startMain runs this after the splash and before MainActivity is built, so the screen
        // loads these five copies and not the served items.
        Runnable spreadOverMonths = () -> {
            // Each pair is {month, day} with Calendar's zero-based months. 11 is December, 10 is
            // November and 9 is October. That gives two pictures in December, two in November and
            // one in October.
            int[][] dates = {{11, 16}, {11, 15}, {10, 20}, {10, 3}, {9, 1}};
            for (int i = 0; i < dates.length; i++) {
                // Serialising and parsing through Gson makes a new ItemInfo, so changing its
                // Timestamp leaves the loaded item untouched. This needs at least five daily items
                // loaded, or get(i) throws.
                ItemInfo item = GsonHolder.get().fromJson(GsonHolder.get().toJson(ColorAppManager.getInstance().loadDailyItems().get(i)), ItemInfo.class);
                Calendar day = Calendar.getInstance();
                day.set(2026, dates[i][0], dates[i][1], 12, 0);
                // Timestamp is stored in seconds, so the milliseconds from Calendar are divided by
                // 1000.
                item.Timestamp = day.getTimeInMillis() / 1000;
                daily.add(item);
            }
            ColorAppManager.getInstance().setDailyItems(daily);
        };
        MainActivity main = startMain(spreadOverMonths).get();
        main.findViewById(R.id.daily_layout).performClick();
        RecyclerView list = fragment(main, DailyFragment.class).getView().findViewById(R.id.recycleView);
        // Waits for more than the date row, which means the pictures have been added.
        AppTestSupport.await(() -> list.getAdapter().getItemCount() > 1);
        RecyclerView.Adapter<?> rows = list.getAdapter();
        // Today's date, the big newest picture, then small ones; an ad before each month title
        // and at the end.
        int[] types = new int[rows.getItemCount()];
        for (int i = 0; i < types.length; i++) {
            types[i] = rows.getItemViewType(i);
        }
        // With the dates above: 4 and 1 are the date row and the December 16 picture, and 2 is
        // December 15. Then come ad 5, title 3 and two small rows for November, then ad, title and
        // one row for October, and a closing ad: eleven rows.
        assertEquals(Arrays.toString(new int[]{4, 1, 2, 5, 3, 2, 2, 5, 3, 2, 5}), Arrays.toString(types));
        // Rows far down are not laid out until scrolled to, and findViewHolderForAdapterPosition
        // returns null for them until then.
        list.scrollToPosition(8);
        AppTestSupport.await(() -> list.findViewHolderForAdapterPosition(8) != null);
        assertEquals("November", ((TextView) list.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.tv_header)).getText().toString());
        assertEquals("October", ((TextView) list.findViewHolderForAdapterPosition(8).itemView.findViewById(R.id.tv_header)).getText().toString());

        list.scrollToPosition(0);
        AppTestSupport.await(() -> list.findViewHolderForAdapterPosition(1) != null);
        // Row 1 is the big newest picture, which is the December 16 copy stored as daily.get(0).
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(daily.get(0).Uuid, svgItem(AppTestSupport.awaitStarted(main)));
    }

    @Test
    public void myArtworksShowOneCardPerPictureNewestFirst() throws Exception {
        long now = System.currentTimeMillis();
        // From these five records, p99-gone and the empty-mode flower give no card. The other
        // three sort by modified time: owl (1 s ago), fish (2 s), house (3 s).
        MainActivity main = startMain(
                record("p01-house", "progress", 1, 4, now - 3000),
                record("p04-owl", "complete", 4, 4, now - 1000),
                record("p02-fish", "progress", 2, 4, now - 2000),
                record("p99-gone", "progress", 1, 4, now),
                record("p03-flower", "empty", 0, 4, now)).get();
        main.findViewById(R.id.art_layout).performClick();
        RecyclerView cards = fragment(main, ArtFragment.class).getView().findViewById(R.id.recycleView);
        assertTrue(AppTestSupport.await(() -> cards.getChildCount() == 3));

        // The finished owl: restart, share, delete; sharing opens the share screen.
        Dialog dialog = openArtwork(cards, 0);
        assertEquals(main.getString(R.string.ShareBtn), ((TextView) dialog.findViewById(R.id.tv2)).getText().toString());
        dialog.findViewById(R.id.iv2).performClick();
        Intent share = AppTestSupport.awaitStarted(main);
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("p04-owl", ((ItemInfo) share.getParcelableExtra("data")).Uuid);
        // The unfinished fish and house: continue, restart, delete; continuing opens the picture.
        for (String uuid : new String[]{"p02-fish", "p01-house"}) {
            // The fish is card 1 and the house is card 2, following the order above.
            dialog = openArtwork(cards, uuid.equals("p02-fish") ? 1 : 2);
            assertEquals(main.getString(R.string.Continue), ((TextView) dialog.findViewById(R.id.tv1)).getText().toString());
            dialog.findViewById(R.id.iv1).performClick();
            assertEquals(uuid, svgItem(AppTestSupport.awaitStarted(main)));
        }

        // A card bound again to an artwork with no saved image shows the placeholder, not its last
        // cover.
        RecyclerView.ViewHolder card = cards.findViewHolderForAdapterPosition(0);
        ImageView cover = card.itemView.findViewById(com.google.android.material.R.id.image);
        // A different drawable is set first, so a bind that leaves the old cover in place would
        // fail the check below.
        cover.setImageResource(R.drawable.shuiyin);
        ((RecyclerView.Adapter<RecyclerView.ViewHolder>) cards.getAdapter()).onBindViewHolder(card, 2);
        assertEquals(R.drawable.bg_placeholder_square, shadowOf(cover.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void restartResetsTheArtworkAndDeleteAsksFirst() throws Exception {
        // The file sits under the app's files directory at records/<uuid>.png. The record's image
        // path points to it, so restart has a real file to remove.
        File image = new File(RuntimeEnvironment.getApplication().getFilesDir(), "records/p01-house.png");
        image.getParentFile().mkdirs();
        // createNewFile returns true only when the file did not exist, which confirms a fresh
        // files directory.
        assertTrue(image.createNewFile());
        Record house = record("p01-house", "progress", 2, 4, System.currentTimeMillis());
        house.setImgPath(image.getAbsolutePath());
        // The owl is modified at 1000 ms after the epoch while the house is modified now, so the
        // house is card 0.
        ActivityController<MainActivity> controller = startMain(house, record("p04-owl", "progress", 1, 4, 1000));
        MainActivity main = controller.get();
        main.findViewById(R.id.art_layout).performClick();
        ArtFragment art = fragment(main, ArtFragment.class);
        RecyclerView cards = art.getView().findViewById(R.id.recycleView);
        AppTestSupport.await(() -> cards.getChildCount() == 2);

        // On an unfinished card, iv2 is restart. It opens the picture, deletes the saved image and
        // resets the record.
        openArtwork(cards, 0).findViewById(R.id.iv2).performClick();
        assertEquals("p01-house", svgItem(AppTestSupport.awaitStarted(main)));
        assertFalse(image.exists());
        Record reset = GreenDaoManager.getInstance().getRecord("p01-house");
        assertEquals("empty", reset.getGameMode());
        assertEquals(0, reset.getProgressSize());

        controller.pause().resume();
        // After the reload, the reset house is in empty mode and shows no card, leaving only the
        // owl.
        assertTrue(AppTestSupport.await(() -> cards.getChildCount() == 1));
        // iv3 is delete. It asks for confirmation in a second dialog instead of deleting at once.
        openArtwork(cards, 0).findViewById(R.id.iv3).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.cancel).performClick();
        assertNotNull(GreenDaoManager.getInstance().getRecord("p04-owl"));
        openArtwork(cards, 0).findViewById(R.id.iv3).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
        assertNull(GreenDaoManager.getInstance().getRecord("p04-owl"));
        // The empty view appears only once the last card is gone.
        assertTrue(AppTestSupport.await(() -> art.getView().findViewById(R.id.empty).getVisibility() == View.VISIBLE));
    }

    @Test
    public void aNewDayRestartsThroughTheSplash() throws Exception {
        ActivityController<MainActivity> controller = startMain();
        MainActivity main = controller.get();
        controller.pause().resume();
        assertNull("the same day stays", shadowOf(main).getNextStartedActivity());

        // The screen was opened yesterday (the time it keeps of its creation).
        Field created = MainActivity.class.getDeclaredField("startTime");
        created.setAccessible(true);
        // The 1000L makes the product a long: 24 * 3600 = 86400, times 1000L = 86,400,000 ms, one
        // day back.
        created.set(main, System.currentTimeMillis() - 24 * 3600 * 1000L);
        controller.pause().resume();
        assertEquals(SplashActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    /**
     * Runs the splash on the served config and opens the screen it leads to; before that, the
     * given records are saved, a BillingApi replaces the billing service and a Runnable runs.
     */
    private ActivityController<MainActivity> startMain(Object... setup) throws Exception {
        // The splash is only set up, not navigated. The intent it queues is captured and later
        // handed to MainActivity.
        Intent next = AppTestSupport.awaitStarted(Robolectric.buildActivity(SplashActivity.class).setup().get());
        // Setup items are applied in the order given. Anything that is neither a Runnable nor a
        // Record is written into the billingService field, so it must match that field's type.
        for (Object o : setup) {
            if (o instanceof Runnable) {
                ((Runnable) o).run();
            } else if (o instanceof Record) {
                GreenDaoManager.getInstance().addOrUpdateRecord((Record) o);
            } else {
                Field billing = ColorAppManager.class.getDeclaredField("billingService");
                billing.setAccessible(true);
                billing.set(ColorAppManager.getInstance(), o);
            }
        }
        // All seeding happens before this line, so onCreate already sees the records, the billing
        // service and the daily items.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        MainFragment library = fragment(main.get(), MainFragment.class);
        // Returns only once page 0 of the category pager has attached rows, so tests can read them
        // straight away.
        AppTestSupport.await(() -> page(library.getView().findViewById(R.id.viewPager), 0).getChildCount() > 0);
        return main;
    }

    /**
     * A billing service that reaches no store: it answers unpaid and notes what was bought.
     */
    private BillingApi billingRecorder() {
        // A dynamic proxy implements every BillingApi method with one handler, so no store client
        // is created.
        return (BillingApi) Proxy.newProxyInstance(BillingApi.class.getClassLoader(), new Class<?>[]{BillingApi.class}, (proxy, method, args) -> {
            if (method.getName().startsWith("buy")) {
                // args[1] is the second argument of the buy call, recorded next to the method
                // name.
                purchases.add(method.getName() + " " + args[1]);
            }
            Class<?> type = method.getReturnType();
            // A boolean method answers false, an int method answers 0, and every other method,
            // including those returning String, answers null.
            return type == boolean.class ? (Object) false : type == int.class ? (Object) 0 : null;
        });
    }

    /**
     * The record helper builds an unsaved Record that startMain or the test passes to GreenDao.
     */
    private static Record record(String uuid, String mode, int done, int total, long modified) {
        Record record = new Record();
        record.setUuid(uuid);
        record.setGameMode(mode);
        // The progress list holds done null entries, so its size equals done. For example, done 2
        // gives [null, null] against total 4.
        record.setProgress(new ArrayList<>(Arrays.asList(new Integer[done])));
        record.setTotalCount(total);
        record.setModifiedTime(modified);
        return record;
    }

    /**
     * Looks up the first attached fragment of the given class. If none is attached, it fails with
     * an AssertionError carrying the class name.
     */
    private static <T extends Fragment> T fragment(MainActivity main, Class<T> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError(type.getSimpleName());
    }

    /**
     * The list of the category page at this position (ViewPager lays page i out at i widths).
     */
    private static RecyclerView page(ViewPager pager, int position) throws Exception {
        // Waits for the page to be laid out, then takes the page's first child as its list.
        AppTestSupport.await(() -> pageView(pager, position) != null);
        return (RecyclerView) ((ViewGroup) pageView(pager, position)).getChildAt(0);
    }

    private static View pageView(ViewPager pager, int position) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The width check matters because before layout every child's left is 0 and would
            // falsely match position 0. With width w, page 2 is the child whose left equals 2w.
            if (pager.getWidth() > 0 && pager.getChildAt(i).getLeft() == position * pager.getWidth()) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }

    private static void tapBanner(ViewPager banner, int position) throws Exception {
        // The 600 ms wait clears the 500 ms window by a margin.
        Thread.sleep(600); // banner taps within 500 ms are dropped
        // Passing false jumps straight to the page without scrolling, so the page lands at its
        // final offset at once.
        banner.setCurrentItem(position, false);
        AppTestSupport.await(() -> pageView(banner, position) != null);
        pageView(banner, position).performClick();
    }

    private static void assertBadges(RecyclerView list, int position, boolean isNew, int tag) throws Exception {
        // Waits for the rebind that follows a reload.
        AppTestSupport.await(() -> {
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
            ImageView type = row == null ? null : row.itemView.findViewById(R.id.type);
            // The row counts as ready once a tag of 0 matches a GONE tag view and any other tag
            // matches a shown one.
            return type != null && (tag == 0) == (type.getVisibility() == View.GONE);
        });
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        ImageView type = row.findViewById(R.id.type);
        assertEquals("new badge of row " + position, isNew, row.findViewById(R.id.newItem).getVisibility() == View.VISIBLE);
        assertEquals("tag of row " + position, tag == 0 ? View.GONE : View.VISIBLE, type.getVisibility());
        if (tag != 0) {
            // The shadow of the drawable tells which resource id it was created from.
            assertEquals(tag, shadowOf(type.getDrawable()).getCreatedFromResId());
        }
    }

    private static Dialog openArtwork(RecyclerView cards, int position) {
        shadowOf(Looper.getMainLooper()).idle(); // the last dialog's dismissal re-enables taps
        // Taps the cover image of the card rather than the card itself. The card's options dialog
        // is then the latest dialog.
        cards.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.image).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private static String svgItem(Intent intent) {
        // Fails unless the intent targets SvgActivity. The uuid is read from the ItemInfo stored
        // under itemInfo in the args bundle.
        assertEquals(SvgActivity.class.getName(), intent.getComponent().getClassName());
        return ((ItemInfo) intent.getBundleExtra("args").getParcelable("itemInfo")).Uuid;
    }
}
