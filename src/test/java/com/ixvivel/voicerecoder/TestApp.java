/*
 * Shared helpers for the Robolectric tests: launching and tearing down MainActivity, reading
 * started services and view text, polling until background work is done, seeding recordings and
 * finding views in a tree. launch grants permissions before starting, and each launched controller
 * is kept in one static list until finish() takes it down, so finish must run after each test that
 * launches. waitFor interleaves main-looper time with real sleeps, which lets the services' worker
 * threads make progress between checks; waitForWorkerEnd and recordList are built on it.
 */
package com.ixvivel.voicerecoder;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvivel.voicerecoder.activities.MainActivity;
import com.ixvivel.voicerecoder.db.RecordDB;
import com.ixvivel.voicerecoder.model.PlayModel;
import com.ixvivel.voicerecoder.utils.AppUtils;
import com.ixvivel.voicerecoder.utils.Constants;
import com.ixvivel.voicerecoder.utils.SharedPreferenceUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/** What the tests share: the host's part (permissions, the device's media) and waiting. */
final class TestApp {

    /**
     * Static, so it outlives a single test; finish() empties it.
     */
    private static final List<ActivityController<MainActivity>> launched = new ArrayList<>();

    private TestApp() {
    }

    /** Grants the permissions as a user's "Allow" would, then starts MainActivity. */
    static ActivityController<MainActivity> launch() {
        // Granting first means the activity finds the permissions already held when it starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Constants.perms);
        return launchAsIs();
    }

    static ActivityController<MainActivity> launchAsIs() {
        // The singleton keeps the preferences of the first test's application.
        ReflectionHelpers.setStaticField(SharedPreferenceUtil.class, "instance", null);
        // setup() runs create, start and resume, and idle() then runs what those posted to the
        // main looper.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        launched.add(controller);
        idle();
        return controller;
    }

    /** Closes what the test launched: its fragments' receivers and observers outlive a test otherwise. */
    static void finish() {
        for (ActivityController<MainActivity> controller : launched) {
            // Pausing and stopping before destroy lets each lifecycle callback run in the order a
            // device would call it.
            controller.pause().stop().destroy();
        }
        launched.clear();
    }

    static Intent lastStartedService() {
        List<Intent> started = shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices();
        // The last entry is the most recent start; with none started this throws
        // IndexOutOfBoundsException.
        return started.get(started.size() - 1);
    }

    static void idle() {
        // Runs only tasks already due; delayed tasks need the clock advanced, as waitFor does.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, and lets the background threads work, until the condition holds. */
    static void waitFor(String what, BooleanSupplier condition) {
        // At most 300 rounds, each advancing the looper clock 50 ms and sleeping 20 ms of real
        // time, so a test fails after 15 s of looper time and at least 6 s of real waiting.
        for (int i = 0; i < 300; i++) {
            // Checked before any waiting, so a condition that already holds returns at once.
            if (condition.getAsBoolean()) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt turns into a test failure rather than a silent early return.
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Waits for the worker thread of an IntentService to end. */
    static void waitForWorkerEnd(String serviceName) {
        // IntentService names its worker HandlerThread IntentService[name], so the wait ends when
        // no live thread has that name; a worker that never started passes at once.
        waitFor(serviceName + "'s worker to end", () -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(thread -> thread.getName().equals("IntentService[" + serviceName + "]")));
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** A recording as the recorders leave it: its file, its record, and its duration for the player. */
    static PlayModel addRecording(String fileName, int lengthMillis, int sizeBytes) throws IOException {
        AppUtils.createVoiceRecorderFolder();
        String path = Constants.VOICE_RECORDER_FOLDER + fileName;
        try (FileOutputStream out = new FileOutputStream(path)) {
            // The content is sizeBytes zeros; the tests set the size and the registered duration,
            // not the audio.
            out.write(new byte[sizeBytes]);
        }
        // Robolectric's media player knows a file's duration only from info registered for its
        // path.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(lengthMillis, 0));
        PlayModel model = new PlayModel().setName(fileName).setFilePath(path).setFileLength(lengthMillis)
                .setFileSize(new File(path).length()).setFileType(fileName.substring(fileName.lastIndexOf('.') + 1))
                .setFileCreatingTime("2026-12-01 10:00");
        RecordDB.getInstance().addNewRecord(model);
        return model;
    }

    static RecyclerView recordList(MainActivity activity) {
        RecyclerView list = activity.findViewById(R.id.card_recycler_view);
        // Waits for an adapter and for every item to be laid out as a child, so rows can be
        // reached by index.
        waitFor("the list", () -> list.getAdapter() != null && list.getChildCount() == list.getAdapter().getItemCount());
        return list;
    }

    /** Opens a row's menu and picks an item of it. */
    static void clickRowMenu(RecyclerView list, int row, int itemTitle) {
        list.getChildAt(row).findViewById(R.id.ic_more_setting).performClick();
        idle();
        // The row menu is a popup whose content holds a ListView of MenuItems.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = find(popup.getContentView(), ListView.class);
        String title = list.getContext().getString(itemTitle);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // Matches each item's title against the resource string, not its position.
            if (title.contentEquals(((android.view.MenuItem) items.getAdapter().getItem(i)).getTitle())) {
                items.performItemClick(null, i, items.getAdapter().getItemId(i));
                idle();
                return;
            }
        }
        // Fails the test when no item has that title.
        throw new AssertionError("no menu item " + title);
    }

    /** The first view of that type under the root that matches. */
    static <T extends View> T find(View view, Class<T> type, Predicate<T> match) {
        if (type.isInstance(view) && match.test(type.cast(view))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static <T extends View> T find(View view, Class<T> type) {
        return find(view, type, found -> true);
    }
}
