package com.ixvivel.voicerecoder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvivel.voicerecoder.activities.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The recordings list and playback. */
@RunWith(RobolectricTestRunner.class)
public class PlayTest {

    @After
    public void tearDown() {
        TestApp.finish();
    }

    private static String player(MainActivity activity, int id) {
        // Looks inside the player controller, since rows reuse the same ids such as tv_duration.
        return TestApp.text(activity.findViewById(R.id.play_controller), id);
    }

    private static int playIcon(MainActivity activity) {
        ImageView play = activity.findViewById(R.id.img_play);
        // The icon is identified by the resource id its drawable was created from.
        return shadowOf(play.getDrawable()).getCreatedFromResId();
    }

    private static void play(MainActivity activity, long millis) {
        // Playback advances only as the main looper clock is moved forward.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void theListShowsEveryRecordAndSelectsTheFirst() throws Exception {
        // 65000 ms shows as "1:05", and 1536 bytes divided by 1024 shows as "1.50 KB".
        TestApp.addRecording("Record 0.wav", 65000, 1536);
        // 3725000 ms is 1 h 2 min 5 s, shown as "1:2:05" with the minutes unpadded. 512 bytes
        // stays in bytes.
        TestApp.addRecording("Record 1.m4a", 3725000, 512);
        MainActivity activity = TestApp.launch().get();

        RecyclerView list = TestApp.recordList(activity);
        assertEquals(2, list.getAdapter().getItemCount());
        View first = list.getChildAt(0);
        assertEquals("Record 0.wav", TestApp.text(first, R.id.fileName));
        assertEquals("1:05", TestApp.text(first, R.id.tv_duration));
        assertEquals("2026-12-01 10:00", TestApp.text(first, R.id.tv_creating_time));
        assertEquals("1.50 KB", TestApp.text(first, R.id.tv_size));
        // The selected row is red and the others are black.
        assertEquals(Color.RED, ((TextView) first.findViewById(R.id.fileName)).getCurrentTextColor());
        View second = list.getChildAt(1);
        assertEquals("1:2:05", TestApp.text(second, R.id.tv_duration));
        assertEquals("512.00 Bytes", TestApp.text(second, R.id.tv_size));
        assertEquals(Color.BLACK, ((TextView) second.findViewById(R.id.fileName)).getCurrentTextColor());
        // At launch the player loads the first record's duration.
        assertEquals("1:05", player(activity, R.id.tv_duration));
    }

    @Test
    public void aTappedRowPlaysPausesResumesSeeksAndEnds() throws Exception {
        TestApp.addRecording("a.wav", 5000, 100);
        TestApp.addRecording("b.wav", 10000, 100);
        MainActivity activity = TestApp.launch().get();
        RecyclerView list = TestApp.recordList(activity);

        list.getChildAt(1).performClick();
        // 1.5 s shows as "0:01", as the seconds are truncated.
        play(activity, 1500);
        assertEquals("0:01", player(activity, R.id.tv_position));
        assertEquals("0:10", player(activity, R.id.tv_duration));
        assertEquals(com.brilebex.audioplayerview.R.drawable.ic_pause, playIcon(activity));

        activity.findViewById(R.id.img_play).performClick();
        // While paused, 3 s pass and the position stays at 0:01.
        play(activity, 3000);
        assertEquals("0:01", player(activity, R.id.tv_position));
        assertEquals(com.brilebex.audioplayerview.R.drawable.ic_play, playIcon(activity));

        activity.findViewById(R.id.img_play).performClick();
        // Resuming for 1 s gives 2.5 s, shown as "0:02".
        play(activity, 1000);
        assertEquals("0:02", player(activity, R.id.tv_position));

        SeekBar seeker = activity.findViewById(R.id.seeker);
        seeker.setProgress(70);
        // The seek is applied when tracking stops, so the listener is called directly. Progress 70
        // out of 100 on 10 s is 7 s.
        shadowOf(seeker).getOnSeekBarChangeListener().onStopTrackingTouch(seeker);
        play(activity, 500);
        assertEquals("0:07", player(activity, R.id.tv_position));

        // 7.5 s plus 4 s runs past the 10 s end. The position then holds at 0:10, the bar at 100
        // and the icon turns back to play.
        play(activity, 4000);
        assertEquals("0:10", player(activity, R.id.tv_position));
        assertEquals(100, seeker.getProgress());
        assertEquals(com.brilebex.audioplayerview.R.drawable.ic_play, playIcon(activity));
    }

    @Test
    public void skipWrapsBackStopsAtTheFirstAndRecordingStopsPlayback() throws Exception {
        TestApp.addRecording("a.wav", 20000, 100);
        TestApp.addRecording("b.wav", 30000, 100);
        MainActivity activity = TestApp.launch().get();
        RecyclerView list = TestApp.recordList(activity);

        // Skip from the first row moves to b, which turns red.
        activity.findViewById(R.id.img_skip).performClick();
        play(activity, 100);
        assertEquals("0:30", player(activity, R.id.tv_duration));
        assertEquals(Color.RED, ((TextView) list.getChildAt(1).findViewById(R.id.fileName)).getCurrentTextColor());

        // Skip from the last row wraps to the first.
        activity.findViewById(R.id.img_skip).performClick();
        play(activity, 100);
        assertEquals("0:20", player(activity, R.id.tv_duration));

        // Back on the first row stays there and plays it from the start, reaching 2 s after 2.1 s.
        activity.findViewById(R.id.img_back).performClick();
        play(activity, 2100);
        assertEquals("0:20", player(activity, R.id.tv_duration));
        assertEquals("0:02", player(activity, R.id.tv_position));

        // Starting a recording stops playback, so the position stays at 0:02.
        activity.findViewById(R.id.record_button).performClick();
        play(activity, 3000);
        assertEquals("0:02", player(activity, R.id.tv_position));
    }
}
