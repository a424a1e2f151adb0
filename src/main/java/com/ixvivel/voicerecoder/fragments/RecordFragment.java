/*
 * Runs a recording screen where one button starts and stops one of two recorder services. A stored
 * recording method picks the service: 0 selects PCMAudioRecorderService and any other value
 * selects AudioRecorderService. The same start/stop can also come from a local broadcast whose
 * "action" extra the receiver reads. Both paths then send a "recording_action" local broadcast.
 * Each toggle rebuilds a notification, restarts or resets the chronometer, and on stop advances
 * the stored counter that names the next file. Permissions are requested through EasyPermissions,
 * and the click path refuses to record until all of Constants.perms are held.
 */
package com.ixvivel.voicerecoder.fragments;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.airbnb.lottie.LottieAnimationView;
import com.ixvivel.voicerecoder.R;
import com.ixvivel.voicerecoder.activities.MainActivity;
import com.ixvivel.voicerecoder.observables.RecordStatusObservable;
import com.ixvivel.voicerecoder.receiver.StopRecordServiceReceiver;
import com.ixvivel.voicerecoder.services.AudioRecorderService;
import com.ixvivel.voicerecoder.services.PCMAudioRecorderService;
import com.ixvivel.voicerecoder.utils.AppUtils;
import com.ixvivel.voicerecoder.utils.Constants;
import com.ixvivel.voicerecoder.utils.LogUtils;
import com.ixvivel.voicerecoder.utils.SettingsManager;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements PermissionCallbacks so that EasyPermissions, fed from onRequestPermissionsResult, can
 * call back into onPermissionsGranted and onPermissionsDenied.
 */
public class RecordFragment extends Fragment implements EasyPermissions.PermissionCallbacks {
    private static final String TAG = "RecordFragment";
    /**
     * The only action the receiver is registered for in onResume. Senders must add an "action"
     * extra: "record" means start and any other value means stop.
     */
    public static final String BROADCAST_ACTION = "broadcast";

    private static final int REQUEST_PERMISSIONS = Constants.PERM_REQUEST_CODE;
    /**
     * Sent locally after a grant. The fragment's own receiver filters on BROADCAST_ACTION, so it
     * never gets this one.
     */
    private static final String PERMISSION_GRANTED_ACTION = "PERMISSION_GRANTED_ACTION";
    /**
     * Action put on the notification button while recording. addNotification* pairs it with the
     * pause icon.
     */
    private static final String NOTIFICATION_PAUSE_ACTION = "pause";
    private static final String NOTIFICATION_RECORD_ACTION = "record";
    /**
     * Every notify call uses this id, so each toggle replaces the previous notification instead of
     * adding another.
     */
    private static final int NOTIFICATION_INDEX = Constants.NOTIFICATION_ID;
    private static final String CHANNEL_ID = "channel1";

    /**
     * Both start flags are set from isRecording just before a dispatch and flipped just after it.
     * They are only read between those two steps.
     */
    private boolean mStartRecording = true;
    private boolean mStartPCMRecording = true;
    private Chronometer mChronometer = null;

    FloatingActionButton buttonRecord;
    private TextView mRecordingPrompt;
    private LottieAnimationView animation_view;

    /**
     * Overwritten by each addNotification* call.
     */
    NotificationCompat.Builder builder;
    private TextView currentRecordExtension;

    private EditText currentRecordName;
    /**
     * Record counter loaded from settings. It fills the default file name and the notification
     * text, and goes up by one on every stop.
     */
    private int currentId;
    /**
     * The toggle state. The click path flips it; the receiver sets it from the broadcast.
     */
    private boolean isRecording = false;
    /**
     * The recording method as read when the screen is made and when recording starts, so the stop
     * reaches the service that runs.
     */
    private int recordingMethod;
    /**
     * Handles toggles that arrive from outside the fragment. It stays registered from onResume
     * until onDestroy, so it still acts while the fragment is paused or stopped.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getStringExtra("action");
            Log.d("NTT", "action: " + action);
            // Takes the state straight from the extra instead of flipping it. Calling equals on
            // the extra needs the "action" extra to be present.
            if (action.equals("record")) {
                buttonRecord.setImageResource(R.drawable.ic_action_pause);
                isRecording = true;
            } else {
                buttonRecord.setImageResource(R.drawable.ic_action_play);
                isRecording = false;
            }

            // Loads the value that onRecord/onRecordPCM receive as their start argument.
            mStartPCMRecording  = isRecording;
            mStartRecording     = isRecording;
            if (getContext() != null) {
                // The method is read again only when starting. A stop uses the value saved at
                // start. Example: start with method 0, switch the setting to 1, then stop:
                // recordingMethod is still 0, so the PCM service is the one stopped.
                if (isRecording) {
                    recordingMethod = SettingsManager.getRecordingMethod(getContext());
                }
                if (recordingMethod == 0) {
                    onRecordPCM(mStartPCMRecording);
                    mStartPCMRecording = !mStartPCMRecording;
                } else {
                    onRecord(mStartRecording);
                    mStartRecording = !mStartRecording;
                }
            }

            // Reports the new state under "isRecordingFromNotification", while the click path uses
            // "isRecordingClickFragment". This lets a listener tell the two sources apart.
            Intent broadcastIntent = new Intent("recording_action");
            broadcastIntent.putExtra("isRecordingFromNotification", isRecording);
            LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_record, container, false);
        buttonRecord = view.findViewById(R.id.record_button);
        mChronometer = view.findViewById(R.id.chronometer);
        mRecordingPrompt = view.findViewById(R.id.recording_status_text);
        animation_view = view.findViewById(R.id.animation_view);
        currentRecordExtension = view.findViewById(R.id.tv_record_extension);
        currentRecordName = view.findViewById(R.id.ed_record_name);
        // Without a context the counter falls back to 0, and recordingMethod keeps its field
        // default of 0, which is the PCM path.
        if (getContext() != null) {
            currentId = SettingsManager.getCurrentRecord(getContext());
            recordingMethod = SettingsManager.getRecordingMethod(getContext());
        } else {
            currentId = 0;
        }

        // Shows the default name for the current counter, e.g. counter 3 gives default_record_name
        // formatted with 3.
        currentRecordName.setText(getString(R.string.default_record_name, currentId));
        currentRecordExtension.setText(SettingsManager.getRecordExtension(getContext()));

        // Every new view starts in the stopped state with the play icon.
        isRecording = false;
        buttonRecord.setImageResource(R.drawable.ic_action_play);

        // Runtime permissions exist only from API 23. Below that they are granted at install, so
        // the folder is created directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            methodRequiresPermissions();
        } else {
            AppUtils.createVoiceRecorderFolder();
        }

        // When the name field loses focus, the keyboard is hidden.
        currentRecordName.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                LogUtils.d(TAG, "hasFocus is false");

                hideKeyboard(v);
                currentRecordName.clearFocus();
            } else {
                LogUtils.d(TAG, "hasFocus is true");
            }
        });
        return view;
    }

    /**
     * Hides the keyboard if it is showing; a hidden keyboard stays hidden.
     */
    public void hideKeyboard(View view) {
        if (getActivity() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                // Uses the window token of the view that lost focus. Flag 0 sets no hide
                // conditions.
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        buttonRecord.setOnClickListener(v -> {
            // Without every permission, shows the app settings dialog and also asks again. It then
            // returns without touching the recording state.
            if (!EasyPermissions.hasPermissions(v.getContext(), Constants.perms)) {
                if (getActivity() != null) {
                    new AppSettingsDialog.Builder(getActivity()).build().show();
                    EasyPermissions.requestPermissions(getActivity(),
                            getString(R.string.permissions_rationale),
                            REQUEST_PERMISSIONS, Constants.perms);
                }
                return;
            }

            // Set to RECORDING on every permitted click, stop clicks as well as start clicks.
            RecordStatusObservable.getInstance().setChange(RecordStatusObservable.STATUS.RECORDING);
            AppUtils.createVoiceRecorderFolder();

            // Flips the state, then swaps the icon and plays the matching bounce animation.
            if (!isRecording) {
                buttonRecord.setImageResource(R.drawable.ic_action_pause);
                Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.bounce_start);
                buttonRecord.startAnimation(animation);
                isRecording = true;
            } else {
                buttonRecord.setImageResource(R.drawable.ic_action_play);
                Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.bounce_stop);
                buttonRecord.startAnimation(animation);
                isRecording = false;
            }
            // Announces the new state before the service is started or stopped.
            Intent intent = new Intent("recording_action");
            intent.putExtra("isRecordingClickFragment", isRecording);
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);

            // Same dispatch as the receiver. On a stop, recordingMethod is not re-read.
            mStartRecording = mStartPCMRecording = isRecording;
            if (getContext() != null) {
                if (isRecording) {
                    recordingMethod = SettingsManager.getRecordingMethod(getContext());
                }
                if (recordingMethod == 0) {
                    onRecordPCM(mStartPCMRecording);
                    mStartPCMRecording = !mStartPCMRecording;
                } else {
                    onRecord(mStartRecording);
                    mStartRecording = !mStartRecording;
                }
            }
        });
    }

    /**
     * Starts or stops PCMAudioRecorderService and updates the views, chronometer and notification
     * to match. It differs from onRecord only in the service class and the log text.
     */
    private void onRecordPCM(boolean start) {
        // The name and extension are joined with no separator, so any dot must come from the
        // extension text.
        String name = currentRecordName.getText().toString() + currentRecordExtension.getText().toString();
        Intent intent = new Intent(getActivity(), PCMAudioRecorderService.class);
        intent.putExtra("fileName", name);
        // The notification is posted before the service changes state. From O, posting needs a
        // notification channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            addNotificationFromO(start);
        } else {
            addNotification(start);
        }

        if (start) {
            LogUtils.d(TAG, "Start PCMAudioRecorderService");
            mRecordingPrompt.setVisibility(View.GONE);
            animation_view.setVisibility(View.VISIBLE);
            if (getActivity() != null) {
                getActivity().startService(intent);
            }
            // Setting the base to now makes the elapsed time count from zero.
            mChronometer.setBase(SystemClock.elapsedRealtime());
            mChronometer.start();
            // Shows the time as HH:MM:SS. Example: 3,725,000 ms gives h = 1, then m = 125,000 /
            // 60,000 = 2, then s = 5,000 / 1,000 = 5, displayed as "01:02:05". Hours of 100 or
            // more print more than two digits.
            mChronometer.setOnChronometerTickListener(chronometer -> {
                long time = SystemClock.elapsedRealtime() - chronometer.getBase();
                int h = (int) (time / 3600000);
                int m = (int) (time - h * 3600000) / 60000;
                int s = (int) (time - h * 3600000 - m * 60000) / 1000;
                String hh = h < 10 ? "0" + h : h + "";
                String mm = m < 10 ? "0" + m : m + "";
                String ss = s < 10 ? "0" + s : s + "";
                chronometer.setText(hh + ":" + mm + ":" + ss);
            });
        } else {
            // On stop, the counter is raised and saved before the name field is reset, so the next
            // default name uses the new number.
            currentId++;
            SettingsManager.setCurrentRecord(getContext(), currentId);
            mRecordingPrompt.setVisibility(View.VISIBLE);
            animation_view.setVisibility(View.GONE);
            LogUtils.d(TAG, "Stop PCMAudioRecorderService");
            mChronometer.stop();
            // Resetting the base after stopping puts the shown time back to zero for the next
            // start.
            mChronometer.setBase(SystemClock.elapsedRealtime());
            mRecordingPrompt.setText(getString(R.string.record_prompt));
            if (getActivity() != null) {
                // stopService finds the service by its class, so the fileName extra plays no part
                // in stopping.
                getActivity().stopService(intent);
                currentRecordName.setText(getString(R.string.default_record_name, currentId));
                currentRecordExtension.setText(SettingsManager.getRecordExtension(getContext()));
            }
        }
    }

    /**
     * Same flow as onRecordPCM, but it drives AudioRecorderService.
     */
    private void onRecord(boolean start) {
        String name = currentRecordName.getText().toString() + currentRecordExtension.getText().toString();
        Intent intent = new Intent(getActivity(), AudioRecorderService.class);
        intent.putExtra("fileName", name);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            addNotificationFromO(start);
        } else {
            addNotification(start);
        }

        if (start) {
            LogUtils.d(TAG, "Start AudioRecorderService ");
            mRecordingPrompt.setVisibility(View.GONE);
            animation_view.setVisibility(View.VISIBLE);
            if (getActivity() != null) {
                getActivity().startService(intent);
            }
            mChronometer.setBase(SystemClock.elapsedRealtime());
            mChronometer.start();
            mChronometer.setOnChronometerTickListener(chronometer -> {
                long time = SystemClock.elapsedRealtime() - chronometer.getBase();
                int h = (int) (time / 3600000);
                int m = (int) (time - h * 3600000) / 60000;
                int s = (int) (time - h * 3600000 - m * 60000) / 1000;
                String hh = h < 10 ? "0" + h : h + "";
                String mm = m < 10 ? "0" + m : m + "";
                String ss = s < 10 ? "0" + s : s + "";
                chronometer.setText(hh + ":" + mm + ":" + ss);
            });
        } else {
            currentId++;
            SettingsManager.setCurrentRecord(getContext(), currentId);
            LogUtils.d(TAG, "Stop AudioRecorderService");
            mRecordingPrompt.setVisibility(View.VISIBLE);
            animation_view.setVisibility(View.GONE);
            mChronometer.stop();
            mChronometer.setBase(SystemClock.elapsedRealtime());
            mRecordingPrompt.setText(getString(R.string.record_prompt));
            if (getActivity() != null) {
                getActivity().stopService(intent);
                currentRecordName.setText(getString(R.string.default_record_name, currentId));
                currentRecordExtension.setText(SettingsManager.getRecordExtension(getContext()));
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LogUtils.d(TAG, "onRequestPermissionsResult");
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        LogUtils.d(TAG, "onPermissionsGranted");
        // The recording folder is created as soon as permission arrives.
        AppUtils.createVoiceRecorderFolder();
        if (getContext() != null) {
            LogUtils.d(TAG, "sendBroadCastReceiver");
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent(PERMISSION_GRANTED_ACTION));
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        LogUtils.d(TAG, "onPermissionsDenied");
        // The settings dialog opens only if a permission is denied for good, because the system
        // will no longer show its own prompt for it.
        if (getActivity() != null && EasyPermissions.somePermissionPermanentlyDenied(getActivity(), perms)) {
            new AppSettingsDialog.Builder(getActivity()).build().show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getContext() != null) {
            // Registered on every resume, so the registration of an earlier resume is dropped first.
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, new IntentFilter(BROADCAST_ACTION));
        }
        // Each resume sets the name field back to the default for currentId, which replaces any
        // name typed before the pause.
        currentRecordName.setText(getString(R.string.default_record_name, currentId));
        currentRecordExtension.setText(SettingsManager.getRecordExtension(getContext()));
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @AfterPermissionGranted(REQUEST_PERMISSIONS)
    private void methodRequiresPermissions() {
        if (getContext() == null || getActivity() == null ||
                !EasyPermissions.hasPermissions(getActivity(), Constants.perms)) {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(getActivity(),
                    getString(R.string.permissions_rationale),
                    REQUEST_PERMISSIONS, Constants.perms);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getContext() != null) {
            // Pairs with the registration in onResume. Until this point the receiver keeps getting
            // broadcasts.
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
        }
    }

    /**
     * Builds the custom notification for API levels below O. While recording, its button shows
     * pause and sends "pause" to StopRecordServiceReceiver; when stopped, it shows the record icon
     * and sends "record".
     */
    private void addNotification(boolean start) {
        if (getActivity() != null) {
            RemoteViews remoteViews = new RemoteViews(getActivity().getPackageName(), R.layout.custom_notification);
            Intent intent = new Intent(getActivity(), StopRecordServiceReceiver.class);
            if (start) {
                remoteViews.setTextViewText(R.id.txtNotification, getString(R.string.notification_running));
                remoteViews.setImageViewResource(R.id.img_pause_record, R.drawable.ic_notification_pause);
                intent.setAction(NOTIFICATION_PAUSE_ACTION);
            } else {
                remoteViews.setTextViewText(R.id.txtNotification, getString(R.string.notification_start_record));
                remoteViews.setImageViewResource(R.id.img_pause_record, R.drawable.ic_action_recording);
                intent.setAction(NOTIFICATION_RECORD_ACTION);
            }

            // The request code is the current time cut down to an int, so each call usually gets
            // its own PendingIntent instead of updating an earlier one.
            remoteViews.setOnClickPendingIntent(R.id.img_pause_record, PendingIntent.getBroadcast(getActivity(),
                    (int) System.currentTimeMillis(),
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT));

            // Below O the channel id is ignored, so the string given here has no effect on how the
            // notification is shown.
            builder = new NotificationCompat.Builder(getActivity(), "com.ixvivel.voicerecorder.ONE")
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                    .setAutoCancel(true)
                    .setCustomContentView(remoteViews)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(getString(R.string.default_record_name, currentId))
                    .setContentIntent(PendingIntent.getActivity(getActivity(), 0,
                            new Intent(getActivity(), MainActivity.class), 0))
                    .setStyle(new NotificationCompat.DecoratedCustomViewStyle());

            NotificationManager manager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.notify(NOTIFICATION_INDEX, builder.build());
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void addNotificationFromO(boolean start) {
        if (getActivity() != null) {
            RemoteViews remoteViews = new RemoteViews(getActivity().getPackageName(), R.layout.custom_notification);
            Intent intent = new Intent(getActivity(), StopRecordServiceReceiver.class);
            if (start) {
                remoteViews.setTextViewText(R.id.txtNotification, getString(R.string.notification_running));
                remoteViews.setImageViewResource(R.id.img_pause_record, R.drawable.ic_notification_pause);
                intent.setAction(NOTIFICATION_PAUSE_ACTION);
            } else {
                remoteViews.setTextViewText(R.id.txtNotification, getString(R.string.notification_start_record));
                remoteViews.setImageViewResource(R.id.img_pause_record, R.drawable.ic_action_recording);
                intent.setAction(NOTIFICATION_RECORD_ACTION);
            }

            remoteViews.setOnClickPendingIntent(R.id.img_pause_record, PendingIntent.getBroadcast(getActivity(),
                    (int) System.currentTimeMillis(),
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT));

            String channelName = getString(R.string.channel_name);
            // Creating a channel that already exists is allowed. Android keeps the user's settings
            // for that channel and does not reset them.
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setLightColor(Color.GREEN);

            builder = new NotificationCompat.Builder(getActivity(), "com.ixvivel.voicerecorder.ONE")
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                    .setAutoCancel(true)
                    .setCustomContentView(remoteViews)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(getString(R.string.default_record_name, currentId))
                    .setContentIntent(PendingIntent.getActivity(getActivity(), 0,
                            new Intent(getActivity(), MainActivity.class), 0))
                    .setChannelId(CHANNEL_ID)
                    .setStyle(new NotificationCompat.DecoratedCustomViewStyle());

            NotificationManager manager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                // The channel is created before notify, because on O and later a notification
                // posted to a channel that does not exist is not shown.
                manager.createNotificationChannel(notificationChannel);
                manager.notify(NOTIFICATION_INDEX, builder.build());
            }
        }
    }
}
