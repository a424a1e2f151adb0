/*
 * Records 16-bit mono PCM from the microphone into a temp file on the IntentService worker thread.
 * The worker loops until onDestroy clears the volatile isRecording flag from another thread.
 * WavEncoder then writes a WAV file to mFile at the same sample rate, and only if encoding
 * succeeds is a PlayModel stored in RecordDB.
 */
package com.ixvivel.voicerecoder.services;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import androidx.annotation.Nullable;

import com.ixvivel.voicerecoder.R;
import com.ixvivel.voicerecoder.db.RecordDB;
import com.ixvivel.voicerecoder.encoder.WavEncoder;
import com.ixvivel.voicerecoder.model.PlayModel;
import com.ixvivel.voicerecoder.utils.Constants;
import com.ixvivel.voicerecoder.utils.LogUtils;
import com.ixvivel.voicerecoder.utils.SettingsManager;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class PCMAudioRecorderService extends IntentService {
    private static final String TAG = PCMAudioRecorderService.class.getSimpleName();

    AudioRecord audioRecorder;
    /**
     * Volatile so the worker loop sees the false written by onDestroy.
     */
    public volatile boolean isRecording = false;

    private static final int RECORDER_CHANNELS_IN = AudioFormat.CHANNEL_IN_MONO;
    private static final int RECORDER_AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * Bytes per sample: 2 for 16-bit PCM, 1 for 8-bit.
     */
    private static final int BUFFER_BYTES_PER_ELEMENT = RECORDER_AUDIO_ENCODING == AudioFormat.ENCODING_PCM_8BIT ? 1 : 2;
    /**
     * Minimum buffer length in samples, giving 1024 × 2 = 2048 bytes at 16 bits.
     */
    private static final int BUFFER_BYTES_ELEMENTS = 1024;

    private long mStartingTimeMillis = 0;
    private long mElapsedMillis = 0;

    private Context mContext;
    String mFile;
    /**
     * The same temp path is used for every recording.
     */
    String tempFile = Constants.VOICE_RECORDER_FOLDER_TEMP + "test.wav";
    String fileExtension;
    String fileName;


    public PCMAudioRecorderService() {
        super("PCMAudioRecorderService");
    }

    public PCMAudioRecorderService(String name) {
        super(name);

    }

    @Override
    public void onCreate() {
        super.onCreate();

        mContext = this;
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // With an intent, the name and its extension come from the "fileName" extra, yet fileType
        // is still stored as "wav".
        if (intent != null) {
            fileName = intent.getStringExtra("fileName");
            mFile = Constants.VOICE_RECORDER_FOLDER + fileName;
        } else {
            // The default name joins the default record name with the current database ID, for
            // example name_7.wav.
            int currentID = RecordDB.getInstance().getCurrentID();
            fileName = mContext.getResources().getString(R.string.default_record_name) + "_" + currentID + ".wav";
            mFile = Constants.VOICE_RECORDER_FOLDER + fileName;
        }
        fileExtension = "wav";
        // Set before recording starts, so a stop that arrives early still ends the loop.
        isRecording = true;

        try {
            startRecording();
        } catch (FileNotFoundException e) {
            LogUtils.d(TAG, "FileNotFoundException = " + e.getMessage());
            e.printStackTrace();
        }

    }

    private void startRecording() throws FileNotFoundException {
        int sampleRate = SettingsManager.getActualSampleRate(this);
        // Opening without append empties the temp file, so PCM left over from an earlier recording
        // is dropped before new data is appended.
        DataOutputStream output = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(tempFile)));
        // Takes the larger of 2048 bytes and the platform minimum. If getMinBufferSize returns a
        // negative error code, 2048 is used.
        int audioByteBufferSize = Math.max(BUFFER_BYTES_ELEMENTS * BUFFER_BYTES_PER_ELEMENT, AudioRecord.getMinBufferSize(sampleRate, RECORDER_CHANNELS_IN, RECORDER_AUDIO_ENCODING));
        // Always records from MIC at the sample rate chosen in settings.
        audioRecorder = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, RECORDER_CHANNELS_IN, RECORDER_AUDIO_ENCODING, audioByteBufferSize);

        audioRecorder.startRecording();
        mStartingTimeMillis = System.currentTimeMillis();

        byte[] audioData = new byte[audioByteBufferSize];

        FileOutputStream fos = null;
        try {
            // The data goes through this appending stream. If it fails to open, reads continue but
            // every chunk is thrown away.
            fos = new FileOutputStream(tempFile, true);
        } catch (FileNotFoundException e) {
            LogUtils.e(TAG, "FileNotFoundException = " + e.toString());
        }

        // The do-while performs at least one read even if the flag is already false.
        do {
            int audioDataSize = audioRecorder.read(audioData, 0, audioData.length);

            if (null != fos) {
                if (audioDataSize > 0) {
                    try {
                        if (audioDataSize <= audioData.length) {
                            fos.write(audioData, 0, audioDataSize);
                        }
                    } catch (IOException e) {
                        // Ends the loop; the recorder is stopped and released below.
                        isRecording = false;
                    }
                }

            }
        } while (isRecording);

        // The length runs from the start of capture until the loop notices the stop, not until
        // onDestroy.
        mElapsedMillis = (System.currentTimeMillis() - mStartingTimeMillis);
        audioRecorder.stop();
        audioRecorder.release();

        // FileOutputStream has no buffer, so the PCM is already in the temp file when the encoder
        // reads it, even though the streams are closed afterwards.
        boolean complete = encodingFile();

        try {
            output.close();
            if (fos != null) {
                fos.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The size is read from the encoded WAV file, so it includes the WAV header.
        if (complete) {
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

    }

    private boolean encodingFile() {
        int encodeState = WavEncoder.encode(tempFile, mFile, SettingsManager.getActualSampleRate(this));  // PCMFILE --> WAV FILE
        // Only -1 counts as a failure.
        return (encodeState != -1);
    }

    private void stopRecording() {
        // Only signals the worker; the loop on the worker thread stops, encodes and saves.
        isRecording = false;
    }

    /**
     * Runs on the main thread, and the worker finishes saving after this returns.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.d(TAG, "onDestroy");
        stopRecording();
    }
}
