/*
 * Runs the colouring screen end to end with native graphics. Each test opens a picture through
 * UnlockHelper from a real MainActivity and waits for the download and the drawing. It then drives
 * the screen with synthetic touches and button clicks. Results are read back from rendered pixels,
 * the palette adapter, played sounds, private fields read by reflection, files and GreenDao
 * records. The screen controller is set by open and reused for lifecycle steps, so reopening a
 * picture replaces it. Waiting is done by polling helpers that move the main looper's clock and
 * also sleep, so background threads can make progress.
 */
package com.bralazo.color;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bralazo.color.bean.ItemInfo;
import com.bralazo.color.fragment.ArtFragment;
import com.bralazo.color.greendao.GreenDaoManager;
import com.bralazo.color.greendao.model.Record;
import com.bralazo.color.svg.PathImageView;
import com.bralazo.color.svg.SvgPath;
import com.bralazo.color.svg.SvgDownloadManager;
import com.bralazo.color.svg.SvgRenderer;
import com.bralazo.color.util.GsonHolder;
import com.bralazo.color.util.PrefsUtil;
import com.bralazo.color.util.UnlockHelper;
import com.chuanmo.android.funcolor.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import funcolor.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The colouring screen (SvgActivity) as a user meets it: pictures opened from the main screen's
 * opener (UnlockHelper, which starts the download and then SvgActivity.start), taps sent through
 * the picture view's touch handling, the screen drawn with real graphics to read its colours.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SvgColouringTest {

    // p01-house: points inside each region (picture coordinates), away from its number
    private static final int[] SUN = {55, 95};
    /**
     * Points are in SvgRenderer canvas coordinates; toView scales them into the view's display
     * rect before any touch or pixel read.
     */
    private static final int[] CLOUD = {280, 110};
    private static final int[] WALL = {145, 270};
    /**
     * parseColor of a six-digit hex gives full alpha, so these compare directly with the opaque
     * pixels that getPixel returns.
     */
    private static final int SUN_COLOUR = Color.parseColor("#ffb703");
    private static final int CLOUD_COLOUR = Color.parseColor("#8ecae6");

    private Application app;
    private MainActivity main;
    /**
     * Holds the controller of the most recently opened SvgActivity; open overwrites it, and tests
     * use it to pause, resume or destroy that screen.
     */
    private ActivityController<SvgActivity> screen;

    @BeforeClass
    public static void serve() throws Exception {
        AppTestSupport.serve();
    }

    @Before
    public void startApp() throws Exception {
        AppTestSupport.newUser();
        app = RuntimeEnvironment.getApplication();
        // The splash runs until it starts its next screen, and that Intent builds MainActivity, so
        // main is set up as a normal launch would set it up.
        Intent next = AppTestSupport.awaitStarted(Robolectric.buildActivity(SplashActivity.class).setup().get());
        main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    @Test
    public void opensAnSvgPictureDownloadedFromTheServer() throws Exception {
        // Counts the events already logged, so the check below looks only at events sent after
        // this open.
        int logged = StandInServer.logEvents().size();
        SvgActivity activity = open("p01-house");

        assertTrue(new File(app.getFilesDir(), "pictures/p01-house.bin").exists());
        // Six palette entries cover eight regions: the group indices below are 1,2,3,4,2,2,5,6,
        // and three regions share group 2.
        assertEquals(6, palette(activity).getAdapter().getItemCount());
        // the fill colours make the groups, numbered in the order they first appear
        List<String> labels = new ArrayList<>();
        // blockPaths is private and is read by reflection; each entry is shown as its key and its
        // group index, so both the order and the grouping are checked.
        for (SvgPath path : this.<List<SvgPath>>read(activity, "blockPaths")) {
            labels.add(path.getKey() + "=" + path.getIndex());
        }
        assertEquals(Arrays.asList("62_62_36_36=1", "290_85_24_24=2", "185_155_30_30=3", "188_203_24_24=4",
                "155_210_15_15=2", "230_210_15_15=2", "190_260_20_20=5", "185_335_30_30=6"), labels);
        // The open event reaches the server asynchronously, so the log is polled; subList skips
        // events counted before this test opened the picture.
        assertTrue(until(() -> StandInServer.logEvents().subList(logged, StandInServer.logEvents().size()).toString()
                .contains("\"pic_uuid\":\"p01-house\",\"action\":\"open\"")));
    }

    @Test
    public void opensATwinPictureFromItsZip() throws Exception {
        SvgActivity activity = open("p04-owl");

        // A twin picture unpacks into the unzip directory as both a .bin and an .img file.
        assertTrue(new File(app.getFilesDir(), "unzip/p04-owl.bin").exists());
        assertTrue(new File(app.getFilesDir(), "unzip/p04-owl.img").exists());
        // Ten regions share six colours here.
        assertEquals(10, this.<List<?>>read(activity, "blockPaths").size());
        assertEquals(6, palette(activity).getAdapter().getItemCount());
        // the background stays hidden until the magic reveal
        assertFalse(view(activity).hasBgPicture());
    }

    @Test
    public void rendersTheRegionsWhiteWithTheChosenColourHatched() throws Exception {
        SvgActivity activity = open("p01-house");

        // After opening, the first palette entry is chosen, so its region shows hatching while
        // unchosen regions stay white.
        assertTrue("the first colour is chosen and its region hatched", hatched(activity, SUN));
        assertEquals(Color.WHITE, pixel(activity, CLOUD));
        assertEquals(Color.WHITE, pixel(activity, WALL));
        // This point lies on the frame, an overlay path drawn in #333333; SvgTestScreenTest checks
        // the same point.
        assertEquals(Color.parseColor("#333333"), pixel(activity, new int[]{7, 200}));
    }

    @Test
    public void choosingAColourHighlightsItAndAFinishedColourLeavesThePalette() throws Exception {
        SvgActivity activity = open("p01-house");

        // The sun is the only region of group 1, so filling it finishes that colour and the
        // palette drops from 6 entries to 5.
        tap(activity, SUN);
        assertTrue(until(() -> palette(activity).getAdapter().getItemCount() == 5));
        assertTrue(soundPlayed(activity, R.raw.color_success));
        // the next colour (the cloud's) is chosen in its place
        assertTrue(until(() -> hatched(activity, CLOUD)));

        palette(activity).findViewHolderForAdapterPosition(2).itemView.performClick();
        assertTrue(until(() -> hatched(activity, WALL)));
        assertFalse(hatched(activity, CLOUD));
    }

    @Test
    public void tapsFillOnlyRegionsOfTheChosenColour() throws Exception {
        SvgActivity activity = open("p01-house");

        // The cloud's colour is not chosen, so this tap is ignored and the region stays white.
        tap(activity, CLOUD);
        assertEquals(Color.WHITE, pixel(activity, CLOUD));
        tap(activity, SUN);
        // Finishing the sun moves the choice to the cloud's colour, which the hatching check waits
        // for; only then does the cloud tap fill.
        assertTrue(until(() -> pixel(activity, SUN) == SUN_COLOUR));
        // the next tap is taken too, once the cloud's colour follows the finished sun
        assertTrue(until(() -> hatched(activity, CLOUD)));
        tap(activity, CLOUD);
        assertTrue(until(() -> pixel(activity, CLOUD) == CLOUD_COLOUR));
    }

    @Test
    public void hintZoomsToARegionForATipOrARewardedAd() throws Exception {
        SvgActivity activity = open("p01-house");
        PathImageView view = view(activity);

        // The hint zooms to scale 12 on a region and shows zoom_in; clicking zoom_in returns to
        // scale 1 and hides it again.
        activity.findViewById(R.id.tip_number_view).performClick();
        assertEquals(12f, view.getScale(), 0.01f);
        assertEquals("2", ((TextView) activity.findViewById(R.id.tv_number)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.zoom_in).getVisibility());
        activity.findViewById(R.id.zoom_in).performClick();
        assertEquals(1f, view.getScale(), 0.01f);
        assertEquals(View.GONE, activity.findViewById(R.id.zoom_in).getVisibility());

        // without tips the hint asks for a rewarded ad, which gives one
        PrefsUtil.put(activity, "edit_tip_count", 0);
        // The pref is changed behind the screen's back; pause and resume make the screen read the
        // count again, which brings up the rewarded-ad button.
        screen.pause().resume();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.video_tip).getVisibility());
        activity.findViewById(R.id.video_tip).performClick();
        watchRewardedAd();
        // The granted tip arrives after the ad flow has run, so the counter is polled until it
        // reads 1.
        assertTrue(until(() -> "1".contentEquals(((TextView) activity.findViewById(R.id.tv_number)).getText())));
    }

    @Test
    public void bucketFillsTheChosenColourForABucketOrARewardedAd() throws Exception {
        SvgActivity activity = open("p01-house");

        // One bucket fills every region of the chosen colour, here the sun, and the counter then
        // reads 1.
        activity.findViewById(R.id.iv_bucket).performClick();
        assertTrue(until(() -> pixel(activity, SUN) == SUN_COLOUR));
        assertEquals("1", ((TextView) activity.findViewById(R.id.tv_bucket)).getText().toString());

        // without buckets it asks for a rewarded ad, which gives one
        PrefsUtil.put(activity, "edit_bucket_count", 0);
        screen.pause().resume();
        assertEquals("AD", ((TextView) activity.findViewById(R.id.tv_bucket)).getText().toString());
        // After the bucket finished the sun, the chosen colour moves to the cloud; waiting for
        // that lets the switch settle before the bucket is clicked again.
        assertTrue(until(() -> hatched(activity, CLOUD)));
        activity.findViewById(R.id.iv_bucket).performClick();
        watchRewardedAd();
        // Watching the ad only grants a bucket and does not use it, so the cloud stays hatched and
        // unfilled while the count becomes 1.
        assertTrue("the cloud is not filled", hatched(activity, CLOUD));
        assertTrue(until(() -> "1".contentEquals(((TextView) activity.findViewById(R.id.tv_bucket)).getText())));
    }

    @Test
    public void magicRevealsTheTwinBackgroundAfterARewardedAd() throws Exception {
        SvgActivity activity = open("p04-owl");
        int[] ear = {124, 88};
        // Palette position 5's colour is chosen and three of its regions are tapped; ear lies in a
        // region these taps fill, since it then shows #6d4c41.
        palette(activity).findViewHolderForAdapterPosition(5).itemView.performClick();
        tap(activity, new int[]{134, 98});
        tap(activity, new int[]{266, 98});
        // Two filled regions are not enough; the third makes 3 of 10, and the magic button
        // appears.
        assertEquals(View.GONE, activity.findViewById(R.id.flip_magic).getVisibility());
        tap(activity, new int[]{67, 371});
        // 3 of 10 regions filled: the magic button shows
        assertTrue(until(() -> activity.findViewById(R.id.flip_magic).getVisibility() == View.VISIBLE));
        assertEquals(Color.parseColor("#6d4c41"), pixel(activity, ear));

        activity.findViewById(R.id.flip_magic).performClick();
        watchRewardedAd();
        assertTrue(until(() -> view(activity).hasBgPicture()));
        // filled regions now show the background picture
        assertTrue(until(() -> pixel(activity, ear) != Color.parseColor("#6d4c41") && pixel(activity, ear) != Color.WHITE));
        // Pausing saves the record, and the saved record carries magic set to 1.
        screen.pause();
        assertTrue(until(() -> GreenDaoManager.getInstance().getRecord("p04-owl") != null));
        assertEquals(1, GreenDaoManager.getInstance().getRecord("p04-owl").getMagic());
    }

    @Test
    public void pausingOrLeavingSavesTheRecordAndReopeningRestoresIt() throws Exception {
        SvgActivity activity = open("p01-house");
        tap(activity, SUN);
        assertTrue(until(() -> pixel(activity, SUN) == SUN_COLOUR));

        screen.pause();
        // The save on pause is asynchronous, so the record is polled for; its progress lists only
        // the sun's key, the one region filled so far.
        assertTrue(until(() -> GreenDaoManager.getInstance().getRecord("p01-house") != null));
        Record record = GreenDaoManager.getInstance().getRecord("p01-house");
        assertEquals(Arrays.asList("62_62_36_36"), record.getSvgProgress());
        assertEquals("progress", record.getGameMode());
        // The record also points to an image file written on disk.
        assertTrue(new File(record.getImgPath()).exists());
        screen.resume();
        assertTrue(until(() -> hatched(activity, CLOUD)));
        tap(activity, CLOUD);
        // Back finishes with RESULT_OK and saves again, with the cloud's key appended after the
        // sun's in fill order.
        activity.findViewById(R.id.back).performClick();
        assertTrue(until(activity::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(Arrays.asList("62_62_36_36", "290_85_24_24"), GreenDaoManager.getInstance().getRecord("p01-house").getSvgProgress());
        // The first screen is taken through the rest of its lifecycle before open replaces the
        // controller.
        screen.pause().stop().destroy();

        // open passes the saved record to the opener, so the reopened screen redraws both fills in
        // their colours.
        SvgActivity reopened = open("p01-house");
        assertEquals(SUN_COLOUR, pixel(reopened, SUN));
        assertEquals(CLOUD_COLOUR, pixel(reopened, CLOUD));
        assertEquals("the finished sun colour is no longer offered", 5, palette(reopened).getAdapter().getItemCount());
    }

    @Test
    public void fillingTheLastRegionCompletesThePictureAndOpensTheShareScreen() throws Exception {
        // Seven of the eight keys are done in progress mode; only 185_335_30_30 (group 6) is left,
        // so the palette offers one colour.
        Record record = new Record();
        record.setUuid("p01-house");
        record.setName("p01-house");
        record.setSvgProgress(new ArrayList<>(Arrays.asList("62_62_36_36", "290_85_24_24", "185_155_30_30",
                "188_203_24_24", "155_210_15_15", "230_210_15_15", "190_260_20_20")));
        record.setGameMode("progress");
        GreenDaoManager.getInstance().addOrUpdateRecord(record);
        SvgActivity activity = open("p01-house");
        assertEquals(1, palette(activity).getAdapter().getItemCount());

        // This point lies in that last region.
        tap(activity, new int[]{200, 350});

        Intent next = null;
        // The share screen starts after a delay, so the looper is advanced 100 ms at a time, up to
        // 100 times (10 s of looper time), until a started Intent appears.
        for (int i = 0; i < 100 && next == null; i++) {
            advance(100);
            next = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(next);
        assertEquals(ShareActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertTrue(soundPlayed(activity, R.raw.music_level));
        Record saved = GreenDaoManager.getInstance().getRecord("p01-house");
        assertEquals("complete", saved.getGameMode());
        // The completed record holds all 8 keys and its mode changes from progress to complete.
        assertEquals(8, saved.getSvgProgress().size());
    }

    @Test
    public void continuingFromMyArtworksDownloadsDataThatIsGone() throws Exception {
        SvgActivity activity = open("p04-owl");
        tap(activity, new int[]{200, 140});
        // Destroying the screen saves the record with the one filled region.
        screen.pause().stop().destroy();
        assertTrue(until(() -> GreenDaoManager.getInstance().getRecord("p04-owl") != null));
        // Both the downloaded file and the unzipped file are deleted, so continuing has to
        // download the data again.
        assertTrue(new File(app.getFilesDir(), "pictures/p04-owl.bin").delete());
        assertTrue(new File(app.getFilesDir(), "unzip/p04-owl.bin").delete());

        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(3);
        ArtFragment art = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ArtFragment) {
                art = (ArtFragment) fragment;
            }
        }
        RecyclerView artworks = art.getView().findViewById(R.id.recycleView);
        assertTrue(until(() -> artworks.getAdapter().getItemCount() == 1));
        advance(200);
        // Tapping the artwork opens a dialog; its iv1 button continues the picture, and
        // awaitStarted waits for the Intent started once the data is back.
        artworks.findViewHolderForAdapterPosition(0).itemView.findViewById(com.google.android.material.R.id.image).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.iv1).performClick();
        Intent intent = AppTestSupport.awaitStarted(main);

        screen = Robolectric.buildActivity(SvgActivity.class, intent).setup();
        SvgActivity continued = screen.get();
        assertTrue(until(() -> view(continued).getDrawable() != null));
        // filledKeys, restored from the record, holds the key of the single region tapped earlier.
        assertEquals(Arrays.asList("188_128_24_24"), read(continued, "filledKeys"));
        assertTrue(new File(app.getFilesDir(), "pictures/p04-owl.bin").exists());
    }

    @Test
    public void aCorruptPictureFileIsDeletedAndDownloadedAgain() throws Exception {
        // The file is written before opening so the opener finds it already present; the length
        // check afterwards shows it was replaced by a longer download.
        File file = new File(app.getFilesDir(), "pictures/p01-house.bin");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[16 + 20]); // an IV and a cut-off block
        }

        SvgActivity activity = open("p01-house");

        // The screen deals with the bad file and stays open rather than finishing.
        assertFalse(activity.isFinishing());
        assertEquals(6, palette(activity).getAdapter().getItemCount());
        assertTrue("downloaded again", file.length() > 36);
    }

    @Test
    public void aPictureTheServerLacksIsReportedAsFailedAndNotSaved() throws Exception {
        // Copying the house's item through Gson JSON leaves the app's own catalogue entry
        // untouched when Uuid and Art_data are changed to a picture the server does not have.
        ItemInfo gone = GsonHolder.get().fromJson(GsonHolder.get().toJson(ColorAppManager.getInstance().findItemByUuid("p01-house")), ItemInfo.class);
        gone.Uuid = "p98-gone";
        gone.Art_data = "art/p98-gone.bin";
        // Callbacks may arrive from another thread, so the ids are gathered in a
        // CopyOnWriteArrayList.
        List<String> completed = new CopyOnWriteArrayList<>();
        SvgDownloadManager.DownloadListener listener = new SvgDownloadManager.DownloadListener() {
            @Override
            public void onProgress(String guid, int progress) {
            }

            @Override
            public void onComplete(String guid, String msg) {
                completed.add(guid);
            }
        };
        SvgDownloadManager.getInstance().addListener(listener);
        SvgDownloadManager.getInstance().startTask(gone);
        assertTrue(until(() -> !completed.isEmpty()));
        // The manager is a singleton, so the listener is removed to keep it from hearing downloads
        // in later tests.
        SvgDownloadManager.getInstance().removeListener(listener);

        assertEquals("a failure carries an empty id", "", completed.get(0));
        assertFalse(SvgDownloadManager.getBinFile("p98-gone").exists());
    }

    // ---- helpers ----

    /**
     * Opens the picture the way the main screen does and waits until it is drawn and the loading
     * cover is gone.
     */
    private SvgActivity open(String uuid) throws Exception {
        // The picture's current record, or null, is passed along as the main screen would pass it;
        // awaitStarted waits for the Intent the opener starts after downloading.
        new UnlockHelper(main).unlockOrOpen(ColorAppManager.getInstance().findItemByUuid(uuid),
                GreenDaoManager.getInstance().getRecord(uuid));
        Intent intent = AppTestSupport.awaitStarted(main);
        assertEquals(SvgActivity.class.getName(), intent.getComponent().getClassName());
        screen = Robolectric.buildActivity(SvgActivity.class, intent).setup();
        SvgActivity activity = screen.get();
        assertTrue("the picture is drawn", until(() -> view(activity).getDrawable() != null));
        // Moves the looper clock 6000 ms in 50 ms steps, enough for the screen's delayed steps
        // after the first draw.
        advance(6000);
        return activity;
    }

    private static PathImageView view(Activity activity) {
        return activity.findViewById(R.id.logo);
    }

    private static RecyclerView palette(Activity activity) {
        return activity.findViewById(R.id.recycleView);
    }

    /**
     * A single tap at a point of the picture, sent to the picture view as a user's finger would.
     */
    private void tap(Activity activity, int[] point) throws Exception {
        float[] at = toView(activity, point);
        long now = SystemClock.uptimeMillis();
        View view = view(activity);
        // Both events share one downTime, and the up event comes 50 ms later, far below the
        // platform's long-press timeout, so the view sees a single tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at[0], at[1], 0));
        // After the post-tap delay, the helper waits on the private pointHit flag, which is true
        // again once the screen accepts taps.
        advance(400);
        // the tap is over once the screen takes taps again
        assertTrue(until(() -> this.<Boolean>read(activity, "pointHit")));
    }

    private static float[] toView(Activity activity, int[] point) {
        RectF rect = view(activity).getDisplayRect();
        // Each coordinate is scaled by display-rect size over canvas size; for example, a rect 800
        // wide on a canvas 400 wide maps picture x 55 to left plus 110.
        return new float[]{rect.left + point[0] * rect.width() / SvgRenderer.canvasWidth,
                rect.top + point[1] * rect.height() / SvgRenderer.canvasHeight};
    }

    private static Bitmap draw(Activity activity) {
        View view = view(activity);
        // Each call renders the view's current state into a fresh ARGB_8888 bitmap of the view's
        // size, so every pixel read costs a full draw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static int pixel(Activity activity, int[] point) {
        float[] at = toView(activity, point);
        // The cast truncates, so the pixel read is the one whose cell holds the mapped point.
        return draw(activity).getPixel((int) at[0], (int) at[1]);
    }

    /**
     * Whether the highlight pattern (grey hatching, #bebebe) shows around the point.
     */
    private static boolean hatched(Activity activity, int[] point) {
        float[] at = toView(activity, point);
        Bitmap bitmap = draw(activity);
        // Scans an 8x8 block to the right of and below the point, because the hatch lines may miss
        // the exact pixel. The #bebebe grey is 190 in each channel, inside 150 to 220. White (255)
        // and #333333 (51) fall outside that range, and coloured fills fail the equal-channel
        // test.
        for (int dx = 0; dx < 8; dx++) {
            for (int dy = 0; dy < 8; dy++) {
                int c = bitmap.getPixel((int) at[0] + dx, (int) at[1] + dy);
                if (Color.alpha(c) > 0 && Color.red(c) == Color.green(c) && Color.green(c) == Color.blue(c)
                        && Color.red(c) >= 150 && Color.red(c) <= 220) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean soundPlayed(SvgActivity activity, int sound) throws Exception {
        // Reads the private soundPool of the activity's private soundManager, then asks
        // Robolectric's shadow whether that resource was played.
        SoundPool pool = read(read(activity, "soundManager"), "soundPool");
        return shadowOf(pool).wasResourcePlayed(sound);
    }

    private void watchRewardedAd() throws Exception {
        // The reward popup is taken as the application's latest PopupWindow; clicking its action
        // button accepts, and the 500 ms advance lets the reward arrive.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue("the reward popup is up", popup != null && popup.isShowing());
        popup.getContentView().findViewById(R.id.action).performClick();
        advance(500);
    }

    /**
     * Runs the main looper with its clock moving on (the screen's delays), giving the app's
     * background work real time.
     */
    private static void advance(int millis) throws Exception {
        // Runs millis/50 steps of 50 ms, dropping any remainder below 50; for example, 6000 gives
        // 120 steps, 6 s of looper time and about 0.6 s of real sleep.
        for (int i = 0; i < millis / 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
    }

    private static boolean until(Callable<Boolean> condition) throws Exception {
        // Tries up to 400 times, each try moving the looper 50 ms and sleeping 25 ms, which is at
        // most 20 s of looper time and about 10 s of real time. It then returns false and leaves
        // the failure to the caller's assertTrue.
        for (int i = 0; i < 400; i++) {
            if (condition.call()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(25);
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private <T> T read(Object object, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself, not its superclasses; the
        // unchecked cast means a wrong type fails only where the caller uses the value.
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(object);
    }
}
