package com.ixvivel.voicerecoder.services;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.ixvivel.voicerecoder.utils.Constants;

/**
 * Cancels the recording notification, Constants.NOTIFICATION_ID, and stops itself when the user
 * removes the app task.
 */
public class CloseNotificationService extends Service {

    @Override
    public void onTaskRemoved(Intent rootIntent) {
		super.onTaskRemoved(rootIntent);
        // Stop Notification
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // This ID must match the one used when the recording notification was posted.
            notificationManager.cancel(Constants.NOTIFICATION_ID);
        }

        // Stop Service
		stopSelf();
	}
	
	@Nullable
    @Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
