package com.ixvivel.voicerecoder.services;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;

import androidx.annotation.Nullable;

import com.ixvivel.voicerecoder.R;
import com.ixvivel.voicerecoder.db.RecordDB;
import com.ixvivel.voicerecoder.model.PlayModel;
import com.ixvivel.voicerecoder.utils.Constants;
import com.ixvivel.voicerecoder.utils.LogUtils;
import com.ixvivel.voicerecoder.utils.SettingsManager;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Records through MediaRecorder on the IntentService worker thread, then stores the result in
 * RecordDB when the service is destroyed.
 */
public class AudioRecorderService extends IntentService {
    private static final String TAG = AudioRecorderService.class.getSimpleName();

    private MediaRecorder mRecorder = null;
    public volatile boolean isRecording = false;

    private long mStartingTimeMillis = 0;
    private long mElapsedMillis = 0;
    private int mElapsedSeconds = 0;

    private Context mContext;

    String mFile;
    String fileExtension;
    String fileName;

    public AudioRecorderService() {
        super("AudioRecorderService");
    }

    public AudioRecorderService(String name) {
        super(name);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mContext = this;
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // With an intent, the name comes from its "fileName" extra and fileExtension from that
        // name's extension. Only the null-intent path builds a default name from the current
        // database ID and the recording-method setting.
        if (intent != null) {
            fileName = intent.getStringExtra("fileName");
            mFile = Constants.VOICE_RECORDER_FOLDER + fileName;
            fileExtension = fileName.substring(fileName.lastIndexOf('.') + 1);
        } else {
            int currentID = RecordDB.getInstance().getCurrentID();
            // Method 1 gives m4a, method 2 gives 3gp, and any other value gives mp3.
            if (SettingsManager.getRecordingMethod(this.getApplicationContext()) == 1) {
                fileName = mContext.getResources().getString(R.string.default_record_name) + "_" + currentID + ".m4a";
                mFile = Constants.VOICE_RECORDER_FOLDER + fileName;
                fileExtension = "m4a";
            } else if (SettingsManager.getRecordingMethod(this.getApplicationContext()) == 2) {
                fileName = mContext.getResources().getString(R.string.default_record_name) + "_" + currentID + ".3gp";
                mFile = Constants.VOICE_RECORDER_FOLDER + fileName;
                fileExtension = "3gp";
            } else {
                fileName = mContext.getResources().getString(R.string.default_record_name) + "_" + currentID + ".mp3";
                mFile = Constants.VOICE_RECORDER_FOLDER + fileName;
                fileExtension = "mp3";
            }
        }

        startRecording(this.getApplicationContext(), mFile);
    }

    private void startRecording(Context context, String filePath) {
        isRecording = true;

        mRecorder = new MediaRecorder();
        mRecorder.setAudioSamplingRate(SettingsManager.getActualSampleRate(context));
        mRecorder.setAudioEncodingBitRate(SettingsManager.getActualEncoderBitRate(context));
        mRecorder.setAudioSource(SettingsManager.getAudioSource(context));
        // MediaRecorder needs the source set before the output format, and the format before the
        // encoder and output file.
        // An m4a file is written in the MPEG-4 container, any other in 3GPP.
        mRecorder.setOutputFormat("m4a".equals(fileExtension) ? MediaRecorder.OutputFormat.MPEG_4 : MediaRecorder.OutputFormat.THREE_GPP);
        mRecorder.setAudioEncoder(SettingsManager.getActualRecordingMethod(context));
        mRecorder.setOutputFile(filePath);

        try {
            mRecorder.prepare();
            mRecorder.start();
            // Timing starts only after start() succeeds. onDestroy subtracts this value, so after
            // a failed prepare it stays 0.
            mStartingTimeMillis = System.currentTimeMillis();
        } catch (IOException e) {
            isRecording = false;
            // Nothing is recorded: the recorder is let go now, and onDestroy has nothing to stop.
            mRecorder.release();
            mRecorder = null;
            LogUtils.d(TAG, "prepare() failed");
        }

        // Keep the worker thread busy until the service is destroyed
        while (isRecording) {
        }
        LogUtils.d(TAG, "startRecording end");
    }

    private void stopRecording() {
        // Runs from onDestroy. mRecorder is null when it was never started, and then there is no
        // recording to stop or keep.
        if (mRecorder == null) {
            return;
        }
        mRecorder.stop();
        mRecorder.release();
        mRecorder = null;
        isRecording = false;

        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.data_format_record), Locale.US);
        String currentDate = sdf.format(Calendar.getInstance().getTime());

        PlayModel playModel = new PlayModel()
                .setName(fileName)
                .setFilePath(mFile)
                .setFileLength((int) mElapsedMillis)
                .setFileSize(new File(mFile).length())
                .setFileType(fileExtension)
                .setFileCreatingTime(currentDate);

        RecordDB.getInstance().addNewRecord(playModel);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Must be computed before stopRecording, which reads mElapsedMillis when it builds the
        // record.
        mElapsedMillis = (System.currentTimeMillis() - mStartingTimeMillis);
        stopRecording();
    }
}
