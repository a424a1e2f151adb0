// Stand-in for the AppCoins billing service's wallet helper (not served); there is no wallet here.
package com.appcoins.sdk.billing.helpers;

import android.content.Context;

public class WalletUtils {

    public static void setContext(Context context) {
    }
}
