// Stand-in for the ad service's full-screen ad (play-services-ads is not served): no ad ever loads,
// so isLoaded stays false and show does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest adRequest) {
    }

    public void setAdListener(AdListener adListener) {
    }

    /**
     * Never true, unlike a loaded ad.
     */
    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
