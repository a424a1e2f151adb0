/*
 * Turns an incoming "record" or "pause" broadcast into an app-local broadcast with the action
 * "broadcast" and an "action" extra naming the original action.
 */
package com.ixvivel.voicerecoder.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class StopRecordServiceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent returnIntent = new Intent("broadcast");
        // An intent with no action sends nothing.
        if (intent.getAction() != null) {
            // Any other action is still forwarded, but without an "action" extra.
            switch (intent.getAction()) {
                case "record":
                    returnIntent.putExtra("action", "record");
                    break;
                case "pause":
                    returnIntent.putExtra("action", "pause");
                    break;
            }

            LocalBroadcastManager.getInstance(context).sendBroadcast(returnIntent);

        }
    }
}
