/*
 * Base for list items that can carry a native ad instead; setting the ad also sets the isAd flag,
 * and nothing here clears it.
 */
package com.galvavio.mincbuilding.mode;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class BaseModel {
    private boolean ad;
    private UnifiedNativeAd unifiedNativeAd;

    public boolean isAd() {
        return ad;
    }

    public UnifiedNativeAd getUnifiedNativeAd() {
        return unifiedNativeAd;
    }

    public void setUnifiedNativeAd(UnifiedNativeAd unifiedNativeAd) {
        ad=true;
        this.unifiedNativeAd = unifiedNativeAd;
    }
}
