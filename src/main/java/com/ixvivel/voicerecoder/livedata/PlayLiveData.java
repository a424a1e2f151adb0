package com.ixvivel.voicerecoder.livedata;

import android.os.AsyncTask;
import android.os.FileObserver;

import androidx.lifecycle.LiveData;

import com.ixvivel.voicerecoder.db.RecordDB;
import com.ixvivel.voicerecoder.model.PlayModel;
import com.ixvivel.voicerecoder.utils.Constants;
import com.ixvivel.voicerecoder.utils.LogUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Publishes the list of recordings as LiveData, loaded from RecordDB on a background AsyncTask and
 * set on the main thread. While the LiveData has active observers, a FileObserver on the
 * recordings folder reloads the list when a file is closed after writing, deleted or moved in. The
 * watcher is stopped when no observer is active.
 */
public class PlayLiveData extends LiveData<ArrayList<PlayModel>> {
    private static final String TAG = "PlayLiveData";

    private final FileObserver fileObserver = new FileObserver(Constants.VOICE_RECORDER_FOLDER) {
        @Override
        public void onEvent(int event, String path) {
            LogUtils.i(TAG, "on files event");
            // Other events such as opens, reads or plain modifications fall through, so only
            // finished writes, deletions and moves trigger a reload.
            switch (event) {
                case FileObserver.CLOSE_WRITE:
                case FileObserver.DELETE:
                case FileObserver.MOVED_TO:
                    loadData();
                    break;
            }
        }
    };

    public PlayLiveData() {
        // The first load happens at construction, before any observer is active, because watching
        // only starts in onActive.
        loadData();
    }

    @Override
    protected void onActive() {
        super.onActive();
        fileObserver.startWatching();
    }

    @Override
    protected void onInactive() {
        super.onInactive();
        fileObserver.stopWatching();
    }

    private void loadData() {
        try {
            // Each load first blocks the calling thread for 1500 ms; if interrupted, the interrupt
            // flag is restored and loading still goes ahead.
            Thread.sleep(1500);
        } catch(InterruptedException ignore) {
            Thread.currentThread().interrupt();
        }

        new AsyncTask<Void, Void, ArrayList<PlayModel>>() {
            @Override
            protected ArrayList<PlayModel> doInBackground(Void... voids) {
                File directory = new File(Constants.VOICE_RECORDER_FOLDER);
                ArrayList<PlayModel> currentList = new ArrayList<>();

                // If the folder does not exist, an empty list is published without querying the
                // database.
                if(directory.isDirectory()) {
                    currentList = RecordDB.getInstance().getPlayModelList();
                }

                LogUtils.d(TAG, "currentList = " + currentList.size());

                return currentList;
            }

            @Override
            protected void onPostExecute(ArrayList<PlayModel> currentList) {
                // onPostExecute runs on the main thread, where setValue must be called.
                setValue(currentList);
            }
        }.execute();
    }
}
