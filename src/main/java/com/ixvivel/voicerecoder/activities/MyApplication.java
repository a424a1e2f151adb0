/*
 * On process start, hands the application context to WalletUtils and starts Utils.startPOA, both
 * before super.onCreate, then initializes Realm afterwards so it is ready before any activity
 * opens.
 */
package com.ixvivel.voicerecoder.activities;

import android.app.Application;

import com.appcoins.migrator.Utils;
import com.appcoins.sdk.billing.helpers.WalletUtils;

import io.realm.Realm;

public class MyApplication extends Application {

    @Override public void onCreate() {
        setApplicationContextSDK();
        launchPOA();
        super.onCreate();

        Realm.init(this);
    }

    public void launchPOA() {
        Utils.startPOA(this, getApplicationContext());
    }

    public void setApplicationContextSDK() {
        WalletUtils.setContext(getApplicationContext());
    }


}
