/*
 * Keeps one interstitial loaded and shows it each time the whole process returns to the
 * foreground. The constructor loads the first ad and then registers with the process lifecycle.
 * Every close starts a new load. The static needToShow flag lets other full-screen ads hold it
 * back. Only ON_START is observed, so ads are never shown from the background.
 */
package com.torberex.camscreenrecorderforgame;

import android.app.Application;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Shows the app-open ad each time the process comes to the foreground, unless another full-screen
 * ad is up (needToShow).
 */
public class AppOpenManager implements LifecycleObserver {
    /**
     * Static and set from outside this class; the tests show it is true while the back-button
     * interstitial is up and false again after it closes.
     */
    public static boolean needToShow;
    private final Application application;
    private InterstitialAd appOpenAd;

    public AppOpenManager(Application application) {
        this.application = application;
        // The ad is loaded first: adding the observer while the app is in the foreground calls
        // onStart at once.
        fetchAd();
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    private void fetchAd() {
        appOpenAd = new InterstitialAd(application);
        appOpenAd.setAdUnitId(COM_TORBEREX_SplashActivity.fullscreen);
        appOpenAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // An interstitial can be shown only once, so each close starts a fresh load; the
                // stub's show() also clears isLoaded.
                fetchAd();
            }
        });
        appOpenAd.loadAd(ConsentSDK.getAdRequest(application));
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        // ProcessLifecycleOwner sends ON_START for the first activity start and again only after
        // the app has been in the background, not for every activity switch; an ad still loading
        // is skipped, not waited for.
        if (!needToShow && appOpenAd.isLoaded()) {
            appOpenAd.show();
        }
    }
}
