package com.ixvivel.voicerecoder.livedata;

import android.media.MediaPlayer;
import android.os.Handler;

import androidx.lifecycle.LiveData;

import com.ixvivel.voicerecoder.model.PlayModel;
import com.ixvivel.voicerecoder.utils.LogUtils;

/**
 * Plays one recording at a time through a single MediaPlayer and publishes the playback position
 * in milliseconds. A Handler posts a runnable every FREQ_UPDATE ms to emit the position, and
 * completion emits -1 and resets the position to 0. The stored record id and position let
 * playRecord resume the same record from where it was paused, while a different record stops
 * playback and starts from 0.
 */
public class RecordLiveData extends LiveData<Integer> {
    private final String TAG = getClass().getSimpleName();
    private MediaPlayer mMp;
    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * constructs this object, and the position updates run on that thread.
     */
    Handler mHandler;
    /**
     * Stays -1 until a record is played; any record whose id differs from it makes playRecord call
     * stopRecord first.
     */
    private int mCurrentRecordID = -1;
    private int mCurrentPosition;
    /**
     * Delay in milliseconds between position updates.
     */
    private final int FREQ_UPDATE = 10;

    public RecordLiveData() {
        mHandler = new Handler();
        mMp = new MediaPlayer();
        LogUtils.i(TAG, "RecordLiveData() " + mCurrentPosition);
        mCurrentPosition = 0;
    }

    public void seekTo(int currentPosition) {
        // Storing the position means a later playRecord of the same record resumes here rather
        // than at 0.
        mCurrentPosition = currentPosition;
        mMp.seekTo(currentPosition);
    }

    public void playRecord(PlayModel playModel) {
        if(playModel == null) {
            return;
        }

        LogUtils.i(TAG, mCurrentRecordID + " " + playModel.getId());

        // The same id keeps mCurrentPosition, so pause followed by play resumes; a new id resets
        // the position to 0 through stopRecord.
        if(mCurrentRecordID != playModel.getId()) {
            LogUtils.i(TAG, "new record playing");
            //the record is changed. so need to stop the current playing and play new
            stopRecord();
        }

        mCurrentRecordID = playModel.getId();

        try {
            LogUtils.i(TAG, "record path: " + playModel.getFilePath());
            LogUtils.i(TAG, "playRecord cur pos: " + mCurrentPosition);
            // reset returns the player to its idle state, so the data source can be set and
            // prepared again on every call, including a resume.
            mMp.reset();
            mMp.setOnCompletionListener(mediaPlayer -> {
                mHandler.removeCallbacks(mUpdateTimeTask);
                mCurrentPosition = 0;
                LogUtils.i(TAG, "onComplete");
                // -1 tells observers that playback finished, since real positions are 0 or more.
                setValue(-1);
            });
            mMp.setDataSource(playModel.getFilePath());
            mMp.prepare();

            // Both branches start playback; a nonzero position is applied after start, so a record
            // paused at 12000 ms continues from 12000 ms.
            if(mCurrentPosition == 0) {
                mMp.start();
            } else {
                mMp.start();
                mMp.seekTo(mCurrentPosition);
            }

            mHandler.postDelayed(mUpdateTimeTask, FREQ_UPDATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void pauseRecord() {
        if(mMp.isPlaying()) {
            if(mMp != null) {
                mMp.pause();
                // The paused position is kept so the next playRecord of the same record resumes
                // from it.
                mCurrentPosition = mMp.getCurrentPosition();
                LogUtils.i(TAG, "pauseRecord cur pos: " + mCurrentPosition);
                mHandler.removeCallbacks(mUpdateTimeTask);
            }
        }
    }

    public void stopRecord() {
        LogUtils.i(TAG, "stopRecord()");
        mMp.stop();
        mCurrentPosition = 0;
        mHandler.removeCallbacks(mUpdateTimeTask);
    }

    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            // Emits the current position and posts itself again until removeCallbacks is called in
            // pause, stop or completion.
            setValue(mMp.getCurrentPosition());
            mHandler.postDelayed(this, FREQ_UPDATE);
        }
    };

    @Override
    protected void onActive() {
        // Only delegates to the superclass, so playback and updates continue whether or not anyone
        // is observing.
        super.onActive();
    }

    @Override
    protected void onInactive() {
        super.onInactive();
    }
}
