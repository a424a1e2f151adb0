/*
 * Gathers shared constants: preference keys used by SettingsManager, the runtime permissions
 * requested together with their request code, the notification channel and id, the realm database
 * file name, an intent extra key, and the two storage folder paths that AppUtils creates.
 */
package com.ixvivel.voicerecoder.utils;

import android.Manifest;
import android.os.Environment;

public class Constants {

    public static final String TEST_DEVICE_PIXEL = "79DCF53982AB381C2EA934698FC416B3";
    public static final String TEST_DEVICE_A510 = "EF09D3B1B1C6B3BA5FCC5A7B6335C928";
    public static final String RecordDBName = "RecordDBName.realm";
    public static final String EXTRA_OUTPUT_RECORDED_FILE = "EXTRA_OUTPUT_RECORDED_FILE";

    public static final String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE
            , Manifest.permission.READ_EXTERNAL_STORAGE
            , Manifest.permission.RECORD_AUDIO
    };
    /**
     * Number passed with the permission request so its result callback can identify which request
     * it answers.
     */
    public static final int PERM_REQUEST_CODE = 88;
    public static final String PERMISSION_GRANTED_ACTION = "PERMISSION_GRANTED_ACTION";
    public static final String NOTIFICATION_CHANNEL_ID = "com.ixvivel.voicerecorder.ONE";
    public static final int NOTIFICATION_ID = 1412;

    public static final String SETTING_FIRST_TIME_OPEN = "SETTING_FIRST_TIME_OPEN";
    public static final String NEVER_SHOW_DELETE_CONFIRM_PREF = "never_show_delete_confirm";

    public static final String SETTING_KEY_RECORDING_METHOD = "SETTING_KEY_RECORDING_METHOD";
    public static final String SETTING_KEY_SAMPLE_RATE = "SETTING_KEY_SAMPLE_RATE";
    public static final String SETTING_KEY_ENCODER_BITRATE = "SETTING_KEY_ENCODER_BITRATE";
    public static final String SETTING_KEY_AUDIO_SOURCE = "SETTING_KEY_AUDIO_SOURCE";
    public static final String SETTING_KEY_OUTPUT_FILE_FORMAT = "SETTING_KEY_OUTPUT_FILE_FORMAT";
    /**
     * Both paths are built once, when the class is first loaded, by appending a folder name to the
     * external storage root. Each ends in a slash, so a file name can be appended directly.
     */
    public static final String VOICE_RECORDER_FOLDER = Environment.getExternalStorageDirectory() + "/VOICE_RECODER/";
    public static final String VOICE_RECORDER_FOLDER_TEMP = Environment.getExternalStorageDirectory() + "/temptemp/";
    /**
     * Key for the counter that SettingsManager.setNumberOfOpen increments and getNumberOfOpen
     * reads.
     */
    public static final String SETTING_NUMBER_OF_EDIT = "SETTING_NUMBER_OF_EDIT";
    public static final String SETTING_CURRENT_RECORD = "SETTING_CURRENT_RECORD";
}
