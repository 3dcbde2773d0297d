// Stand-in for the ad service's interstitial (the real ad SDK is not rebuilt here): it keeps what it
// is given and never loads an ad, so isLoaded() stays false and the listener is never called.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private final Context context;
    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        // No ad service is reached: nothing loads.
    }

    /**
     * Always false here, whereas the real InterstitialAd returns true once an ad has loaded.
     */
    public boolean isLoaded() {
        return false;
    }

    public void show() {
        // Nothing is loaded, so nothing is shown.
    }
}
