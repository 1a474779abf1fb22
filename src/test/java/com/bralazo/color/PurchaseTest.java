/*
 * Checks what every purchase path leaves behind once the store answers unpaid: the remove-ads and
 * VIP buttons of the unlock popup, MainActivity.removeAds, the credit-pack dialog shown after the
 * subscription screen closes, and a theme's buy button and offer popup. Each test starts the main
 * screen through AppTestSupport, triggers a path, drains the main looper with idle() so the posted
 * callbacks run, and then checks that VIP, remove-ads, unlock credits and item availability stay
 * off and that no picture opens.
 */
package com.bralazo.color;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bralazo.color.bean.ThemeBean;
import com.bralazo.color.billing.BillingApi;
import com.bralazo.color.util.UnlockHelper;
import com.bralazo.color.view.dialog.UnlockPicDialog;
import com.chuanmo.android.funcolor.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Buying remove-ads, the unlock-credit pack and a theme through BillingHelper. The real billing
 * client here answers that billing is unavailable, so every purchase ends unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    @BeforeClass
    public static void serve() throws Exception {
        AppTestSupport.serve();
    }

    @Before
    public void newUser() throws Exception {
        AppTestSupport.newUser();
    }

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static void idle() {
        // Runs every task already due on the main looper. The popup and dialog dismissals and the
        // billing callbacks are checked only after this.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void unpaidBillingAnswerKeepsVipAndRemoveAdsOff() throws Exception {
        AppTestSupport.startMain();
        ColorAppManager manager = ColorAppManager.getInstance();
        BillingApi billing = manager.getBillingService();

        // The result code is read from the tag's log messages, because the billing client's setup
        // answer is not exposed otherwise.
        assertTrue("the client answered that billing is unavailable (3)", ShadowLog.getLogsForTag("BillingHelper").stream()
                .anyMatch(log -> log.msg.startsWith("onBillingSetupFinished code: 3")));
        assertFalse(billing.isReady());
        assertFalse(manager.isVip());
        assertFalse(manager.isRemoveAds());
        // Both refresh calls ask billing again. The flags must stay false after them.
        manager.refreshVip();
        manager.refreshRemoveAds();
        assertFalse(manager.isVip());
        assertFalse(manager.isRemoveAds());
        assertFalse(billing.isSubscribed(Arrays.asList("com.chuanmo.android.funcolor.one.week",
                "com.chuanmo.android.funcolor.removeads", "com.chuanmo.android.funcolor.world")));
        // With nothing bought, the subscribed sku is an empty string, not null.
        assertEquals("", billing.getSubscribedSku());
        assertFalse(manager.isItemAvailable("com.chuanmo.android.funcolor.world"));
    }

    @Test
    public void removeAdsAndVipFromTheUnlockPopupEndUnpaid() throws Exception {
        MainActivity main = AppTestSupport.startMain().get();
        // Moves the main looper's clock six seconds ahead, so tasks delayed up to that long have
        // run before the popup is used.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        UnlockHelper helper = new UnlockHelper(main);

        for (int button : new int[]{R.id.remove_ads, R.id.vip}) {
            // The fish is locked for a new user, so this shows the unlock popup rather than
            // opening the picture.
            helper.unlockOrOpen(ColorAppManager.getInstance().findItemByUuid("p02-fish"), null);
            PopupWindow popup = popup();
            popup.getContentView().findViewById(button).performClick();
            idle();
            assertFalse(popup.isShowing());
            // getNextStartedActivity returning null means no activity was queued by either button.
            assertNull("the picture stays locked", shadowOf(main).getNextStartedActivity());
        }
        // The remove-ads banner and the settings row buy through MainActivity.
        main.removeAds();
        idle();
        assertFalse(ColorAppManager.getInstance().isRemoveAds());
        assertFalse(ColorAppManager.getInstance().isVip());
    }

    @Test
    public void creditPackIsOfferedAfterTheSubscriptionAndEndsUnpaid() throws Exception {
        ActivityController<MainActivity> controller = AppTestSupport.startMain();
        MainActivity main = controller.get();
        // The flower's unlock goes to SubActivity. Closing that screen is what sets up the
        // credit-pack offer for the next resume.
        new UnlockHelper(main).unlockOrOpen(ColorAppManager.getInstance().findItemByUuid("p03-flower"), null);
        SubActivity sub = Robolectric.buildActivity(SubActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        sub.findViewById(R.id.close).performClick();

        // The offer appears on resume of the main screen, not when SubActivity closes.
        controller.pause().resume();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UnlockPicDialog);
        assertTrue(dialog.isShowing());
        // With no product details from billing, the dialog shows the default price constant.
        assertEquals(ColorAppManager.defaultPrice, ((TextView) dialog.findViewById(R.id.price)).getText().toString());

        dialog.findViewById(R.id.action).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(0, ColorAppManager.getInstance().getRemainUnlocks());
        // Credits stay at 0 and the stored unlock info stays an empty string, because the pack was
        // never paid.
        assertEquals("", ColorAppManager.getInstance().getUnlockInfoJson());

        controller.pause().resume();
        // assertSame shows that a second resume does not create a new dialog.
        assertSame("offered once", dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void themePurchaseEndsUnpaid() throws Exception {
        MainActivity main = AppTestSupport.startMain().get();
        ThemeBean theme = ColorAppManager.getInstance().getPictureData().Theme.get(0);
        FeaturedContentActivity.start(main, theme);
        Intent intent = shadowOf(main).getNextStartedActivity();
        ActivityController<FeaturedContentActivity> controller = Robolectric.buildActivity(FeaturedContentActivity.class, intent).setup();
        FeaturedContentActivity screen = controller.get();
        // Real time passes first and then the looper is drained, so the buy area has been updated
        // before it is checked.
        Thread.sleep(300);
        idle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_buy_area).getVisibility());

        screen.findViewById(R.id.featured_price).performClick();
        idle();
        RecyclerView grid = screen.findViewById(R.id.rv_content);
        // The first grid child is a picture of the unbought theme, so tapping it opens the offer
        // popup.
        grid.getChildAt(0).performClick();
        PopupWindow offer = popup();
        assertTrue("a picture of the theme offers the purchase", offer.isShowing());
        offer.getContentView().findViewById(R.id.vip).performClick();
        idle();

        assertNull("nothing opens", shadowOf(screen).getNextStartedActivity());
        assertFalse(ColorAppManager.getInstance().isItemAvailable(theme.ProductId));
        controller.pause().resume();
        // After a pause and resume the buy area is still visible, because the theme was never
        // bought.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_buy_area).getVisibility());
    }
}
