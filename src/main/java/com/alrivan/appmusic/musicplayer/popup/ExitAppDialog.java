/*
 * Asks the user to confirm leaving the app, with a native ad shown when ads apply. BaseDialog
 * supplies the layout through getLayoutResId and calls the bindViews and setupViews hooks: here
 * bindViews shapes the window, and setupViews finds the views, decides on the ad and wires the two
 * buttons.
 */
package com.alrivan.appmusic.musicplayer.popup;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ads.AdBannerHelper;
import app.ui.base.BaseDialog;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.musicplayer.mp3music.s10music.R;
import com.alrivan.appmusic.musicplayer.iap_sub.SubscriptionChecker;

public class ExitAppDialog extends BaseDialog implements View.OnClickListener {
    private Activity activity;
    private LinearLayout adContainer;
    private TextView cancelText;
    private TextView exitText;
    private ShimmerFrameLayout shimmerView;

    public ExitAppDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.dialog_exit_app;
    }

    @Override
    public void setupViews() {
        initViews();
        bindListeners();
    }

    @Override
    public void bindViews() {
        configureWindow();
    }

    /**
     * Centers a full-width, content-high window with a transparent background so only the layout's
     * own drawing shows; cancelable lets the back key close it.
     */
    private void configureWindow() {
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(R.style.anim_dialog);
        setCancelable(true);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private void bindListeners() {
        this.cancelText.setOnClickListener(this);
        this.exitText.setOnClickListener(this);
    }

    private void initViews() {
        this.cancelText = findViewById(R.id.tv_cancel_exit_folder);
        this.exitText = findViewById(R.id.tv_ok_exit_folder);
        this.adContainer = findViewById(R.id.ln_native_ad);
        this.shimmerView = findViewById(R.id.shimmer_native);
        // The ad container is hidden, with no load, when ads aren't allowed or the user is
        // subscribed; otherwise it is shown and the load also gets the shimmer view.
        if (!SubscriptionChecker.isAdsAllowed(this.activity) || SubscriptionChecker.isSubscribed(this.activity)) {
            this.adContainer.setVisibility(View.GONE);
            return;
        }
        this.adContainer.setVisibility(View.VISIBLE);
        AdBannerHelper.loadNativeAd(this.activity, this.adContainer, this.shimmerView);
    }

    @Override
    public void onClick(View view) {
        if (view == this.cancelText) {
            dismiss();
        } else if (view == this.exitText) {
            // finish closes this activity and finishAffinity closes every activity below it in the
            // task with the same affinity.
            this.activity.finish();
            this.activity.finishAffinity();
        }
    }
}
