/*
 * Clicks each row of the settings screen as a user does and checks what follows: the activity
 * started next, the text shown, the preferences written or the counts credited. openSettings and
 * click idle the main looper after each step, so posted work finishes before any assertion. click
 * returns the intent the screen started, or null if it started none. The purchase test reads
 * BillingHelper's private listener by reflection and calls it the way the billing code would after
 * a sale. VIP state is set on the ColorAppManager singleton before the screen opens, because the
 * screen reads it when it is set up.
 */
package com.bralazo.color;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bralazo.color.billing.BillingHelper;
import com.bralazo.color.iap.IapListener;
import com.bralazo.color.svg.EditCounter;
import com.bralazo.color.util.PrefsUtil;
import com.chuanmo.android.funcolor.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings screen (SettingActivity hosting SettingsFragment): each row's job, clicked as a user
 * does.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

    /**
     * The text the share row is expected to put in its ACTION_SEND intent.
     */
    private static final String STORE_LISTING = "https://play.google.com/store/apps/details?id=com.chuanmo.android.funcolor";

    @BeforeClass
    public static void serve() throws Exception {
        AppTestSupport.serve();
    }

    @Before
    public void newUser() throws Exception {
        AppTestSupport.newUser();
    }

    private static Activity openSettings() {
        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Idling lets the fragment and any posted work fill the rows before a test reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return settings;
    }

    private static Intent click(Activity settings, int row) {
        settings.findViewById(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity removes the intent it returns. A later click therefore sees only
        // what that click started, and gets null if nothing started.
        return shadowOf(settings).getNextStartedActivity();
    }

    private static String text(Activity settings, int id) {
        return ((TextView) settings.findViewById(id)).getText().toString();
    }

    @Test
    public void opensFromTheMainScreenAndBackClosesIt() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The main screen is built from the splash's intent, as on a real start.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, AppTestSupport.awaitStarted(splash)).setup().get();
        main.findViewById(R.id.iv_setting).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), opened.getComponent().getClassName());

        Activity settings = Robolectric.buildActivity(SettingActivity.class, opened).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Settings", text(settings, R.id.title));
        assertEquals("1.0.0", text(settings, R.id.version));
        settings.findViewById(R.id.back).performClick();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void goVipRowsOpenTheSubscriptionScreen() {
        Activity settings = openSettings();
        assertEquals("Go VIP", text(settings, R.id.go_vip));
        // For a user without VIP, both the VIP card and the "Go VIP" label open the subscription
        // screen.
        assertEquals(SubActivity.class.getName(), click(settings, R.id.vip).getComponent().getClassName());
        assertEquals(SubActivity.class.getName(), click(settings, R.id.go_vip).getComponent().getClassName());
    }

    @Test
    public void forAVipTheVipRowReturnsToTheMainScreen() {
        // VIP must be set before openSettings, because the rows read it during setup.
        ColorAppManager.getInstance().setVip(true);
        Activity settings = openSettings();
        assertEquals("Weekly VIP active", text(settings, R.id.go_vip));
        assertEquals(View.GONE, settings.findViewById(R.id.cv_free_hint).getVisibility());
        // Null means the click started no activity at all.
        assertNull("a VIP is not sent to buy again", click(settings, R.id.go_vip));

        // For a VIP, the VIP card closes settings instead, which returns to the main screen
        // beneath it.
        click(settings, R.id.vip);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void soundAndVibrationSwitchesSaveWhatTheColouringScreensRead() {
        Activity settings = openSettings();
        // Each switch starts on its default of on, so one click stores false.
        click(settings, R.id.music);
        click(settings, R.id.shake);
        // SvgActivity and EditActivity read these keys, defaulting to on.
        assertFalse((Boolean) PrefsUtil.get(settings, "music_switch", true));
        assertFalse((Boolean) PrefsUtil.get(settings, "shock_switch", true));

        // A second opening reads the stored value, so the music switch shows as not selected.
        Activity reopened = openSettings();
        assertFalse(reopened.findViewById(R.id.music).isSelected());
        click(reopened, R.id.music);
        // Clicking again flips the stored value back to true.
        assertTrue((Boolean) PrefsUtil.get(settings, "music_switch", true));
    }

    @Test
    public void freeHintAndBucketRowsAddOneAfterTheRewardedAd() throws Exception {
        Activity settings = openSettings();
        // Lets delayed work on the screen run for three seconds of looper time before the rows are
        // clicked.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        // EditCounter reads the stored counts, so it sees whatever each ad credited.
        EditCounter counter = new EditCounter(settings);

        watchRewardedAd(settings, R.id.cv_free_hint, "Get Hints");
        // One ad adds one hint, giving 4. The label shows the same number.
        assertEquals(4, counter.getTipCount());
        assertEquals("4", text(settings, R.id.remain_hint));

        watchRewardedAd(settings, R.id.cv_free_bucket, "Get Paint Buckets");
        assertEquals(3, counter.getBucketCount());
        assertEquals("3", text(settings, R.id.remain_bucket));
        // The bucket ad left the hint count unchanged at 4.
        assertEquals("one ad, one hint", 4, counter.getTipCount());
    }

    /**
     * Opens the row's popup, checks its title, presses its action button and idles the looper. The
     * credit must be in place by the time the popup has closed.
     */
    private static void watchRewardedAd(Activity settings, int row, String title) {
        click(settings, row);
        // The latest popup shown anywhere in the application, which is the one the row click just
        // opened.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals(title, ((TextView) popup.getContentView().findViewById(R.id.title)).getText().toString());
        popup.getContentView().findViewById(R.id.action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(popup.isShowing());
    }

    @Test
    public void purchaseRowsCreditOnlyWhatTheStoreSold() throws Exception {
        Activity settings = openSettings();
        // A new user starts with no picture unlocks.
        assertEquals("0", text(settings, R.id.remain_unlock));
        click(settings, R.id.cv_unlock_pic);
        click(settings, R.id.remove_ads);
        // No store answers here: nothing is bought.
        assertEquals("0", text(settings, R.id.remain_unlock));
        assertFalse(ColorAppManager.getInstance().isRemoveAds());

        // What BillingHelper reports to the screen's listener after the store sells each item.
        Field field = BillingHelper.class.getDeclaredField("iapListener");
        field.setAccessible(true);
        // The listener is taken from the billing service that ColorAppManager holds. That is the
        // same object the screen registered with.
        IapListener listener = (IapListener) field.get(ColorAppManager.getInstance().getBillingService());
        // One unlock purchase credits 5 pictures. The label shows 5, and the stored unlock JSON
        // records a remain of 5.
        listener.onPictureUnlocked();
        assertEquals("5", text(settings, R.id.remain_unlock));
        assertTrue(ColorAppManager.getInstance().getUnlockInfoJson().contains("\"remain\":5"));
        // Only the product id matters for remove-ads. Price and the other strings are passed as 0
        // and empty.
        listener.onPurchased("com.chuanmo.android.funcolor.removeads", 0D, "", "");
        assertTrue(ColorAppManager.getInstance().isRemoveAds());
        // The row's label changes once ads are removed.
        assertEquals("Ads Removed", text(settings, R.id.remove_ads));
    }

    @Test
    public void manageSubscriptionOpensTheStoreSubscriptionsPage() {
        Intent intent = click(openSettings(), R.id.manage_subscription);
        // An ACTION_VIEW intent whose data is the store's subscriptions page.
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://play.google.com/store/account/subscriptions", intent.getDataString());
    }

    @Test
    public void shareRowSharesTheStoreLink() {
        Intent chooser = click(openSettings(), R.id.share);
        // The send intent is wrapped in a chooser and travels as the chooser's EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(STORE_LISTING, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void contactRowWritesAnEmailToSupport() {
        Intent intent = click(openSettings(), R.id.contact);
        // ACTION_SENDTO with a mailto: URI, so only mail apps handle it.
        assertEquals(Intent.ACTION_SENDTO, intent.getAction());
        assertEquals("mailto:support@example.com", intent.getDataString());
    }

    @Test
    public void rateRowOpensTheStoreApp() {
        // The market: scheme targets the store app rather than a web page.
        Intent intent = click(openSettings(), R.id.rate_us);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.chuanmo.android.funcolor", intent.getDataString());
    }
}
