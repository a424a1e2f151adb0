// Stand-in for the ad service's listener (play-services-ads is not served); no ad calls it.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }
}
