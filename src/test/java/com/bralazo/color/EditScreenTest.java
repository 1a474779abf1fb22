/*
 * Drives EditActivity end to end under Robolectric with native graphics, reading displayed colours
 * back from the PhotoView's bitmap. Each test opens p06-window the way the main screen does: the
 * splash loads the picture data, then UnlockHelper starts the screen with any saved record. Taps
 * are converted from picture coordinates to view coordinates through the PhotoView's display rect,
 * and the main looper clock is advanced by hand so fills, animations and ad loads complete. Bucket
 * and hint counts are read from PrefsUtil, and saved progress comes from the GreenDao Record that
 * a reopened screen restores.
 */
package com.bralazo.color;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bralazo.color.bean.ItemInfo;
import com.bralazo.color.greendao.GreenDaoManager;
import com.bralazo.color.greendao.model.Record;
import com.bralazo.color.util.CommonUtils;
import com.bralazo.color.util.PrefsUtil;
import com.bralazo.color.util.UnlockHelper;
import com.chuanmo.android.funcolor.R;
import com.github.chrisbanes.photoview.PhotoView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

import funcolor.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The bitmap colouring screen (EditActivity) with the sample picture p06-window: a 2048 x 2048
 * frame split by a cross into four regions; colour 1 (blue) is the top two, colour 2 (orange) the
 * bottom two.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditScreenTest {

    /**
     * Displayed colours of the two palette entries once their regions are filled.
     */
    private static final int BLUE = 0xFF4285F4;
    private static final int ORANGE = 0xFFFB8C00;
    /**
     * Grey shown on unfilled regions of the selected colour; unfilled regions of another colour
     * read as 0.
     */
    private static final int HIGHLIGHT = 0xFFBFBFBF;
    // a point in each of the four regions, away from its number
    private static final int[] TOP_LEFT = {300, 300};
    private static final int[] TOP_RIGHT = {1800, 300};
    private static final int[] BOTTOM_LEFT = {300, 1800};
    private static final int[] BOTTOM_RIGHT = {1800, 1800};

    /**
     * Kept in a field so a test can drive the activity's lifecycle after openWindow returns.
     */
    private ActivityController<EditActivity> controller;

    @BeforeClass
    public static void serve() throws Exception {
        AppTestSupport.serve();
    }

    @Before
    public void newUser() throws Exception {
        // not ad-free; the shared ad helpers start loading again with this test's activity
        AppTestSupport.newUser();
    }

    /**
     * Opens the picture as the main screen does (UnlockHelper, with the record if there is one).
     */
    private Intent openPicture(String uuid) throws Exception {
        // The splash runs first so ColorAppManager holds the picture data that findItemByUuid
        // searches; the first await consumes the splash's own MainActivity intent.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppTestSupport.awaitStarted(splash);
        ItemInfo item = ColorAppManager.getInstance().findItemByUuid(uuid);
        // Passing the saved record, if there is one, is what lets a reopened picture show its
        // earlier fills.
        new UnlockHelper(splash).unlockOrOpen(item, GreenDaoManager.getInstance().getRecord(uuid));
        // The second await picks up the activity UnlockHelper started from the splash.
        return AppTestSupport.awaitStarted(splash);
    }

    private EditActivity openWindow() throws Exception {
        controller = Robolectric.buildActivity(EditActivity.class, openPicture("p06-window")).setup();
        final EditActivity activity = controller.get();
        // A non-zero pixel in either top region shows a bitmap is displayed, since both start
        // highlighted or already filled blue.
        assertTrue("the picture loads", AppTestSupport.await(() -> pixel(activity, TOP_LEFT) != 0 || pixel(activity, TOP_RIGHT) != 0));
        return activity;
    }

    /**
     * Advances the looper clock without sleeping and runs the posted and delayed messages due in
     * that span.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * The displayed colour at a point of the 2048 x 2048 picture.
     */
    private static int pixel(EditActivity activity, int[] point) {
        PhotoView view = activity.findViewById(R.id.photoView);
        // Returns 0 until the PhotoView holds a bitmap, which the wait in openWindow relies on.
        if (!(view.getDrawable() instanceof BitmapDrawable)) {
            return 0;
        }
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(point[0], point[1]);
    }

    /**
     * A finger tap on the picture at a point of the 2048 x 2048 picture; waits out the fill.
     */
    private static void tap(EditActivity activity, int x, int y) {
        PhotoView view = activity.findViewById(R.id.photoView);
        RectF rect = view.getDisplayRect();
        // Scales picture pixels to the displayed rect; for example x = 300 on a rect 1080 wide
        // with left 0 gives 300 / 2048 * 1080, about 158.
        float viewX = rect.left + x / 2048f * rect.width();
        float viewY = rect.top + y / 2048f * rect.height();
        long now = SystemClock.uptimeMillis();
        // Down and up at the same point 50 ms apart form a tap rather than a drag or a long press.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, viewX, viewY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, viewX, viewY, 0));
        idle(400); // the single tap is confirmed
        idle(400); // the fill animation ends
    }

    private static void pickColour(EditActivity activity, int position) {
        RecyclerView palette = activity.findViewById(R.id.recycleView);
        // Relies on the holder at that position being laid out; with two palette entries both are.
        palette.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle(100);
    }

    private static boolean failSoundPlayed(EditActivity activity) {
        // Reads the activity's musicPlayer and its soundPool by reflection, then asks
        // Robolectric's shadow whether the fail sound resource was played.
        Object sounds = ReflectionHelpers.getField(activity, "musicPlayer");
        return shadowOf((android.media.SoundPool) ReflectionHelpers.getField(sounds, "soundPool")).wasResourcePlayed(R.raw.color_fail);
    }

    @Test
    public void startOpensBitmapPicturesInEditActivityWithTheirArgs() throws Exception {
        Intent intent = openPicture("p06-window");
        assertEquals(EditActivity.class.getName(), intent.getComponent().getClassName());
        // Bitmap pictures reach EditActivity with their ItemInfo parcelled under itemInfo inside
        // an args bundle.
        ItemInfo item = intent.getBundleExtra("args").getParcelable("itemInfo");
        assertEquals("p06-window", item.Uuid);

        // The same helper sends p01-house to SvgActivity, so the screen is chosen per picture.
        assertEquals(SvgActivity.class.getName(), openPicture("p01-house").getComponent().getClassName());
    }

    @Test
    public void loadFetchesTheCoverAndSetsThePaletteFromThePictureData() throws Exception {
        EditActivity activity = openWindow();

        // The cover is cached under the picture's uuid in the app's cache path.
        assertTrue(new File(CommonUtils.getCachePath(activity), "p06-window.png").exists());
        RecyclerView palette = activity.findViewById(R.id.recycleView);
        // Two palette entries, one per colour of the picture.
        assertEquals(2, palette.getAdapter().getItemCount());
        // the first colour is selected: its regions are highlighted, the others are not
        assertEquals(HIGHLIGHT, pixel(activity, TOP_LEFT));
        assertEquals(HIGHLIGHT, pixel(activity, TOP_RIGHT));
        assertEquals(0, pixel(activity, BOTTOM_LEFT));
    }

    @Test
    public void aTapFillsTheClosedRegionUnderItUpToItsLines() throws Exception {
        EditActivity activity = openWindow();

        tap(activity, TOP_LEFT[0], TOP_LEFT[1]);

        assertEquals(BLUE, pixel(activity, TOP_LEFT));
        // (1000, 1000) lies in the top-left region close to the cross, so the fill spread to the
        // region's edge and not only around the tap.
        assertEquals(BLUE, pixel(activity, new int[]{1000, 1000}));
        // (1024, 300) is on the vertical line of the cross.
        assertEquals("the line stays", 0xFF000000, pixel(activity, new int[]{1024, 300}));
        assertEquals("the region past the line is not filled", HIGHLIGHT, pixel(activity, TOP_RIGHT));
        assertFalse(failSoundPlayed(activity));
    }

    @Test
    public void aTapOnALineAnotherColoursRegionOrOutsideFillsNothingAndPlaysTheFailSound() throws Exception {
        EditActivity activity = openWindow();

        tap(activity, 300, 1972); // the frame's bottom line, far from the blue regions
        // The fail sound is checked straight after the first failed tap, before the other two.
        assertTrue(failSoundPlayed(activity));
        tap(activity, BOTTOM_LEFT[0], BOTTOM_LEFT[1]); // an orange region while blue is picked
        tap(activity, 1024, 2030); // outside the frame, in no colour's list

        // None of the three taps changed a pixel, and blue's highlight is still in place.
        assertEquals(0xFF000000, pixel(activity, new int[]{300, 1972}));
        assertEquals(0, pixel(activity, BOTTOM_LEFT));
        assertEquals(0, pixel(activity, new int[]{1024, 2030}));
        assertEquals(HIGHLIGHT, pixel(activity, TOP_LEFT));
    }

    @Test
    public void bucketAndHintSpendTheirCountsAndARewardAdRefillsTheBucket() throws Exception {
        EditActivity activity = openWindow();
        idle(3000); // the rewarded ad's first load

        // With blue selected, one bucket click fills both blue regions; the await waits until the
        // fill reaches the top right.
        activity.findViewById(R.id.iv_bucket).performClick();
        assertTrue(AppTestSupport.await(() -> pixel(activity, TOP_RIGHT) == BLUE));
        assertEquals(BLUE, pixel(activity, TOP_LEFT));
        // The second argument of PrefsUtil.get is only the default when nothing is stored; after
        // one use the stored bucket count is 1, and the label shows the same.
        assertEquals(1, PrefsUtil.get(activity, "edit_bucket_count", 2));
        assertEquals("1", ((TextView) activity.findViewById(R.id.tv_bucket)).getText().toString());

        pickColour(activity, 1);
        // With orange selected, a hint lowers the stored hint count to 2 and zooms the PhotoView
        // to scale 10.
        activity.findViewById(R.id.tip_number_view).performClick();
        assertEquals(2, PrefsUtil.get(activity, "edit_tip_count", 3));
        assertEquals(10f, ((PhotoView) activity.findViewById(R.id.photoView)).getScale(), 0.01f);

        // With the bucket count at 0 the click shows an offer dialog instead of filling; accepting
        // it earns the bucket through the rewarded ad loaded earlier.
        PrefsUtil.put(activity, "edit_bucket_count", 0);
        activity.findViewById(R.id.iv_bucket).performClick();
        AlertDialog offer = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals("the reward gives one bucket", 1, PrefsUtil.get(activity, "edit_bucket_count", 2));
        assertEquals("without a bucket nothing is filled", HIGHLIGHT, pixel(activity, BOTTOM_LEFT));

        idle(3000); // the next rewarded ad loads
        // Clicking the tip view raises the hint count from 2 to 4.
        activity.findViewById(R.id.tipView).performClick();
        idle(100);
        assertEquals("the bubble's ad gives two hints", 4, PrefsUtil.get(activity, "edit_tip_count", 3));
        idle(3000);
        // The video tip shows an offer dialog; accepting it adds one hint, 4 to 5, and leaves the
        // bucket count at 1.
        activity.findViewById(R.id.video_tip).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals("the hint offer's ad gives one", 5, PrefsUtil.get(activity, "edit_tip_count", 3));
        assertEquals("and no bucket", 1, PrefsUtil.get(activity, "edit_bucket_count", 2));
    }

    @Test
    public void filledRegionsSurviveLeavingAndReopeningAndTheLastOneOpensTheShareScreen() throws Exception {
        EditActivity activity = openWindow();
        // Blue fills the top left, orange then fills the bottom left, and destroying the activity
        // writes the record.
        tap(activity, TOP_LEFT[0], TOP_LEFT[1]);
        pickColour(activity, 1);
        assertEquals("a colour change keeps the filled region", BLUE, pixel(activity, TOP_LEFT));
        tap(activity, BOTTOM_LEFT[0], BOTTOM_LEFT[1]);
        controller.pause().stop().destroy();

        // The record holds one progress entry per filled region, the mode progress while
        // unfinished, and an image file that exists.
        Record record = GreenDaoManager.getInstance().getRecord("p06-window");
        assertEquals(2, record.getProgress().size());
        assertEquals("progress", record.getGameMode());
        assertTrue(new File(record.getImgPath()).exists());

        activity = openWindow();
        assertEquals(BLUE, pixel(activity, TOP_LEFT));
        assertEquals(ORANGE, pixel(activity, BOTTOM_LEFT));
        assertEquals(HIGHLIGHT, pixel(activity, TOP_RIGHT));

        idle(5000); // the interstitial's first load
        // The last two regions are filled, top right in blue and then bottom right in orange,
        // which completes the picture.
        tap(activity, TOP_RIGHT[0], TOP_RIGHT[1]);
        pickColour(activity, 1);
        // Log size before the final tap, so the check below sees only events from completion on.
        final int before = StandInServer.logEvents().size();
        tap(activity, BOTTOM_RIGHT[0], BOTTOM_RIGHT[1]);
        Intent share = null;
        // Polls 50 times for 200 ms of looper time each, ten simulated seconds, for the share
        // screen's intent.
        for (int i = 0; i < 50 && share == null; i++) {
            idle(200);
            share = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull("completion leaves the screen", share);
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertTrue("the share screen opens after the interstitial", AppTestSupport.await(() ->
                StandInServer.logEvents().subList(before, StandInServer.logEvents().size()).toString().contains("\"ad_type\":\"interstitial\"")));
        // The record is read after pause, when its mode is complete.
        controller.pause();
        assertEquals("complete", GreenDaoManager.getInstance().getRecord("p06-window").getGameMode());
    }
}
