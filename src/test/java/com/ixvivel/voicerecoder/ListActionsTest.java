package com.ixvivel.voicerecoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvivel.voicerecoder.activities.MainActivity;
import com.ixvivel.voicerecoder.db.RecordDB;
import com.ixvivel.voicerecoder.model.PlayModel;
import com.ixvivel.voicerecoder.utils.Constants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/** Delete, delete several, rename and share from the recordings list. */
@RunWith(RobolectricTestRunner.class)
public class ListActionsTest {

    @After
    public void tearDown() {
        TestApp.finish();
    }

    private static AlertDialog dialog(MainActivity activity, String tag) {
        // Idles first so the dialog fragment's commit has run before it is looked up by tag.
        TestApp.idle();
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        return (AlertDialog) fragment.getDialog();
    }

    private static List<PlayModel> records() {
        return RecordDB.getInstance().getPlayModelList();
    }

    private static RecyclerView listOf(MainActivity activity, int rows) {
        RecyclerView list = activity.findViewById(R.id.card_recycler_view);
        // The list fills after launch, so wait for the expected row count before reading it.
        TestApp.waitFor(rows + " rows", () -> list.getAdapter().getItemCount() == rows);
        return TestApp.recordList(activity);
    }

    @Test
    public void deleteAsksFirstUntilToldNotTo() throws Exception {
        // Rows follow insertion order, so a is row 0.
        PlayModel a = TestApp.addRecording("a.wav", 1000, 10);
        PlayModel b = TestApp.addRecording("b.wav", 1000, 10);
        TestApp.addRecording("c.wav", 1000, 10);
        MainActivity activity = TestApp.launch().get();

        TestApp.clickRowMenu(listOf(activity, 3), 0, R.string.delete);
        AlertDialog confirm = dialog(activity, "delete");
        // Found by type because it is the dialog's only CheckBox.
        CheckBox neverShowAgain = TestApp.find(confirm.getWindow().getDecorView(), CheckBox.class);
        neverShowAgain.setChecked(true);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        // The file goes along with the record.
        assertFalse(new File(a.getFilePath()).exists());
        RecyclerView list = listOf(activity, 2);
        // b moves up to the first row.
        assertEquals("b.wav", TestApp.text(list.getChildAt(0), R.id.fileName));

        TestApp.clickRowMenu(list, 0, R.string.delete);
        // With "never show again" stored, this delete must skip the dialog and run at once.
        TestApp.idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("delete"));
        assertFalse(new File(b.getFilePath()).exists());
        assertEquals(1, records().size());
        // Only c remains in the database.
        assertEquals("c.wav", records().get(0).getName());
    }

    private static ActionMenuItemView deleteAction(MainActivity activity) {
        // Found by its menu item id among the window's views.
        return TestApp.find(activity.getWindow().getDecorView(), ActionMenuItemView.class,
                item -> item.getItemData().getItemId() == R.id.action_delete);
    }

    @Test
    public void longPressSelectsAndDeletesSeveral() throws Exception {
        TestApp.addRecording("a.wav", 1000, 10);
        TestApp.addRecording("b.wav", 1000, 10);
        TestApp.addRecording("c.wav", 1000, 10);
        MainActivity activity = TestApp.launch().get();
        RecyclerView list = listOf(activity, 3);

        // A long press on row 1 enters selection mode with that row ticked, so the label shows a
        // count of 1.
        list.getChildAt(1).performLongClick();
        TestApp.idle();
        CheckBox selectAll = activity.getWindow().getDecorView().findViewById(R.id.ckb_select_all);
        assertEquals("1", selectAll.getText().toString());
        // The check boxes appear on every row, not only the pressed one.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.ckb_select).getVisibility());
        ((CheckBox) list.getChildAt(1).findViewById(R.id.ckb_select)).setChecked(false);
        // With none ticked the label reads "Select all" rather than a count.
        assertEquals("Select all", selectAll.getText().toString());

        deleteAction(activity).performClick();
        TestApp.idle();
        // Deleting with nothing ticked only shows a toast and removes no record.
        assertEquals("No item is selected", ShadowToast.getTextOfLatestToast());
        assertEquals(3, records().size());

        // Selecting all ticks all three rows, and the label shows the count.
        selectAll.performClick();
        assertEquals("3", selectAll.getText().toString());
        deleteAction(activity).performClick();
        // The delete from selection mode still asks, since this test never stored the never-show
        // choice.
        dialog(activity, "delete").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        assertTrue(records().isEmpty());
        // Recordings live at the folder path plus the name.
        assertFalse(new File(Constants.VOICE_RECORDER_FOLDER + "c.wav").exists());
        listOf(activity, 0);
    }

    private static void rename(MainActivity activity, RecyclerView list, String newName) {
        // Always row 0, the only row in this test.
        TestApp.clickRowMenu(list, 0, R.string.rename);
        AlertDialog renameDialog = dialog(activity, "rename");
        EditText field = TestApp.find(renameDialog.getWindow().getDecorView(), EditText.class);
        field.setText(newName);
        renameDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle();
    }

    @Test
    public void renameChangesTheRecordAndItsFileEveryTime() throws Exception {
        PlayModel original = TestApp.addRecording("Record 0.m4a", 1000, 10);
        MainActivity activity = TestApp.launch().get();
        RecyclerView list = listOf(activity, 1);

        // The user types the name without the extension. The extension is kept on the file, giving
        // memo.m4a, and the old file is gone.
        rename(activity, list, "memo");
        assertEquals("memo", records().get(0).getName());
        assertEquals(Constants.VOICE_RECORDER_FOLDER + "memo.m4a", records().get(0).getFilePath());
        assertFalse(new File(original.getFilePath()).exists());
        assertTrue(new File(Constants.VOICE_RECORDER_FOLDER + "memo.m4a").exists());
        assertEquals("memo", TestApp.text(list.getChildAt(0), R.id.fileName));

        // The second rename works only if the first stored memo as the current name, since
        // updateRecord matches the old name.
        rename(activity, list, "interview");
        assertEquals("interview", records().get(0).getName());
        assertEquals(Constants.VOICE_RECORDER_FOLDER + "interview.m4a", records().get(0).getFilePath());
        assertFalse(new File(Constants.VOICE_RECORDER_FOLDER + "memo.m4a").exists());
        assertTrue(new File(Constants.VOICE_RECORDER_FOLDER + "interview.m4a").exists());

        // A blank name is ignored after trimming.
        rename(activity, list, "  ");
        assertEquals("interview", records().get(0).getName());
    }

    @Test
    public void shareSendsTheFileThroughTheFileProvider() throws Exception {
        // The device's external storage is the one the recordings folder was made in.
        ShadowEnvironment.setExternalStorageDirectory(new File(Constants.VOICE_RECORDER_FOLDER).getParentFile().toPath());
        TestApp.addRecording("Record 0.wav", 1000, 10);
        MainActivity activity = TestApp.launch().get();

        TestApp.clickRowMenu(listOf(activity, 1), 0, R.string.share);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/*", send.getType());
        // The read grant lets the receiving app open the content URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The space in the file name is percent-encoded in the URI.
        assertEquals("content://com.ixvivel.voicerecoder/records/Record%200.wav", uri.toString());
    }
}
