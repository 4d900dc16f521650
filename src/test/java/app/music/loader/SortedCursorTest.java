package app.music.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.database.MatrixCursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SortedCursorTest {

    @Test
    public void rowsFollowTheGivenIdOrderAndUnknownIdsAreLeftOut() {
        MatrixCursor songs = new MatrixCursor(new String[]{"_id", "title"});
        songs.addRow(new Object[]{1L, "one"});
        songs.addRow(new Object[]{2L, "two"});
        songs.addRow(new Object[]{3L, "three"});

        SortedCursor sorted = new SortedCursor(songs, new long[]{3L, 9L, 1L}, "_id", null);

        assertEquals(2, sorted.getCount());
        sorted.moveToFirst();
        assertEquals("three", sorted.getString(1));
        sorted.moveToNext();
        assertEquals("one", sorted.getString(1));
        assertFalse(sorted.moveToNext());
    }
}
