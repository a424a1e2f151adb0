/*
 * Reads and writes recording settings and counters in the private preferences file
 * "sharedPrefFile", using keys from Constants. Settings are stored as small indices, and the
 * getActual methods turn an index into the value used for recording, with a default for indices
 * outside the table. Every method reloads the preferences into the static mPreferences before use,
 * so no setup call is needed first.
 */
package com.ixvivel.voicerecoder.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingsManager {
    /**
     * Overwritten by every method before it is read, so it only ever holds the most recently
     * loaded instance.
     */
    private static SharedPreferences mPreferences;
    private static final String sharedPrefFile = "sharedPrefFile";

    public static void setRecordingMethod(Context context, int recordingMethod) {
        mPreferences = context.getSharedPreferences(sharedPrefFile, Context.MODE_PRIVATE);
        SharedPreferences.Editor preferencesEditor = mPreferences.edit();
        preferencesEditor.putInt(Constants.SETTING_KEY_RECORDING_METHOD, recordingMethod);
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // following get already sees the new value.
        preferencesEditor.apply();
    }

    public static int getRecordingMethod(Context context) {
        mPreferences = context.getSharedPreferences(sharedPrefFile, Context.MODE_PRIVATE);
        // Default index 1 applies when nothing is stored, giving ".m4a" from getRecordExtension
        // and 3 from getActualRecordingMethod.
        return mPreferences.getInt(Constants.SETTING_KEY_RECORDING_METHOD, 1);
    }

    /**
     * Collapses the four method indices into two codes: 0 and 1 give 3, 2 and 3 give 1, and any
     * other stored index also gives 3.
     */
    public static int getActualRecordingMethod(Context context) {
        int recordingMethod = getRecordingMethod(context);

        switch (recordingMethod) {
            case 0:
                return 3;
            case 1:
                return 3;
            case 2:
                return 1;
            case 3:
                return 1;
            default:
                return 3;
        }
    }

    public static void setSampleRate(Context context, int sampleRate) {
        mPreferences = context.getSharedPreferences(sharedPrefFile, Context.MODE_PRIVATE);
        SharedPreferences.Editor preferencesEditor = mPreferences.edit();
        preferencesEditor.putInt(Constants.SETTING_KEY_SAMPLE_RATE, sampleRate);
        preferencesEditor.apply();
    }

    public static int getSampleRate(Context context) {
        mPreferences = context.getSharedPreferences(sharedPrefFile, Context.MODE_PRIVATE);
        // Default index 3, which getActualSampleRate turns into 16000.
        return mPreferences.getInt(Constants.SETTING_KEY_SAMPLE_RATE, 3);
    }

    /**
     * Maps indices 0 to 5 onto rates from 44100 down to 8000. Any other index falls back to 44100,
     * the same as index 0.
     */
    public static int getActualSampleRate(Context context) {
        int sampleRate = getSampleRate(context);

        switch (sampleRate) {
            case 0:
                return 44100;
            case 1:
                return 32000;
            case 2:
                return 22050;
            case 3:
                return 16000;
            case 4:
                return 11025;
            case 5:
                return 8000;
            default:
                return 44100;
        }
    }

    public static void setEncoderBitRate(Context context, int bitRate) {
        mPreferences = context.getSharedPreferences(sharedPrefFile, Context.MODE_PRIVATE);
        SharedPreferences.Editor preferencesEditor = mPreferences.edit();
        preferencesEditor.putInt(Constants.SETTING_KEY_ENCODER_BITRATE, bitRate);
        preferencesEditor.apply();
    }

    public static int getEncoderBitRate(Context context) {
        mPreferences = context.getSharedPreferences(sharedPrefFile, Context.MODE_PRIVATE);
        // Default index 3, which getActualEncoderBitRate turns into 128000.
        return mPreferences.getInt(Constants.SETTING_KEY_ENCODER_BITRATE, 3);
    }

    /**
     * Indices 0 to 5 map to 320000 down to 64000. Any other index, negative or above 5, gives
     * 32000, a rate that no listed index produces.
     */
    public static int getActualEncoderBitRate(Context context) {
        int encoderBitRate = getEncoderBitRate(context);

        switch (encoderBitRate) {
            case 0:
                return 320000;
            case 1:
                return 256000;
            case 2:
                return 192000;
            case 3:
                return 128000;
            case 4:
                return 96000;
            case 5:
                return 64000;
            default:
                return 32000;
        }
    }

    public static int getAudioSource(Context context) {
        mPreferences = context.getSharedPreferences(sharedPrefFile, Context.MODE_PRIVATE);
        return mPreferences.getInt(Constants.SETTING_KEY_AUDIO_SOURCE, 0);
    }

    /**
     * Picks the extension from the same method index: 0 ".wav", 1 ".m4a", 2 ".3gp", 3 ".mp3", any
     * other ".wav". Each branch reloads the preference, so the index is read up to four times.
     */
    public static String getRecordExtension(Context context) {
        if (getRecordingMethod(context) == 0) {
            return ".wav";
        } else if (getRecordingMethod(context) == 1) {
            return ".m4a";
        } else if (getRecordingMethod(context) == 2) {
            return ".3gp";
        } else if (getRecordingMethod(context) == 3) {
            return ".mp3";
        }
        return ".wav";
    }

    /**
     * Increments a counter that wraps. A stored value of 1000 or more resets to 0 before the
     * increment, so after any call the value lies between 1 and 1000. Example: 999 becomes 1000,
     * and the next call turns 1000 into 1.
     */
    public static void setNumberOfOpen(Context context) {
        mPreferences = context.getSharedPreferences(sharedPrefFile, Context.MODE_PRIVATE);

        int number = mPreferences.getInt(Constants.SETTING_NUMBER_OF_EDIT, 0);

        if (number >= 1000) {
            number = 0;
        }

        SharedPreferences.Editor preferencesEditor = mPreferences.edit();
        preferencesEditor.putInt(Constants.SETTING_NUMBER_OF_EDIT, ++number);
        preferencesEditor.apply();
    }

    /**
     * Returns 0 until setNumberOfOpen has run once.
     */
    public static int getNumberOfOpen(Context context) {
        mPreferences = context.getSharedPreferences(sharedPrefFile, Context.MODE_PRIVATE);
        return mPreferences.getInt(Constants.SETTING_NUMBER_OF_EDIT, 0);
    }

    public static void setCurrentRecord(Context context, int currentRecord) {
        mPreferences = context.getSharedPreferences(sharedPrefFile, Context.MODE_PRIVATE);

        SharedPreferences.Editor preferencesEditor = mPreferences.edit();
        preferencesEditor.putInt(Constants.SETTING_CURRENT_RECORD, currentRecord);
        preferencesEditor.apply();
    }

    public static int getCurrentRecord(Context context) {
        mPreferences = context.getSharedPreferences(sharedPrefFile, Context.MODE_PRIVATE);
        return mPreferences.getInt(Constants.SETTING_CURRENT_RECORD, 0);
    }
}
