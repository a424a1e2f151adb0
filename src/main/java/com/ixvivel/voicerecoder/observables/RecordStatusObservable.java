/*
 * A single shared Observable that lets any part of the app announce a recording status change to
 * every registered observer.
 */
package com.ixvivel.voicerecoder.observables;

import java.util.Observable;

public class RecordStatusObservable extends Observable {
    private static RecordStatusObservable instance;

    private RecordStatusObservable() {

    }

    /**
     * Get RecordStatusObservable's instance
     *
     * @return RecordStatusObservable instance
     */
    public static RecordStatusObservable getInstance() {
        // Created lazily on the first call.
        if (instance == null) {
            instance = new RecordStatusObservable();
        }
        return instance;
    }

    public void setChange(STATUS objChanged) {
        // Without this flag, java.util.Observable.notifyObservers sends nothing.
        setChanged();
        notifyObservers(objChanged);
    }

    public enum STATUS {
        RECORDING
    }
}
