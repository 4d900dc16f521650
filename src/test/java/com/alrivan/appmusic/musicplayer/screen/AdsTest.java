/*
 * Exercises the app's ad flows under Robolectric: the splash's app-open ad or start interstitial,
 * banners, interstitials before search and the equalizer, the remove-ads prompt, app-open ads on
 * return from Home, and a premium user who gets none. Most tests first call AdRun.adsOn(), which
 * returns preferences the test can also edit, then bring up a screen with AdRun.splash() or
 * AdRun.start(). AppRun.idle() then advances the main looper two seconds so queued ad loads and
 * dialogs settle. Outcomes are read from started intents, the latest dialog ShadowDialog recorded,
 * fragments found by tag and the view tree.
 */
package com.alrivan.appmusic.musicplayer.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.media.audiofx.AudioEffect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import app.ads.AppOpenAdManager;
import app.ads.LoadingDialog;
import app.ads.config.AdConfigManager;
import com.alrivan.appmusic.musicplayer.iap_sub.RemoveAdDialog;
import com.alrivan.appmusic.musicplayer.iap_sub.SubscriptionChecker;
import com.google.android.gms.ads.AdView;
import com.musicplayer.mp3music.s10music.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioEffect;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** J14: every ad path through the stand-ins, with the remote settings that turn ads on, and off. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /** True when the splash's ad flow opened the main screen (it starts it as a new task). */
    private static boolean mainOpenedAfterAd(Activity splash) {
        // Each call removes the intents it reads from the splash's started queue, so a second call
        // sees only later ones. A match returns at once and leaves any later intents queued.
        for (Intent i; (i = shadowOf(splash).getNextStartedActivity()) != null; ) {
            // Both the class and the NEW_TASK flag must match; an intent to MainActivity without
            // that flag is not counted.
            if (i.getComponent().getClassName().equals(MainActivity.class.getName())
                    && (i.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0) {
                return true;
            }
        }
        return false;
    }

    /** The phone offers an equalizer effect. */
    private static void withEqualizer() {
        // The equalizer type UUID, as text, fills both the type and uuid of the descriptor, so the
        // effect list Robolectric reports to the app holds an equalizer.
        String type = AudioEffect.EFFECT_TYPE_EQUALIZER.toString();
        ShadowAudioEffect.addEffect(new AudioEffect.Descriptor(type, type, "Insert", "Equalizer", "test"));
    }

    @Test
    public void firstOpenShowsTheBundledAppOpenAdThenTheMainScreen() {
        // No FIRST_OPEN_APP preference is set here, so the splash runs as on a first open.
        assertTrue(mainOpenedAfterAd(AdRun.splash()));
    }

    @Test
    public void laterOpenShowsTheRemoteAppOpenAdThenTheMainScreen() {
        // FIRST_OPEN_APP set to true in the preferences adsOn returns puts the splash on its
        // later-open path.
        AdRun.adsOn().edit().putBoolean("FIRST_OPEN_APP", true).commit();
        assertTrue(mainOpenedAfterAd(AdRun.splash()));
    }

    @Test
    public void laterOpenWithoutAppOpenAdsShowsTheStartInterstitialThenTheMainScreenOnce() {
        // IS_SHOW_OPEN_ADS is stored as the string "false", not a boolean, and turns the app-open
        // ad off so the start interstitial is shown instead.
        AdRun.adsOn().edit().putBoolean("FIRST_OPEN_APP", true).putString("IS_SHOW_OPEN_ADS", "false").commit();
        SplashActivity splash = AdRun.splash();
        assertTrue(mainOpenedAfterAd(splash));
        // the shown ad stops the splash's 12 s fallback from opening it again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        assertFalse(mainOpenedAfterAd(splash));
    }

    @Test
    public void bannersLoadIntoHomeAndPlayer() throws Exception {
        AdRun.adsOn();
        MainActivity main = AdRun.start();
        // The home content and the big player layout each hold their own ln_banner_ad, so it is
        // looked up under each parent; a lookup from the activity root would find only one.
        for (int screen : new int[]{R.id.main_content, R.id.sliding_layout_content__big}) {
            ViewGroup banner = main.findViewById(screen).findViewById(R.id.ln_banner_ad);
            assertEquals(View.VISIBLE, banner.getVisibility());
            // Exactly one child: a second banner load into the same container would show up as
            // two.
            assertEquals(1, banner.getChildCount());
            assertTrue(banner.getChildAt(0) instanceof AdView);
        }
    }

    @Test
    public void interstitialBeforeSearchThenTheSongsWithANativeRow() throws Exception {
        AdRun.adsOn();
        MainActivity main = AdRun.start();
        main.findViewById(R.id.img_frg_main__img_search).performClick();
        // The loading dialog is checked before idling, while the interstitial is still pending.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof LoadingDialog && loading.isShowing());
        // Idling lets the interstitial finish, which dismisses the dialog and opens the song list.
        AppRun.idle();
        assertFalse(loading.isShowing());
        RecyclerView list = main.getSupportFragmentManager().findFragmentByTag("FRG_AllSONG").getView()
                .findViewById(R.id.rcv_fragment_songs__songs);
        // Four rows are three songs plus a native ad row at position 3, so only positions 0 to 2
        // are checked for titles.
        assertEquals(4, list.getAdapter().getItemCount());
        assertTrue(((ViewGroup) list.findViewHolderForAdapterPosition(3).itemView
                .findViewById(R.id.fl_native_banner)).getChildAt(0) instanceof AdView);
        String[] titles = {"Evening Tide", "Morning Light", "Paper Boats"};
        for (int i = 0; i < 3; i++) {
            assertEquals(titles[i], ((TextView) list.findViewHolderForAdapterPosition(i).itemView
                    .findViewById(R.id.txv_item_song__name)).getText().toString());
        }
    }

    @Test
    public void interstitialBeforeEqualizerAndTheRemoveAdsPromptAtEveryThirdClose() throws Exception {
        AdRun.adsOn();
        withEqualizer();
        MainActivity main = AdRun.start();
        // First action: the equalizer, which shows the loading dialog before its fragment.
        main.findViewById(R.id.img_frm_playing__equalizer).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
        AppRun.idle();
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("FRG_EQUALIZER"));
        main.onBackPressed();
        AppRun.idle();
        main.findViewById(R.id.img_frg_main__img_search).performClick();
        AppRun.idle();
        // The second action still gets the loading dialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
        main.onBackPressed();
        AppRun.idle();
        main.findViewById(R.id.img_frg_main__img_search).performClick();
        AppRun.idle();
        // The third action shows RemoveAdDialog instead of the loading dialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof RemoveAdDialog);
    }

    @Test
    public void eachReturnFromHomeShowsAFreshAppOpenAd() throws Exception {
        AdRun.adsOn();
        MainActivity main = AdRun.start();
        Instrumentation inst = InstrumentationRegistry.getInstrumentation();
        Object shown = null;
        for (int i = 0; i < 2; i++) {
            // ACTION_CLOSE_SYSTEM_DIALOGS with reason "homekey" is the broadcast the system sends
            // for the Home button, sent before the screen pauses and stops as it would be.
            main.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
            inst.callActivityOnPause(main);
            inst.callActivityOnStop(main);
            AppRun.idle();
            assertTrue(AdConfigManager.isHomeClicked(main));
            assertNotNull(AppOpenAdManager.getHomeAd());
            // On the first pass shown is null, so this holds trivially; on the second it proves a
            // new ad object was loaded rather than the first reused.
            assertNotSame(shown, AppOpenAdManager.getHomeAd());
            shown = AppOpenAdManager.getHomeAd();
            inst.callActivityOnRestart(main);
            inst.callActivityOnStart(main);
            inst.callActivityOnResume(main);
            AppRun.idle();
            // Coming back to the foreground clears the home-clicked flag, so the next Home press
            // starts a fresh round.
            assertFalse(AdConfigManager.isHomeClicked(main));
        }
    }

    @Test
    public void twoMainScreensOpenedByTheSplashEachReleaseTheirOwnHomeWatcher() throws Exception {
        MainActivity first = AdRun.start();
        // A second MainActivity is built with no intent, so two screens exist at once. The test
        // passes if destroying both throws nothing.
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppRun.idle();
        Instrumentation inst = InstrumentationRegistry.getInstrumentation();
        inst.callActivityOnDestroy(first);
        inst.callActivityOnDestroy(second); // unregistering a receiver that is not registered throws
    }

    @Test
    public void aPremiumUserGetsNoAdAndEveryActionGoesStraightOn() throws Exception {
        AdRun.adsOn();
        // Premium is set before the screen starts, so every ad check in these steps sees it.
        SubscriptionChecker.setPremium(RuntimeEnvironment.getApplication(), true);
        withEqualizer();
        MainActivity main = AdRun.start();
        assertEquals(View.GONE, main.findViewById(R.id.main_content).findViewById(R.id.ln_banner_ad).getVisibility());
        main.findViewById(R.id.img_frg_main__img_search).performClick();
        // Null means no dialog at all has been shown in this test, not even the loading one.
        assertNull(ShadowDialog.getLatestDialog());
        AppRun.idle();
        RecyclerView list = main.getSupportFragmentManager().findFragmentByTag("FRG_AllSONG").getView()
                .findViewById(R.id.rcv_fragment_songs__songs);
        // Three rows and no native ad row, against four when ads are on.
        assertEquals(3, list.getAdapter().getItemCount());
        main.findViewById(R.id.img_frm_playing__equalizer).performClick();
        AppRun.idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("FRG_EQUALIZER"));
    }
}
