/* Stand-in for the Google Mobile Ads SDK, which is not served: no ad ever loads, so every caller takes its no-ad path. */
package com.google.ads.mediation.admob;

/** Names the network that AdRequest.Builder.addNetworkExtrasBundle hands extras to. */
public class AdMobAdapter {
}
