/*
 * A full-screen, transparent dialog with no title, shown while an interstitial is about to appear.
 * It inflates dialog_loading_ad, uses the anim_dialog window animation and can be cancelled.
 */
package app.ads;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;

import com.musicplayer.mp3music.s10music.R;

public class LoadingDialog extends Dialog {

    private Activity activity;

    public LoadingDialog(Activity context) {
        super(context);
        activity = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before any content is set, so it comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading_ad);

        applyWindowStyle();
    }
    private void applyWindowStyle() {
        Window window = getWindow();

        window.setWindowAnimations(R.style.anim_dialog);
        // Matching the parent in both directions, together with the transparent background, makes
        // the window cover the screen while only the layout's content is visible.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        setCancelable(true);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

}
