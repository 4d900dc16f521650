package com.alrivan.appmusic.musicplayer.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import androidx.recyclerview.widget.RecyclerView;

import app.ads.config.AdConfigManager;
import com.musicplayer.mp3music.s10music.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J1: storage access is asked once on the main screen, and allowed there later, or refused. */
@RunWith(RobolectricTestRunner.class)
public class StorageAccessTest {

    @Test
    public void aLateGrantSetsUpWhatAnAtOnceGrantDoes() throws Exception {
        // AppRun allows access on the screen the app opened and comes back, as the user would
        MainActivity main = AdRun.start();

        RecyclerView songs = main.findViewById(R.id.rcv_fragment_songs__songs);
        assertEquals(3, songs.getAdapter().getItemCount() - 1);
        main.findViewById(R.id.img_frg_main__img_search).performClick();
        AppRun.idle();
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("FRG_AllSONG"));
        main.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        AppRun.idle();
        assertTrue(AdConfigManager.isHomeClicked(main));
    }

    @Test
    public void aRefusalIsNotAskedAgain() {
        Intent next = shadowOf(AdRun.splash()).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        Intent asked = null;
        for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) {
            if (Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION.equals(i.getAction())) {
                asked = i;
            }
        }
        assertNotNull(asked);

        shadowOf(main).receiveResult(asked, Activity.RESULT_CANCELED, null);
        AppRun.idle();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertNull(MainActivity.getInstance());
    }
}
