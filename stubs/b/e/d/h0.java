// Stand-in for the mediation SDK's entry point (obfuscated name b.e.d.h0; no network here). Callbacks
// come on the main looper. With an empty app key every load fails as no fill; otherwise a banner loads
// blank, and an interstitial becomes ready and, when shown, reports opened, shown and closed at once.
package b.e.d;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import b.e.d.r1.c_2;
import b.e.d.u1.l;

public class h0 {
    /** Ad units. */
    public enum a_2 { BANNER, INTERSTITIAL }

    private static String appKey;
    private static l interstitialListener;
    private static boolean interstitialReady;

    /** Init for one ad unit. */
    public static void c(Activity activity, String key, a_2 unit) {
        appKey = key;
    }

    /** Creates a banner layout. */
    public static i0 a(Activity activity, b0 size) {
        return new i0(activity);
    }

    /** Loads a banner. */
    public static void e(final i0 banner) {
        final boolean noFill = TextUtils.isEmpty(appKey);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (banner.destroyed || banner.listener == null) return;
                if (noFill) {
                    banner.listener.b(new c_2("No fill"));
                } else {
                    banner.listener.n();
                }
            }
        });
    }

    /** Destroys a banner: a pending load no longer reports. */
    public static void b(i0 banner) {
        banner.destroyed = true;
    }

    /** Sets the interstitial listener. */
    public static void g(l listener) {
        interstitialListener = listener;
    }

    /** Loads an interstitial. */
    public static void f() {
        final boolean noFill = TextUtils.isEmpty(appKey);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                interstitialReady = !noFill;
                if (interstitialListener == null) return;
                if (noFill) {
                    interstitialListener.a(new c_2("No fill"));
                } else {
                    interstitialListener.c();
                }
            }
        });
    }

    /** Is an interstitial ready? */
    public static boolean d() {
        return interstitialReady;
    }

    /** Shows the ready interstitial. */
    public static void h() {
        final boolean ready = interstitialReady;
        interstitialReady = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (interstitialListener == null) return;
                if (!ready) {
                    interstitialListener.g(new c_2("No ads to show"));
                    return;
                }
                interstitialListener.k();
                interstitialListener.n();
                interstitialListener.i();
            }
        });
    }
}
