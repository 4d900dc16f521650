/*
 * Shows the dialog_remove_ad layout as a centred, full-width dialog with a transparent background,
 * and links its pay-now view to a c_2 instance kept in a static field. onCreate sets up the
 * window, finds the view, attaches the click listener and then builds the c_2 instance. The
 * callbacks given to c_2 store the premium flag through SubscriptionChecker and relaunch the app
 * from the splash screen when E reports true for the product id. Because the field is static, the
 * static handleActivityResult and releaseBilling reach the most recently built instance from
 * outside the dialog.
 */
package com.alrivan.appmusic.musicplayer.iap_sub;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.anjlab.android.iab.v3.TransactionDetails;
import com.anjlab.android.iab.v3.c_2;
import com.musicplayer.mp3music.s10music.R;
import com.alrivan.appmusic.musicplayer.screen.MainActivity;
import com.alrivan.appmusic.musicplayer.screen.SplashActivity;

public class RemoveAdDialog extends Dialog implements View.OnClickListener{
    private static final String TAG = RemoveAdDialog.class.getName();

    private Activity activity;
    private TextView payNowButton;
    /**
     * Static so the static helpers can still reach it after the dialog is dismissed; each onCreate
     * replaces it with a new instance.
     */
    private static c_2 billingProcessor;

    public RemoveAdDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_remove_ad);
        setupWindow();
        bindViews();
        bindClickListener();
        setupBilling();
    }

    private void setupWindow() {
        Window window = getWindow();
        window.setWindowAnimations(R.style.anim_dialog);
        window.setGravity(Gravity.CENTER);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setCancelable(true);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
    }

    private void bindViews() {
        payNowButton = findViewById(R.id.tv_pay_now);
    }

    private void bindClickListener() {
        payNowButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The dialog dismisses right after passing the product id to I, so any outcome arrives
        // later through the callbacks in setupBilling rather than in this dialog's views.
        if (v == payNowButton) {
            billingProcessor.I(activity, SubscriptionChecker.getProductId());
            this.dismiss();
        }
    }

    private void setupBilling() {
        // Of the four overridden callbacks, d logs the error message, c and b read the product
        // state through E and store it with SubscriptionChecker.setPremium, and a is empty.
        billingProcessor = new c_2(activity, "YOUR_LICENSE_KEY", new c_2.h() {
            @Override
            public void d(int errorCode, Throwable error) {
                Log.e(TAG, "onBillingError: " +error.getMessage() );
            }

            @Override
            public void c(String s, TransactionDetails transactionDetails) {
                // The state is read again through E for the product id instead of from the
                // callback arguments, so the stored flag follows E whatever transactionDetails
                // holds.
                boolean isPurchased = billingProcessor.E(SubscriptionChecker.getProductId());
                SubscriptionChecker.setPremium(activity, isPurchased);
                // Only a true result restarts the app; a false result still overwrites the stored
                // flag.
                if (isPurchased) {
                    restartApp();
                }
            }

            @Override
            public void b() {
                try {
                    if (billingProcessor.G() && billingProcessor != null) {
                        SubscriptionChecker.setPremium(activity, billingProcessor.E(SubscriptionChecker.getProductId()) ? billingProcessor.E(SubscriptionChecker.getProductId()) : billingProcessor.E(SubscriptionChecker.getProductId()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void a() {
            }
        });
        billingProcessor.q(activity);
        billingProcessor.A();
        setBillingProcessor(billingProcessor);
    }

    /**
     * Forwards an activity's result arguments to y on the static instance, does nothing when no
     * dialog has built one yet, and prints rather than rethrows any exception.
     */
    public static void handleActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (getBillingProcessor() != null) {
                getBillingProcessor().y(requestCode, resultCode, data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void setBillingProcessor(c_2 billingProcessor) {
        RemoveAdDialog.billingProcessor = billingProcessor;
    }

    private static c_2 getBillingProcessor() {
        return RemoveAdDialog.billingProcessor;
    }

    // Relaunches the app from the splash screen after a purchase
    private void restartApp() {
        // Depends entirely on MainActivity.getInstance(); if it returns null nothing is started
        // and the saved flag takes effect only on a later launch. The splash activity is started
        // from MainActivity before finishAffinity closes it together with the activities below it
        // in its task.
        if (MainActivity.getInstance() != null) {
            MainActivity.getInstance().startActivity(new Intent(MainActivity.getInstance(), SplashActivity.class));
            MainActivity.getInstance().finish();
            MainActivity.getInstance().finishAffinity();
        }
    }

    /**
     * Calls L on the static instance if one exists; the field is not cleared afterwards, so
     * handleActivityResult still reaches the same object.
     */
    public static void releaseBilling() {
        try {
            if (billingProcessor != null) {
                billingProcessor.L();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
