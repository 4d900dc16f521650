/*
 * Launches the app over the bundled music folder and checks the main screen's six tabs and its
 * song list.
 */
package com.alrivan.appmusic.musicplayer.screen;

import static org.junit.Assert.assertEquals;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import com.musicplayer.mp3music.s10music.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** J1: from the launcher to the main screen with its six tabs and the music folder's songs. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherOpensMainScreenListingTheSongs() throws Exception {
        // The music folder is a test resource, turned from a classpath URL into a File.
        MainActivity main = AppRun.start(new File(LaunchTest.class.getResource("/music").toURI()));

        TabLayout tabs = main.findViewById(R.id.tab_frg_main__tab_view_pager);
        assertEquals(6, tabs.getTabCount());
        RecyclerView songs = main.findViewById(R.id.rcv_fragment_songs__songs);
        // The song list's item 0 is not a song row, so one is taken off the count before comparing
        // with the three files.
        assertEquals(3, songs.getAdapter().getItemCount() - 1);
    }
}
