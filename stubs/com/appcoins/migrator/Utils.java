// Stand-in for the AppCoins billing service's proof-of-attention start (not served); there is no
// service to start.
package com.appcoins.migrator;

import android.app.Application;
import android.content.Context;

public class Utils {

    public static void startPOA(Application application, Context context) {
    }
}
