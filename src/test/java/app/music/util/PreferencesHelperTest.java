/*
 * Checks that the favourites playlist id reads -1 on fresh preferences and returns the stored
 * value once setFavoritePlaylistId has run.
 */
package app.music.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferencesHelperTest {

    @Test
    public void favouritesIdIsMinusOneUntilAFavouritesPlaylistIsStored() {
        // Robolectric gives each test a fresh application, so the preferences start empty here.
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(-1, PreferencesHelper.getFavoritePlaylistId(context));
        PreferencesHelper.setFavoritePlaylistId(context, 7);
        assertEquals(7, PreferencesHelper.getFavoritePlaylistId(context));
    }
}
