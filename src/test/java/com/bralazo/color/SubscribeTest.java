/*
 * Drives the subscription screen under Robolectric after the main screen's opener launches it for
 * a locked picture. It checks the prices shown, what each buy or restore button does to VIP state,
 * and whether closing turns on the credit-pack offer. Each test takes the Intent the main activity
 * started from its shadow and builds SubActivity from it, so any extras the opener set reach the
 * screen.
 */
package com.bralazo.color;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.bralazo.color.util.UnlockHelper;
import com.chuanmo.android.funcolor.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The subscription screen (SubActivity) as a user reaches it from a locked iap picture. The
 * billing client here answers that billing is unavailable: prices stay the screen's own, and
 * buying or restoring leaves the user without VIP.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscribeTest {

    @BeforeClass
    public static void serve() throws Exception {
        AppTestSupport.serve();
    }

    @Before
    public void newUser() throws Exception {
        AppTestSupport.newUser();
    }

    /**
     * The view is cast to TextView, so an id that names a view of another type would throw
     * ClassCastException.
     */
    private static String text(SubActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void subscribeAndRestoreRunToTheUnpaidAnswer() throws Exception {
        MainActivity main = AppTestSupport.startMain().get();
        // Opening the iap picture p03-flower with no record, for a user without credits, makes the
        // opener start the subscription screen rather than the colouring screen, so the next
        // started Intent is that launch.
        new UnlockHelper(main).unlockOrOpen(ColorAppManager.getInstance().findItemByUuid("p03-flower"), null);
        Intent intent = shadowOf(main).getNextStartedActivity();
        SubActivity sub = Robolectric.buildActivity(SubActivity.class, intent).setup().get();
        // The sleep gives background work time to finish; idling the main looper then runs what it
        // posted, so the labels are read only after billing has answered.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("$ 99.99 /Year", text(sub, R.id.year_title));
        assertEquals("$ 19.99 /Month", text(sub, R.id.month_title));
        // Only the prefix is checked, because the week description goes on after the comma.
        assertTrue(text(sub, R.id.week_desc).startsWith("$ 7.99 /Week, "));

        // All four buttons are clicked in turn on the same screen. After each click the looper is
        // idled, so any posted billing answer runs before VIP and finishing are checked.
        for (int id : new int[]{R.id.year, R.id.month, R.id.week, R.id.restore}) {
            sub.findViewById(id).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(ColorAppManager.getInstance().isVip());
            assertFalse("the screen stays until a purchase succeeds", sub.isFinishing());
        }
        // A purchase was already tried in the loop above, so here closing leaves unlock-enabled
        // false, unlike the first close in the next test.
        sub.findViewById(R.id.close).performClick();
        assertTrue(sub.isFinishing());
        assertFalse("after trying to buy, closing offers nothing more", ColorAppManager.getInstance().isUnlockEnabled());
    }

    @Test
    public void closingWithoutTryingOffersTheCreditPackUnlessOpenedFromSharing() throws Exception {
        MainActivity main = AppTestSupport.startMain().get();
        new UnlockHelper(main).unlockOrOpen(ColorAppManager.getInstance().findItemByUuid("p03-flower"), null);
        SubActivity sub = Robolectric.buildActivity(SubActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        sub.findViewById(R.id.close).performClick();
        assertTrue(ColorAppManager.getInstance().isUnlockEnabled());

        // Reset the flag the first close set, so the effect of the second close can be seen on its
        // own.
        ColorAppManager.getInstance().setUnlockEnabled(false);
        // The opener passes an empty ringName, so this Intent is built by hand with "share" to
        // open the screen as sharing does.
        Intent fromShare = new Intent(main, SubActivity.class).putExtra("ringName", "share");
        sub = Robolectric.buildActivity(SubActivity.class, fromShare).setup().get();
        sub.findViewById(R.id.close).performClick();
        assertFalse(ColorAppManager.getInstance().isUnlockEnabled());
    }
}
