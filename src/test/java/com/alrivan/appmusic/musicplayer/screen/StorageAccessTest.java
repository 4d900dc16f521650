/*
 * Checks storage access on MainActivity. The first test checks that access granted late still
 * fills the song list, opens search and records the home key. The second cancels the access
 * request, expects it to be asked again, and then grants it, after which the songs load.
 */
package com.alrivan.appmusic.musicplayer.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import app.ads.config.AdConfigManager;
import com.musicplayer.mp3music.s10music.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** J1: storage access is asked on the main screen, allowed there later, and asked again while it is refused. */
@RunWith(RobolectricTestRunner.class)
public class StorageAccessTest {

    @Test
    public void aLateGrantSetsUpWhatAnAtOnceGrantDoes() throws Exception {
        // AppRun allows access on the screen the app opened and comes back, as the user would
        MainActivity main = AdRun.start();

        RecyclerView songs = main.findViewById(R.id.rcv_fragment_songs__songs);
        // Three songs load; the adapter's one extra item is subtracted.
        assertEquals(3, songs.getAdapter().getItemCount() - 1);
        main.findViewById(R.id.img_frg_main__img_search).performClick();
        AppRun.idle();
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("FRG_AllSONG"));
        // The platform sends ACTION_CLOSE_SYSTEM_DIALOGS with reason homekey when the home button
        // is pressed, and the app must record it in AdConfigManager.
        main.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        AppRun.idle();
        assertTrue(AdConfigManager.isHomeClicked(main));
    }

    @Test
    public void aRefusalIsAskedAgainAndAllowedThere() throws Exception {
        MainActivity main = AppRun.launch(new File(StorageAccessTest.class.getResource("/music").toURI()));
        // RESULT_CANCELED for the pending request is the refusal. After idling, accessAsked must
        // return a new request.
        shadowOf(main).receiveResult(AppRun.accessAsked(main), Activity.RESULT_CANCELED, null);
        AppRun.idle();
        Intent again = AppRun.accessAsked(main);
        assertNotNull(again);

        AppRun.allowStorageAccess(main, again);
        RecyclerView songs = main.findViewById(R.id.rcv_fragment_songs__songs);
        assertEquals(3, songs.getAdapter().getItemCount() - 1);
    }
}
