/*
 * Singleton managing AdMob ads unless the is_pro string resource is exactly "true". It preloads
 * two interstitials and a pool of native ads, hands native ads out wrapped in BaseModel items,
 * shows banners and builds age-dependent requests. init must run first: it reads the static PRO
 * flag and, once MobileAds reports initialization, creates both interstitials and the native
 * loader, each reloading after close or failure. showInterstitialAd gates on a random roll, tries
 * the first interstitial and falls back to the second.
 */
package com.galvavio.mincbuilding.tool;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.galvavio.mincbuilding.AppSingleton;
import com.galvavio.mincbuilding.R;
import com.galvavio.mincbuilding.mode.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class AdTools {
    private final static AdTools adTools = new AdTools();
    private static boolean PRO;
    /**
     * Return codes of the show methods. None means nothing was shown (pro, failed roll or ad not
     * yet created). Success means show was called. UnLoad means the ad exists but has not loaded.
     */
    public static final int ShowInitializeTypeNone = 0;
    public static final int ShowInitializeTypeSuccess = 1;
    public static final int ShowInitializeTypeUnLoad = 2;
    private InterstitialAd mInterstitialAd1;
    private InterstitialAd mInterstitialAd2;
    private List<UnifiedNativeAd> adNativeList;
    private AdLoader adNativeLoader;
    /**
     * Counts native retry batches after failures; capped at 5 and reset to 0 when a batch finishes
     * loading.
     */
    private int reloadNativeAdNum = 0;


    private AdTools(){
        //constructor is private
    }

    public static synchronized AdTools getInstance() {
        return adTools;
    }


    public void init(final Context ctx){
        PRO = "true".equals(ctx.getResources().getString(R.string.is_pro));
        if (PRO)return;
        // The ad objects are created only in this callback, so until it fires the show methods
        // report None and getAdNativeModel returns null.
        MobileAds.initialize(ctx, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                Log.d("initializationStatus",initializationStatus.toString());
                initInterstitial1(ctx);
                initInterstitial2(ctx);
                initAdMobNative(ctx);
            }
        });

    }
    private void initInterstitial1(Context context){
        mInterstitialAd1 = new InterstitialAd(context);
        mInterstitialAd1.setAdUnitId(context.getResources().getString(R.string.ads_in1));
        // Both failure and close start a new load, so the ad keeps retrying until one loads.
        mInterstitialAd1.setAdListener(new AdListener(){
            @Override
            public void onAdFailedToLoad(int i) {
                loadInterstitial1();
            }
            @Override
            public void onAdClosed() {
                loadInterstitial1();
            }
        });
        loadInterstitial1();
    }
    private void initInterstitial2(Context context){
        mInterstitialAd2 = new InterstitialAd(context);
        mInterstitialAd2.setAdUnitId(context.getResources().getString(R.string.ads_in1));
        mInterstitialAd2.setAdListener(new AdListener(){
            @Override
            public void onAdFailedToLoad(int i) {
                loadInterstitial2();
            }
            @Override
            public void onAdClosed() {
                loadInterstitial2();
            }
        });
        loadInterstitial2();
    }
    private void loadInterstitial1(){
        if (mInterstitialAd1 == null)return;
        mInterstitialAd1.loadAd(getAdRequest());
    }
    private void loadInterstitial2(){
        if (mInterstitialAd2 == null)return;
        mInterstitialAd2.loadAd(getAdRequest());
    }
    /**
     * Unlike showInterstitialAd2, it never calls the callback when nothing is shown; that is left
     * to the fallback to the second ad.
     */
    private int showInterstitialAd1(final AdsShowCallback callback){
        if (mInterstitialAd1 == null)return ShowInitializeTypeNone;
        if (mInterstitialAd1.isLoaded()){
            mInterstitialAd1.show();
            // Set after show() so the callback fires when this ad is dismissed, followed by a
            // reload.
            mInterstitialAd1.setAdListener(new AdListener(){
                @Override
                public void onAdClosed() {
                    if (callback != null)callback.onClose();
                    loadInterstitial1();
                }
            });
            return ShowInitializeTypeSuccess;
        }else {
            Log.d("TAG", "The interstitial wasn't loaded yet.");
            return ShowInitializeTypeUnLoad;
        }
    }
    private int showInterstitialAd2(final AdsShowCallback callback){
        if (mInterstitialAd2 == null){
            if (callback != null)callback.onClose();
            return ShowInitializeTypeNone;
        }
        if (mInterstitialAd2.isLoaded()){
            mInterstitialAd2.show();
            mInterstitialAd2.setAdListener(new AdListener(){
                @Override
                public void onAdClosed() {
                    if (callback != null)callback.onClose();
                    loadInterstitial2();
                }
            });
            return ShowInitializeTypeSuccess;
        }else {
            if (callback != null)callback.onClose();
            Log.d("TAG", "The interstitial wasn't loaded yet.");
            return ShowInitializeTypeUnLoad;
        }
    }
    /**
     * chance is a divisor: the 0–100 roll must be a multiple of it. For example, chance 3 passes
     * 34 of the 101 possible rolls (0, 3, …, 99), and chance 1 always tries to show. On each path
     * callback.onClose runs once, either now or when the shown ad closes.
     */
    public int showInterstitialAd(int chance,AdsShowCallback callback){
        if (PRO){
            if (callback != null)callback.onClose();
            return ShowInitializeTypeNone;
        }
        int num = getRandom(0,100);
        if (num%chance != 0){
            if (callback != null)callback.onClose();
            return ShowInitializeTypeNone;
        }
        int typeId = showInterstitialAd1(callback);
        if (typeId == ShowInitializeTypeSuccess)return typeId;
        return showInterstitialAd2(callback);
    }
    public void initAdMobNative(Context context){
        if (PRO)return;
        // Created only once, so ads already pooled survive a second call.
        if (adNativeList == null){
            adNativeList = new ArrayList<>();
        }
        adNativeLoader = new AdLoader.Builder(context, context.getResources().getString(R.string.ads_n1))
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        // loadAds asks for 5 ads, so this fires once per ad; the counter resets
                        // only once the loader has stopped loading the batch.
                        adNativeList.add(unifiedNativeAd);
                        if (!adNativeLoader.isLoading())reloadNativeAdNum = 0;
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // Acts only once the batch is over: the pool is emptied and at most 5
                        // retry batches follow, until a success resets the count.
                        if (!adNativeLoader.isLoading()) {
                            adNativeList.clear();
                            if (reloadNativeAdNum < 5){
                                reloadNativeAdNum++;
                                adNativeLoader.loadAds(getAdRequest(), 5);
                            }
                        }
                    }
                })
                .build();
        adNativeLoader.loadAds(getAdRequest(), 5);
    }
    /**
     * Takes the oldest pooled ad and wraps it in a new tClass instance, which needs an accessible
     * no-argument constructor. If construction fails, the exception is printed and null is
     * returned. Pro builds and an empty pool also return null.
     */
    public <T extends BaseModel> T getAdNativeModel(Class<T> tClass){
        if (PRO)return null;
        BaseModel model = null;
        if (adNativeList != null && adNativeList.size() !=0 ){
            try {
                model = tClass.newInstance();
                model.setUnifiedNativeAd(adNativeList.remove(0));
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
            // Tops up the pool: taking one of 5 leaves 4, so another batch of 5 is requested.
            if (adNativeList.size() < 5)adNativeLoader.loadAds(getAdRequest(), 5);
            return (T)model;
        }else {
            return null;
        }
    }
    /**
     * Age picks the rating ceiling: under 7 G, 7–11 PG, 12–17 T, 18 and over MA, so age 12 gives
     * T. Under 18 the request is tagged child-directed, and under 13 the "npa" extra is set to
     * "1". The default age 0 gives G with child-directed tagging.
     */
    public AdRequest getAdRequest(){
        AdRequest.Builder builder = new AdRequest.Builder();
        Bundle extras = new Bundle();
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
     * In pro builds the banner is hidden instead of loaded.
     */
    public void showBanner(AdView adView){
        if (PRO){
            adView.setVisibility(View.GONE);
            return;
        }
        adView.loadAd(getAdRequest());
    }






    /**
     * Math.round makes both ends reachable: getRandom(0,100) yields 0 to 100 inclusive, with 0 and
     * 100 half as likely as the other values.
     */
    public static int getRandom(int min , int max){
        return (int)Math.round(Math.random()*(max-min)+min);
    }
    public interface AdsShowCallback{
        void onClose();
    }
}
