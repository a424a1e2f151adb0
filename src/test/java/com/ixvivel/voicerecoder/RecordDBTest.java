package com.ixvivel.voicerecoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixvivel.voicerecoder.db.RecordDB;
import com.ixvivel.voicerecoder.model.PlayModel;
import com.ixvivel.voicerecoder.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

import io.realm.Realm;
import io.realm.RealmConfiguration;

/** RecordDB's rules, on the app's Realm file. */
@RunWith(RobolectricTestRunner.class)
public class RecordDBTest {
    /**
     * Each test expects an empty Realm file at its start.
     */
    private final RecordDB db = RecordDB.getInstance();

    @Test
    public void idsAreUniqueAndGrowFromZero() throws Exception {
        // An empty database gives 0.
        assertEquals(0, db.getCurrentID());
        TestApp.addRecording("a.wav", 1000, 10);
        TestApp.addRecording("b.wav", 1000, 10);
        List<PlayModel> records = db.getPlayModelList();
        assertEquals(0, records.get(0).getId());
        assertEquals(1, records.get(1).getId());

        db.deleteRecord(records.get(0));
        // Deleting id 0 leaves max 1, so the next id is 2 and the gap is not refilled.
        assertEquals(2, db.getCurrentID());
        TestApp.addRecording("c.wav", 1000, 10);
        // The list keeps insertion order, with b then c.
        assertEquals(2, db.getPlayModelList().get(1).getId());
    }

    @Test
    public void deleteRemovesTheRecordAndItsFileOnly() throws Exception {
        PlayModel first = TestApp.addRecording("first.wav", 1000, 10);
        PlayModel second = TestApp.addRecording("second.wav", 1000, 10);

        // Only the first record and its file are removed, and the second file stays.
        db.deleteRecord(db.getPlayModelList().get(0));

        List<PlayModel> records = db.getPlayModelList();
        assertEquals(1, records.size());
        assertEquals("second.wav", records.get(0).getName());
        assertFalse(new File(first.getFilePath()).exists());
        assertTrue(new File(second.getFilePath()).exists());
    }

    @Test
    public void updateFindsTheRecordByItsOldName() throws Exception {
        TestApp.addRecording("one.m4a", 1000, 10);
        TestApp.addRecording("two.m4a", 1000, 10);
        // The list holds detached copies, so these setters change nothing stored until
        // updateRecord.
        PlayModel renamed = db.getPlayModelList().get(1).setName("memo").setFilePath("/x/memo.m4a");

        // The record is found by its old name, not its id.
        db.updateRecord(renamed, "two.m4a");

        List<PlayModel> records = db.getPlayModelList();
        assertEquals("one.m4a", records.get(0).getName());
        assertEquals("memo", records.get(1).getName());
        assertEquals("/x/memo.m4a", records.get(1).getFilePath());
        // The file type still reads m4a after the rename.
        assertEquals("m4a", records.get(1).getFileType());
    }

    @Test
    public void recordsAreKeptInTheRealmFile() throws Exception {
        TestApp.addRecording("kept.3gp", 4200, 10);

        // Realm keeps the file under the app's files directory, named by Constants.RecordDBName.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), Constants.RecordDBName);
        assertTrue(file.isFile());
        // Opened with the same configuration as RecordDB but without going through it.
        try (Realm realm = Realm.getInstance(new RealmConfiguration.Builder().name(Constants.RecordDBName).build())) {
            PlayModel kept = realm.where(PlayModel.class).equalTo("name", "kept.3gp").findFirst();
            assertEquals(4200, kept.getFileLength());
        }
    }
}
