/*
 * Keeps process-wide state in static fields: the user's age with an under-13 flag derived from it,
 * the Firebase Analytics handle and the default shared preferences. onCreate sets the analytics
 * handle and preferences, so analyticsLog and readers of preferences rely on it having run. setAge
 * drives the flag read by analyticsLog and the ad request builders.
 */
package com.galvavio.mincbuilding;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.michaelflisar.gdprdialog.GDPR;

public class AppSingleton extends Application {

//  私人问题
    private static int age = 0;
    /**
     * Only setAge changes this, so it stays false while age keeps its default of 0.
     */
    private static boolean before13 = false;
    private static boolean useCrashlytics = false;
    private static FirebaseAnalytics analytics;
    /**
     * Null until onCreate runs.
     */
    public static SharedPreferences preferences;

    public static int getAge() {
        return age;
    }

    public static void setAge(int age) {
        AppSingleton.age = age;
        if (age < 13){
            before13 = true;
        }else {
            before13 = false;
        }
    }

    /**
     * Events from under-13 users go only to the debug log. Others go to Firebase with a
     * content-type parameter, or an error is logged if onCreate has not set analytics yet.
     */
    public static void analyticsLog(String event){
        if (before13){
            Log.d("tester",event);
        }else if (analytics != null){
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE,"event");
            analytics.logEvent(event,bundle);
        }else {
            Log.e("tester","firebase is null on event");
        }
    }

    public static void setCrash(Throwable e){
    }
//    起用奔溃调试器
    public static void openCrashlytics(){
        useCrashlytics = true;
    }

    public static boolean isBefore13() {
        return before13;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate, so classes from secondary dex files can be loaded by everything
        // that follows.
        MultiDex.install(this);
    }


    @Override
    public void onCreate() {
        super.onCreate();
        Fresco.initialize(this);

        GDPR.getInstance().init(this);
//        firebase
        analytics = FirebaseAnalytics.getInstance(this);
//        preferences
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

    }



}
