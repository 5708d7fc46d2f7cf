// Stand-in for the ads service's banner size: the given width in dp and a fixed 50 dp height.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {

    private static final int BANNER_HEIGHT_DP = 50;

    private final int widthDp;

    private AdSize(int widthDp) {
        this.widthDp = widthDp;
    }

    /**
     * Always 50 dp high, unlike real adaptive sizes.
     */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int widthDp) {
        return new AdSize(widthDp);
    }

    public int getHeightInPixels(Context context) {
        return (int) (BANNER_HEIGHT_DP * context.getResources().getDisplayMetrics().density);
    }
}
