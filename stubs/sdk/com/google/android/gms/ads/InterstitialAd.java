/*
 * Stand-in for Google Mobile Ads' InterstitialAd, which is not served here. No ad is fetched or
 * drawn: loadAd makes it loaded at once, and show logs the ad unit, uses up the load and tells the
 * listener that the ad was closed.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {

    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void loadAd(AdRequest adRequest) {
        Log.i("InterstitialAd", "loaded " + adUnitId);
        loaded = true;
    }

    public void show() {
        if (loaded) {
            Log.i("InterstitialAd", "shown " + adUnitId);
            loaded = false;
            if (adListener != null) {
                adListener.onAdClosed();
            }
        }
    }
}
