/* Stand-in for the Google Mobile Ads SDK, which is not served: no ad ever loads, so every caller takes its no-ad path;
   the banner is an empty container, so it takes no room. */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {}
}
