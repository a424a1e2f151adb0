/*
 * Holds static helpers: an in-memory membership flag with a setter and getter, creation of the
 * recording and temporary folders named in Constants, and formatting of a byte count as a readable
 * size. The flag lives only in a static field, so it starts false in each process and is not
 * saved.
 */
package com.ixvivel.voicerecoder.utils;

import java.io.File;
import java.text.DecimalFormat;

public class AppUtils {

    public static final String PIXEL_DEVICE = "79CFD931C9071ABBC29AEC9B24B520B0";
    private static final String TAG = AppUtils.class.getSimpleName();

    private static boolean isVIP = false;

    public static void setVIPMember(boolean isVIP) {
        AppUtils.isVIP = isVIP;
    }

    public static boolean getVIPStatus() {
        return isVIP;
    }

    /**
     * Creates each folder only if it is missing. mkdirs also creates absent parents, and a failure
     * is only logged, so callers get no signal that a folder could not be made.
     */
    public static void createVoiceRecorderFolder() {
        File file = new File(Constants.VOICE_RECORDER_FOLDER);
        if (!file.exists()) {
            if (file.mkdirs()) {
                LogUtils.d(TAG, "mkdirs VOICE_RECORDER_FOLDER successfully");

            } else {
                LogUtils.d(TAG, "mkdirs VOICE_RECORDER_FOLDER failed");

            }
        }

        file = new File(Constants.VOICE_RECORDER_FOLDER_TEMP);
        if (!file.exists()) {
            if (file.mkdirs()) {
                LogUtils.d(TAG, "mkdirs VOICE_RECORDER_FOLDER_TEMP successfully");

            } else {
                LogUtils.d(TAG, "mkdirs VOICE_RECORDER_FOLDER_TEMP failed");

            }
        }
    }

    /**
     * Divides by 1024 at each step and picks the largest unit whose value is strictly above 1,
     * with two decimals in the default locale. Example: 1536 gives 1.5 KB, so "1.50 KB"; exactly
     * 1024 gives a KB value of 1.0, which is not above 1, so "1024.00 Bytes".
     */
    public static String formatFileSize(long size) {
        double sizeInByte = size;

        double sizeInKB = sizeInByte / 1024;
        double sizeInMB = sizeInKB / 1024;
        double sizeInGB = sizeInMB / 1024;
        double sizeInTB = sizeInGB / 1024;

        DecimalFormat dec = new DecimalFormat("0.00");

        if (sizeInTB > 1)
            return dec.format(sizeInTB).concat(" TB");
        else if (sizeInGB > 1)
            return dec.format(sizeInGB).concat(" GB");
        else if (sizeInMB > 1)
            return dec.format(sizeInMB).concat(" MB");
        else if (sizeInKB > 1)
            return dec.format(sizeInKB).concat(" KB");
        else
            return dec.format(sizeInByte).concat(" Bytes");
    }

}
