// Stand-in for the ad service's entry point (play-services-ads is not served); there is no
// service to start.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String appId) {
    }
}
