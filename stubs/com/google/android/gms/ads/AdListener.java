// Stand-in for the ad service's listener (the real ad SDK is not rebuilt here): the stand-in
// InterstitialAd never loads, so onAdLoaded is never called.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }
}
