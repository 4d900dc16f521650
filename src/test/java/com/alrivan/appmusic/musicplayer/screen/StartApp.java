/*
 * Starts the app on a music folder, taken from the music system property or from the bundled test
 * songs. The main screen is rendered with native graphics at 411×891 dp into a PNG, written to the
 * png property's path (target/main-screen.png by default). print then walks the view tree and
 * writes the tab titles and the visible text to standard output.
 */
package com.alrivan.appmusic.musicplayer.screen;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (see README): mvn -B -q test -Dtest=StartApp [-Dmusic=FOLDER] [-Dpng=FILE]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        String music = System.getProperty("music");
        File folder = music != null ? new File(music) : new File(StartApp.class.getResource("/music").toURI());
        MainActivity main = AppRun.start(folder);
        View root = main.getWindow().getDecorView();
        // The bitmap takes the laid-out decor view's size, and ARGB_8888 keeps full colour with
        // alpha.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        File png = new File(System.getProperty("png", "target/main-screen.png"));
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        print(root);
        System.out.println("screen saved to " + png.getAbsolutePath());
    }

    /** Prints the tab titles and every text that is on the screen. */
    private static void print(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        View root = view.getRootView();
        // Views that are hidden, or that lie wholly outside the root on either axis, are skipped
        // together with all their children.
        if (!view.isShown() || at[0] >= root.getWidth() || at[0] + view.getWidth() <= 0
                || at[1] >= root.getHeight() || at[1] + view.getHeight() <= 0) {
            return;
        }
        // A TabLayout prints as a single line of tab titles and ends the walk there, so its inner
        // tab texts are not printed a second time.
        if (view instanceof TabLayout) {
            TabLayout tabs = (TabLayout) view;
            StringBuilder titles = new StringBuilder("tabs:");
            for (int i = 0; i < tabs.getTabCount(); i++) {
                titles.append(" [").append(tabs.getTabAt(i).getText()).append(']');
            }
            System.out.println(titles);
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
