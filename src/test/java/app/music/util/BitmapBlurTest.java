package app.music.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BitmapBlurTest {

    @Test
    public void aSharpEdgeBecomesAGradientOnTheDownscaledCopy() {
        Bitmap src = Bitmap.createBitmap(60, 30, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 60; x++) {
            for (int y = 0; y < 30; y++) {
                src.setPixel(x, y, x < 30 ? Color.BLACK : Color.WHITE);
            }
        }
        Bitmap blurred = BitmapBlur.blurDownscaled(src, 3);

        assertEquals(20, blurred.getWidth());
        assertEquals(10, blurred.getHeight());
        int previous = -1;
        for (int x = 0; x < 20; x++) {
            int grey = Color.red(blurred.getPixel(x, 5));
            assertTrue(grey > previous);
            previous = grey;
        }
        assertTrue(Color.red(blurred.getPixel(9, 5)) > 0 && Color.red(blurred.getPixel(10, 5)) < 255);
    }
}
