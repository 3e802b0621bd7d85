/*
 * Lazily created singleton holding one interstitial and one rewarded ad, with load failures sent
 * to analytics through AppSingleton.analyticsLog. init waits for MobileAds initialization before
 * creating both ads. Until then, showInterstitialAd runs its callback at once and showRewardedAd
 * reports failure. Request extras depend on the personalized-ads switch and on the age held in
 * AppSingleton.
 */
package com.galvavio.mincbuilding.tool;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.talderex.isometricviewer.Callback;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.galvavio.mincbuilding.AppSingleton;
import com.galvavio.mincbuilding.R;

public class Ads {
    private InterstitialAd interstitialAd;
    private boolean personalizedAds = true;
    private RewardedAd rewardedAd;

    /**
     * Holder class: its instance is built by class initialization on the first call to
     * getInstance, and only once.
     */
    private static final class Share{
        private static final Ads instance = new Ads();
    }
    private void initInterstitialAd(Context context){
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(context.getString(R.string.ads_in1));
        interstitialAd.loadAd(getAdRequest());
        interstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                // Reloads after every close so the next showInterstitialAd finds an ad ready.
                if (interstitialAd != null)interstitialAd.loadAd(getAdRequest());
            }

            @Override
            public void onAdFailedToLoad(int i) {
                // Only the four listed error codes are logged; any other code returns without an
                // event.
                String event = "";
                switch (i){
                    case AdRequest.ERROR_CODE_INTERNAL_ERROR:event = "admob_InternalError";break;
                    case AdRequest.ERROR_CODE_INVALID_REQUEST:event = "admob_InvalidRequest";break;
                    case AdRequest.ERROR_CODE_NETWORK_ERROR:event = "admob_NetworkError";break;
                    case AdRequest.ERROR_CODE_NO_FILL:event = "admob_NoFill";break;
                    default:return;
                }
                AppSingleton.analyticsLog(event);
            }
        });
    }


    public static Ads getInstance(){
        return Ads.Share.instance;
    }

    public AdRequest getAdRequest(){
        AdRequest.Builder builder = new AdRequest.Builder();
        Bundle extras = new Bundle();
        // Turning personalization off and an under-13 age each set "npa" to "1". The rating
        // ceiling and child-directed tagging use the same age bands as AdTools.getAdRequest.
        if (!personalizedAds){
            extras.putString("npa", "1");
        }
        if (AppSingleton.isBefore13()&&extras.getString("npa") == null){
            extras.putString("npa", "1");
        }
        int age = AppSingleton.getAge();
        String content_rating;
        if (age < 7){
            content_rating = "G";
        }else if (age < 12){
            content_rating = "PG";
        }else if (age < 18){
            content_rating = "T";
        }else {
            content_rating = "MA";
        }
        extras.putString("max_ad_content_rating", content_rating);
        if (age < 18) {
            builder.tagForChildDirectedTreatment(true);
        }
        builder.addNetworkExtrasBundle(AdMobAdapter.class,extras);
        return builder.build();
    }

    /**
     * With no loaded ad, the callback's failure method gets code 5 and nothing is shown. callback
     * is called without a null check. Nothing here loads a new rewarded ad after showing; that
     * takes another initRewardedAd call.
     */
    public void showRewardedAd(Activity activity, RewardedAdCallback callback){
        if (rewardedAd != null&&rewardedAd.isLoaded()){
            rewardedAd.show(activity,callback);
        }else {
            callback.onRewardedAdFailedToShow(5);
        }
    }
    public void init(final Context context){
        MobileAds.initialize(context, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                Log.d("MobileAds",initializationStatus.toString());
                initInterstitialAd(context);
                initRewardedAd(context);
            }
        });
    }
    /**
     * Always logs admob_mustShow first. A loaded ad gets a listener that runs callback on close
     * and then reloads. Otherwise callback runs at once, and an ad that exists but has not loaded
     * starts loading. Either way callback runs once, provided a shown ad is closed.
     */
    public void showInterstitialAd(final Callback callback){
        AppSingleton.analyticsLog("admob_mustShow");
        final InterstitialAd interstitialCopy = interstitialAd;
        if (interstitialCopy != null && interstitialCopy.isLoaded()){
            interstitialAd.setAdListener(new AdListener(){
                @Override
                public void onAdClosed() {
                    callback.run();
                    if (interstitialAd != null)interstitialAd.loadAd(getAdRequest());
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    String event = "";
                    switch (i){
                        case AdRequest.ERROR_CODE_INTERNAL_ERROR:event = "admob_InternalError";break;
                        case AdRequest.ERROR_CODE_INVALID_REQUEST:event = "admob_InvalidRequest";break;
                        case AdRequest.ERROR_CODE_NETWORK_ERROR:event = "admob_NetworkError";break;
                        case AdRequest.ERROR_CODE_NO_FILL:event = "admob_NoFill";break;
                        default:return;
                    }
                    AppSingleton.analyticsLog(event);
                }
            });
            AppSingleton.analyticsLog("admob_show");
            interstitialAd.show();
        }else {
            callback.run();
            if (interstitialCopy != null){
                AppSingleton.analyticsLog("admob_notLoaded");
                interstitialAd.loadAd(getAdRequest());
            }else {
                AppSingleton.analyticsLog("admob_isNull");
            }
        }
    }
    public void loadBanner(AdView adView){
        adView.loadAd(getAdRequest());
    }

    /**
     * Each call replaces the rewarded ad with a freshly constructed one, which is not loaded, so a
     * load starts. Failures are logged with rewarded event names but not retried.
     */
    public void initRewardedAd(Context context) {
        rewardedAd = new RewardedAd(context,
                context.getString(R.string.ads_v1));
        if (!rewardedAd.isLoaded()) {
            RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
                @Override
                public void onRewardedAdFailedToLoad(int errorCode) {
                    super.onRewardedAdFailedToLoad(errorCode);
                    String event = "";
                    switch (errorCode){
                        case AdRequest.ERROR_CODE_INTERNAL_ERROR:event = "rewarded_InternalError";break;
                        case AdRequest.ERROR_CODE_INVALID_REQUEST:event = "rewarded_InvalidRequest";break;
                        case AdRequest.ERROR_CODE_NETWORK_ERROR:event = "rewardedNetworkError";break;
                        case AdRequest.ERROR_CODE_NO_FILL:event = "rewarded_NoFill";break;
                        default:return;
                    }
                    AppSingleton.analyticsLog(event);
                }
            };
            rewardedAd.loadAd(getAdRequest(), adLoadCallback);
        }
        
    }

    /**
     * Lets callers check before showRewardedAd and so avoid its failure path.
     */
    public boolean isRewardedAdLoaded(){
        return rewardedAd!=null&&rewardedAd.isLoaded();
    }
    /**
     * Affects only requests built afterwards; ads already loaded keep the request they were loaded
     * with.
     */
    public void disablePersonalizedAds(){
        personalizedAds = false;
    }

    public void enablePersonalizedAds(){
        personalizedAds = true;
    }
}
