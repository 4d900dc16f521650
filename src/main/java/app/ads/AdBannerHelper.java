package app.ads;

import android.app.Activity;
import android.widget.LinearLayout;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.musicplayer.mp3music.s10music.R;

/**
 * Ad slots outside the fragments' own banners. BannerAds does the loading, including the premium,
 * network and subscription checks that hide the slot.
 */
public class AdBannerHelper {

    /**
     * The banner of the activity's own layout (ln_banner_ad with shimmer_banner); nothing happens
     * when the layout has none.
     */
    public static void loadBanner(Activity activity) {
        BannerAds.showBanner(activity, activity.findViewById(R.id.ln_banner_ad),
                activity.findViewById(R.id.shimmer_banner));
    }

    /**
     * Fills a native-ad slot (a list row, the exit dialog) with an ad.
     */
    public static void loadNativeAd(Activity activity, LinearLayout adContainer, ShimmerFrameLayout shimmer) {
        BannerAds.showBanner(activity, adContainer, shimmer);
    }
}
