/*
 * Holds playback state for a screen and survives configuration changes. Two live sources are
 * created once in the constructor: a list of playable items, and one shared playback object. Every
 * play, pause, stop and seek call goes to that single playback object. Each call returns that same
 * instance, so observers attached earlier keep receiving updates.
 */
package com.ixvivel.voicerecoder.viewmodels;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.ixvivel.voicerecoder.livedata.PlayLiveData;
import com.ixvivel.voicerecoder.livedata.RecordLiveData;
import com.ixvivel.voicerecoder.model.PlayModel;

import java.util.ArrayList;

public class PlayFragmentViewModel extends AndroidViewModel {
    private LiveData<ArrayList<PlayModel>> recordLiveDataList;
    private RecordLiveData recordLiveDataPlaying;
    private Application application;

    public PlayFragmentViewModel(@NonNull Application application) {
        super(application);
        this.application = application;
        // Stored under the read-only LiveData type, so callers of the getter can observe the list
        // but cannot post values.
        recordLiveDataList = new PlayLiveData();
        recordLiveDataPlaying = new RecordLiveData();
    }

    public LiveData<ArrayList<PlayModel>> getRecordLiveDataList() {
        return recordLiveDataList;
    }

    public RecordLiveData getRecordLiveData(){
        return recordLiveDataPlaying;
    }

    /**
     * Returns the same object that getRecordLiveData gives out, not a fresh one, so there is no
     * need to re-subscribe after each command.
     */
    public RecordLiveData playRecord(PlayModel playModel){
        recordLiveDataPlaying.playRecord(playModel);
        return recordLiveDataPlaying;
    }

    public RecordLiveData pauseRecord(){
        recordLiveDataPlaying.pauseRecord();
        return recordLiveDataPlaying;
    }

    public RecordLiveData stopRecord(){
        recordLiveDataPlaying.stopRecord();
        return recordLiveDataPlaying;
    }

    public RecordLiveData seekTo(int time){
        recordLiveDataPlaying.seekTo(time);
        return recordLiveDataPlaying;
    }

    @Override
    protected void onCleared() {
        // Adds nothing beyond the superclass; the playback object is not explicitly stopped or
        // released here.
        super.onCleared();
    }
}
