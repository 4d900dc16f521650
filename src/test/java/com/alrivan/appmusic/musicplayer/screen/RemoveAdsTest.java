/*
 * Follows remove-ads from the main screen. The icon opens a dialog whose pay button swings
 * endlessly, and pay now alone leaves the ads shown. Completing a purchase of
 * SubscriptionChecker's product finishes MainActivity, and the app is rebuilt through
 * SplashActivity without the icon, the banner or the exit dialog's native ad. Completing another
 * product on a bare RemoveAdDialog leaves the user unsubscribed.
 */
package com.alrivan.appmusic.musicplayer.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.view.animation.Animation;

import com.alrivan.appmusic.musicplayer.iap_sub.RemoveAdDialog;
import com.alrivan.appmusic.musicplayer.iap_sub.SubscriptionChecker;
import com.anjlab.android.iab.v3.c_2;
import com.musicplayer.mp3music.s10music.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


/** J13: remove ads, first refused by the billing stand-in, then bought through its test call. */
@RunWith(RobolectricTestRunner.class)
public class RemoveAdsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void forgetPurchases() {
        // This runs after each test, so that a purchase completed in one test does not decide
        // isSubscribed in the next.
        c_2.clearPurchasesForTest();
    }

    @Test
    public void payNowStaysUnpaidAndAPurchaseRestartsTheAppWithoutAds() throws Exception {
        AdRun.adsOn();
        MainActivity main = User.start();
        View removeAds = main.findViewById(R.id.img_frg_main__img_remove_ads);
        View banner = main.findViewById(R.id.ln_banner_ad);
        assertEquals(View.VISIBLE, banner.getVisibility());

        User.tap(removeAds);
        Dialog dialog = ShadowDialog.getLatestDialog();
        Animation swing = dialog.findViewById(R.id.tv_pay_now).getAnimation();
        // The animation repeats forever and reverses. User.start paces frames at 16 ms, so this
        // animation cannot keep the looper busy during taps.
        assertEquals(Animation.INFINITE, swing.getRepeatCount());
        assertEquals(Animation.REVERSE, swing.getRepeatMode());
        User.tap(dialog.findViewById(R.id.tv_pay_now));
        // One assert covers three outcomes: the dialog closes, the activity stays open and nothing
        // is subscribed.
        assertFalse(dialog.isShowing() || main.isFinishing() || SubscriptionChecker.isSubscribed(main));
        assertEquals(View.VISIBLE, removeAds.getVisibility());
        assertEquals(View.VISIBLE, banner.getVisibility());

        User.tap(removeAds);
        c_2.completePurchaseForTest(SubscriptionChecker.getProductId());
        assertTrue(main.isFinishing());
        // The restart is followed by hand. The intent MainActivity started builds SplashActivity,
        // and the intent the splash started builds a new MainActivity. Each is idled so its work
        // has run before its views are read.
        Activity splash = Robolectric.buildActivity(SplashActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        AppRun.idle();
        MainActivity again = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        AppRun.idle();
        assertEquals(View.GONE, again.findViewById(R.id.img_frg_main__img_remove_ads).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.ln_banner_ad).getVisibility());
        again.onBackPressed();
        // Back on the rebuilt activity opens the exit dialog, and its native ad slot must be gone
        // as well.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.ln_native_ad).getVisibility());
    }

    /** A purchase callback for which billing does not confirm the remove-ads product leaves the user unpaid. */
    @Test
    public void anUnconfirmedPurchaseLeavesTheUserUnpaid() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new RemoveAdDialog(activity).show();
        // The looper is idled before the purchase so that work posted by show has run.
        AppRun.idle();
        c_2.completePurchaseForTest("another_product");
        assertFalse(SubscriptionChecker.isSubscribed(activity));
    }
}
