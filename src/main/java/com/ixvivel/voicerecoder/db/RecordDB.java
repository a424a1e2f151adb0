package com.ixvivel.voicerecoder.db;

import com.ixvivel.voicerecoder.model.PlayModel;
import com.ixvivel.voicerecoder.utils.Constants;

import java.io.File;
import java.util.ArrayList;

import io.realm.Realm;
import io.realm.RealmConfiguration;

/**
 * The recordings, kept in the Realm file Constants.RecordDBName. Every call opens its own Realm
 * instance, so it can be used from the recorder services' threads as well as the main thread.
 */
public class RecordDB {
    private static RecordDB instance;

    private RecordDB() {
    }

    public static synchronized RecordDB getInstance() {
        if (instance == null) {
            instance = new RecordDB();
        }
        return instance;
    }

    private Realm open() {
        // Every call builds a configuration with the same name, so all instances open the one
        // shared Realm file.
        return Realm.getInstance(new RealmConfiguration.Builder().name(Constants.RecordDBName).build());
    }

    // One above the highest stored id, 0 when there is no record.
    private int nextId(Realm realm) {
        Number max = realm.where(PlayModel.class).max("id");
        // An empty table has no max and gives null, hence 0. With ids 0 and 1 stored this gives 2.
        // Removing id 0 still gives 2, so only the highest id can ever be reused.
        return max == null ? 0 : max.intValue() + 1;
    }

    public int getCurrentID() {
        try (Realm realm = open()) {
            return nextId(realm);
        }
    }

    public void addNewRecord(PlayModel playModel) {
        try (Realm realm = open()) {
            // The id is taken inside the write transaction, so it sees every earlier write. The id
            // is set on the caller's model.
            realm.executeTransaction(r -> r.copyToRealm(playModel.setId(nextId(r))));
        }
    }

    /**
     * Detached copies of every record, which the caller may change freely.
     */
    public ArrayList<PlayModel> getPlayModelList() {
        try (Realm realm = open()) {
            // Copies are needed because the Realm closes on return, which would leave managed
            // results unusable.
            return new ArrayList<>(realm.copyFromRealm(realm.where(PlayModel.class).findAll()));
        }
    }

    /**
     * Removes the record and its file.
     */
    public void deleteRecord(PlayModel playModel) {
        try (Realm realm = open()) {
            realm.executeTransaction(r -> {
                PlayModel stored = r.where(PlayModel.class).equalTo("id", playModel.getId()).findFirst();
                // A record that is already gone is skipped, not an error.
                if (stored != null) {
                    stored.deleteFromRealm();
                }
            });
        }
        // The file is deleted after the transaction even when no record matched. The result of
        // delete is ignored.
        new File(playModel.getFilePath()).delete();
    }

    /**
     * Gives the record stored under oldName the model's new name and path.
     */
    public void updateRecord(PlayModel playModel, String oldName) {
        try (Realm realm = open()) {
            realm.executeTransaction(r -> {
                // Matched by name, so only the first record with that name changes. Callers must
                // pass the record's current stored name.
                PlayModel stored = r.where(PlayModel.class).equalTo("name", oldName).findFirst();
                if (stored != null) {
                    stored.setName(playModel.getName()).setFilePath(playModel.getFilePath());
                }
            });
        }
    }
}
