// Stand-in for the in-app billing library's BillingProcessor (obfuscated name c_2; no billing service
// here). It answers unpaid: nothing is purchased, and a purchase request ends through the handler's error
// path. Only a test's own call, completePurchaseForTest, marks a product purchased. Callbacks come on the
// main looper. Names as the code calls them: q = service available?, A = initialize, G = initialized?,
// I = purchase, E = purchased?, y = handleActivityResult, L = release.
package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class c_2 {
    /** Billing unavailable: the error code a purchase request ends with here. */
    private static final int BILLING_UNAVAILABLE = 3;
    private static final Set<String> purchased = new HashSet<>();
    private static c_2 latest;

    private final h handler;
    private boolean initialized;

    public c_2(Context context, String licenseKey, h handler) {
        this.handler = handler;
        latest = this;
    }

    public boolean q(Context context) {
        return true;
    }

    public void A() {
        initialized = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (initialized) handler.b();
            }
        });
    }

    public boolean G() {
        return initialized;
    }

    public boolean I(Activity activity, String productId) {
        if (!initialized) return false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.d(BILLING_UNAVAILABLE, new IllegalStateException("No billing service here: nothing was purchased"));
            }
        });
        return true;
    }

    public boolean E(String productId) {
        return purchased.contains(productId);
    }

    /** No purchase screen is ever started, so no result here is the billing flow's. */
    public boolean y(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void L() {
        initialized = false;
    }

    /** Test hook: marks productId purchased and tells the latest live processor's handler, as a purchase would. */
    public static void completePurchaseForTest(String productId) {
        purchased.add(productId);
        if (latest != null && latest.initialized) {
            latest.handler.c(productId, new TransactionDetails());
        }
    }

    /** Test hook: forgets every purchase. */
    public static void clearPurchasesForTest() {
        purchased.clear();
    }

    /** Billing handler: d = error, c = product purchased, b = initialized, a = purchase history restored. */
    public interface h {
        void d(int errorCode, Throwable error);

        void c(String productId, TransactionDetails details);

        void b();

        void a();
    }
}
