/*
 * Checks MainActivity's back handling at home. Each of the first ten presses shows an
 * ExitAppDialog that cancel closes, and the eleventh shows a rating dialog. Five stars open the
 * store's web page in a browser, and after a 20 s stay away the app counts as rated and back can
 * exit again. A second test raises the back count through PreferencesHelper, and two stars there
 * send a mail.
 */
package com.alrivan.appmusic.musicplayer.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.test.platform.app.InstrumentationRegistry;

import app.music.util.PreferencesHelper;

import com.alrivan.appmusic.musicplayer.popup.ExitAppDialog;
import com.musicplayer.mp3music.s10music.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;


/** J12: back at home asks whether to exit, and once the back count reaches ten asks for a rating instead. */
@RunWith(RobolectricTestRunner.class)
public class RateExitTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void backAtHomeAsksToExitAndAtTheTenthCountToRate() throws Exception {
        MainActivity main = User.start();
        for (int count = 0; count < 10; count++) {
            main.onBackPressed();
            Dialog exit = ShadowDialog.getLatestDialog();
            assertTrue(exit instanceof ExitAppDialog && exit.isShowing());
            User.tap(exit.findViewById(R.id.tv_cancel_exit_folder));
            // Cancel must close the dialog and keep the activity, or the later presses would no
            // longer reach the home screen.
            assertFalse(exit.isShowing() || main.isFinishing());
        }

        main.onBackPressed();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertFalse(rate instanceof ExitAppDialog);
        // No store app here, so five stars open the store's web page.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + app.getPackageName()));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        // The browser entry makes the web URL resolvable, and checkActivities(true) makes starting
        // an unresolvable intent fail, so the test passes only if the app falls back to this web
        // intent.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        shadowOf(app).checkActivities(true);
        User.tap(rate.findViewById(R.id.ivFive));
        assertFalse(rate.isShowing());
        assertEquals(web.getData(), shadowOf(app).getNextStartedActivity().getData());

        // The user comes back from the store 20 s later (on the wall clock, which Robolectric does not move).
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        // Subtracting 20 000 ms from lastResumeTime between pause and resume makes the stay away
        // measure 20 s, because the test cannot move the wall clock.
        ReflectionHelpers.setField(main, "lastResumeTime", (long) ReflectionHelpers.getField(main, "lastResumeTime") - 20_000);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        assertTrue(PreferencesHelper.isRated(main));
        main.onBackPressed();
        // Once the app is rated, back shows the exit dialog again, and its OK finishes the
        // activity.
        User.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok_exit_folder));
        assertTrue(main.isFinishing());
    }

    @Test
    public void fewStarsOpenAFeedbackMail() throws Exception {
        MainActivity main = User.start();
        for (int count = 0; count < 10; count++) {
            // Ten direct increments skip the ten exit dialogs that the first test taps through.
            PreferencesHelper.incrementBackRateCount(main);
        }
        main.onBackPressed();
        User.tap(ShadowDialog.getLatestDialog().findViewById(R.id.ivTwo));
        // The mail intent is read from the started intent's EXTRA_INTENT, so its action and type
        // come from the inner intent.
        Intent mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
    }
}
