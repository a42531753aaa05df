/*
 * Application subclass that, once created, publishes itself through a static field and holds one
 * shared BillingClientLifecycle, creating it under a class lock only if none exists yet. Its two
 * helpers write timestamps into the private settingsPref preferences file. recordSettingsChange
 * also stores the changed key and picks which timestamp slot to update by the key's prefix.
 */
package com.valtavio.touch.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import bin.ghost.gho;

import com.valtavio.touch.billing.BillingClientLifecycle;

public class App extends Application
{
    /**
     * Set in onCreate. Static users such as Ac reach the application through it, so they depend on
     * onCreate having run first.
     */
    static public App instance;
    public BillingClientLifecycle billingLifecycle;

    static {
        // Runs once at class load, before onCreate. A missing native library makes loadLibrary
        // throw UnsatisfiedLinkError, and class initialization fails.
        System.loadLibrary("yrf");
        gho.z(true);
    }

    public final void markSettingsChanged() {

            final String settingsPref = "settingsPref";

            // context used to access same shared preference file
            SharedPreferences pref = getApplicationContext().
                    getSharedPreferences(settingsPref, Context.MODE_PRIVATE);

            SharedPreferences.Editor editor = pref.edit();
            // System.nanoTime has no fixed origin, so the stored value is only useful for telling
            // one write from the next, not as a wall-clock time.
            editor.putLong("settingschanged", System.nanoTime()).apply();

    }

    public final void recordSettingsChange(String key){
        final String settingsPref = "settingsPref";

        // context used to access same shared preference file
        SharedPreferences pref = getApplicationContext().
                getSharedPreferences(settingsPref, Context.MODE_PRIVATE);

        pref.edit().putString("keysettingschangedwhat", key).apply();
        // A key such as adjust_size updates keysettingschangedadjust, and any other key updates
        // keysettingschangednotadjust. A null key throws here, after the key string has already
        // been written.
        if(key.startsWith("adjust")) pref.edit().putLong("keysettingschangedadjust", System.nanoTime()).apply();
        else pref.edit().putLong("keysettingschangednotadjust", System.nanoTime()).apply();

    }



    @Override
    public final void onCreate()
    {
        super.onCreate();

        instance = this;

        // create a single instance of the BillingClientLifecycle class
        if (BillingClientLifecycle.instance == null) {
            synchronized (BillingClientLifecycle.class) {
                if (BillingClientLifecycle.instance == null) {
                    BillingClientLifecycle.instance = new BillingClientLifecycle(this);
                }
            }
        }
        billingLifecycle = BillingClientLifecycle.instance;

    }


}
