package com.alrivan.appmusic.musicplayer.iap_sub;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.ads.config.AdConfigManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionCheckerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void unpaidUntilAPurchaseIsStoredThenNoAds() {
        assertFalse(SubscriptionChecker.isSubscribed(context));
        assertTrue(SubscriptionChecker.isAdsAllowed(context));

        SubscriptionChecker.setPremium(context, true);

        assertTrue(SubscriptionChecker.isSubscribed(context));
        assertFalse(SubscriptionChecker.isAdsAllowed(context));
    }

    @Test
    public void theRemotePremiumSwitchAloneTurnsAdsOff() {
        AdConfigManager.savePremiumStatus(context, "true");
        assertFalse(SubscriptionChecker.isSubscribed(context));
        assertFalse(SubscriptionChecker.isAdsAllowed(context));
    }
}
