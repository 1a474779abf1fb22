/*
 * Sets the interstitial-ready flag before the main screen is created and again before a resume,
 * then submits the dialog that appears with no star, three stars and four stars. rate() clicks the
 * chosen star view, presses submit and drains the main looper so the dialog's response has run.
 * The intent queued on the main screen and ColorAppManager's rated flag show which path was taken.
 */
package com.bralazo.color;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.chuanmo.android.funcolor.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rate dialog the main screen shows on return after an interstitial: 4-5 stars open the store
 * listing, 1-3 open an email to support, none keeps it open.
 */
@RunWith(RobolectricTestRunner.class)
public class RateDialogTest {

    @BeforeClass
    public static void serve() throws Exception {
        AppTestSupport.serve();
    }

    @Before
    public void newUser() throws Exception {
        AppTestSupport.newUser();
    }

    private static Dialog rate(Dialog dialog, int star) {
        // A star of 0 means no star view is clicked, so the dialog is submitted unrated.
        if (star != 0) {
            dialog.findViewById(star).performClick();
        }
        dialog.findViewById(R.id.tv_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void fourOrMoreStarsOpenTheStoreListingAndFewerAnEmail() throws Exception {
        // Set before the splash runs, so the dialog is already showing when MainActivity finishes
        // setup.
        ColorAppManager.getInstance().setInterstitialReady(true);
        Intent toMain = AppTestSupport.awaitStarted(Robolectric.buildActivity(SplashActivity.class).setup().get());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, toMain).setup();

        Dialog dialog = rate(ShadowDialog.getLatestDialog(), 0);
        assertTrue("no stars: it stays open", dialog.isShowing());
        assertNull(shadowOf(main.get()).getNextStartedActivity());

        assertFalse(rate(dialog, R.id.star_3).isShowing());
        Intent chooser = shadowOf(main.get()).getNextStartedActivity();
        // The started intent is a chooser. The email itself is wrapped inside it under
        // EXTRA_INTENT.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("message/rfc822", email.getType());
        assertEquals("support@example.com", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // A low rating sends feedback but does not mark the app as rated.
        assertFalse(ColorAppManager.getInstance().isAppRated());

        // The flag is set again so the next resume shows a second dialog.
        ColorAppManager.getInstance().setInterstitialReady(true);
        main.pause().resume();
        assertFalse(rate(ShadowDialog.getLatestDialog(), R.id.star_4).isShowing());
        Intent store = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.chuanmo.android.funcolor", store.getDataString());
        assertTrue(ColorAppManager.getInstance().isAppRated());
    }
}
