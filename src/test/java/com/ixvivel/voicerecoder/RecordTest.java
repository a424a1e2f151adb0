/*
 * Drives recording end to end under Robolectric. Each test launches MainActivity through TestApp
 * and presses the record button. It then builds the service named in the resulting start Intent by
 * hand, and checks the file on disk and the record RecordDB holds. The WAV tests feed a scripted
 * microphone through ShadowAudioRecord and wait on the temporary file. The M4A test reads its
 * settings back from the shadow MediaRecorder, and the last test drives the notification instead
 * of the screen. RecordDB is read in every test only after destroy() and waitForWorkerEnd.
 */
package com.ixvivel.voicerecoder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.view.View;
import android.widget.FrameLayout;

import com.ixvivel.voicerecoder.activities.MainActivity;
import com.ixvivel.voicerecoder.db.RecordDB;
import com.ixvivel.voicerecoder.encoder.WavEncoder;
import com.ixvivel.voicerecoder.model.PlayModel;
import com.ixvivel.voicerecoder.services.AudioRecorderService;
import com.ixvivel.voicerecoder.services.PCMAudioRecorderService;
import com.ixvivel.voicerecoder.utils.Constants;
import com.ixvivel.voicerecoder.utils.SettingsManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

/** Recording from the record screen. */
@RunWith(RobolectricTestRunner.class)
public class RecordTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        // Removes the temporary file, or the /dev/full link the full-disk test leaves in its
        // place; deleteIfExists removes a link itself, not its target, and a leftover link would
        // make the next WAV recording's writes fail.
        Files.deleteIfExists(Paths.get(Constants.VOICE_RECORDER_FOLDER_TEMP, "test.wav"));
        // The AudioRecord source is static shadow state, so without clearing it the next test
        // would read whatever this test's microphone has left.
        ShadowAudioRecord.clearSource();
        TestApp.finish();
    }

    private Intent pressRecord(MainActivity activity) {
        activity.findViewById(R.id.record_button).performClick();
        // Runs the tasks the click posted, so the start request is recorded; the service is not
        // created, only its Intent kept, which is why each test builds the service from this
        // Intent.
        TestApp.idle();
        return TestApp.lastStartedService();
    }

    private static String text(MainActivity activity, int id) {
        return TestApp.text(activity.getWindow().getDecorView(), id);
    }

    /** The microphone hands out these samples once, then silence that reads as nothing. */
    private static void microphone(byte[] samples) {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private int offset;

            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                // Hands out at most what was asked and what is left: with 5000 samples and reads
                // of 4096 bytes the calls return 4096, then 904, then 0 on every later read;
                // isBlocking is ignored.
                int count = Math.min(sizeInBytes, samples.length - offset);
                System.arraycopy(samples, offset, audioData, offsetInBytes, count);
                offset += count;
                return count;
            }
        });
    }

    @Test
    public void wavRecordingHoldsTheSamplesBehindAHeaderAndIsStored() throws Exception {
        // Method 0 starts PCMAudioRecorderService and names the file .wav; sample-rate index 5 is
        // the one the header check below pins to 8000 Hz.
        SettingsManager.setRecordingMethod(app, 0);
        SettingsManager.setSampleRate(app, 5);
        byte[] samples = new byte[5000];
        for (int i = 0; i < samples.length; i++) {
            // A pattern that changes from byte to byte, so a dropped, repeated or shifted sample
            // makes the final array comparison fail where all zeros would not.
            samples[i] = (byte) (i * 7);
        }
        microphone(samples);
        MainActivity activity = TestApp.launch().get();

        Intent start = pressRecord(activity);
        assertEquals(PCMAudioRecorderService.class.getName(), start.getComponent().getClassName());
        // With no records stored, the first name is Record 0 plus the extension of the chosen
        // method.
        assertEquals("Record 0.wav", start.getStringExtra("fileName"));
        // While recording, the animation shows and the status text is hidden; the last assertions
        // check that the status text is back after the stop.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.animation_view).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.recording_status_text).getVisibility());

        ServiceController<PCMAudioRecorderService> service =
                Robolectric.buildService(PCMAudioRecorderService.class, start).create().startCommand(0, 1);
        // The wait below compares this file's length with the sample count, so it holds the raw
        // samples without any header.
        File temp = new File(Constants.VOICE_RECORDER_FOLDER_TEMP + "test.wav");
        // Stopping before all 5000 bytes have arrived would leave the WAV short and fail the
        // data-size and content checks.
        TestApp.waitFor("the samples", () -> temp.length() == samples.length);
        // A second press of the same button stops the recording, which shows as a stopService for
        // the PCM service.
        activity.findViewById(R.id.record_button).performClick();
        TestApp.idle();
        assertEquals(PCMAudioRecorderService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Destroying the service ends the recording; the WAV and the record are read only after
        // its worker thread is gone.
        service.destroy();
        TestApp.waitForWorkerEnd("PCMAudioRecorderService");

        PlayModel record = RecordDB.getInstance().getPlayModelList().get(0);
        File wav = new File(Constants.VOICE_RECORDER_FOLDER + "Record 0.wav");
        byte[] bytes = Files.readAllBytes(wav.toPath());
        // WAV header fields are little-endian; the offsets below follow the canonical 44-byte PCM
        // header.
        ByteBuffer header = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(bytes, 0, 4, "US-ASCII"));
        // The RIFF chunk size is the file length minus 8: the 36 header bytes after it plus the
        // data, here 36 + 5000 = 5036.
        assertEquals(36 + samples.length, header.getInt(4));
        assertEquals("WAVEfmt ", new String(bytes, 8, 8, "US-ASCII"));
        // Format 1 is uncompressed PCM, and offset 22 holds the channel count, one here.
        assertEquals(1, header.getShort(20));
        assertEquals(1, header.getShort(22));
        assertEquals(8000, header.getInt(24));
        // Byte rate = sample rate × channels × bits / 8 = 8000 × 1 × 16 / 8 = 16000.
        assertEquals(16000, header.getInt(28));
        assertEquals(16, header.getShort(34));
        assertEquals("data", new String(bytes, 36, 4, "US-ASCII"));
        assertEquals(samples.length, header.getInt(40));
        // Everything after the 44-byte header is exactly the microphone's bytes, unconverted.
        assertArrayEquals(samples, Arrays.copyOfRange(bytes, 44, bytes.length));

        assertEquals("Record 0.wav", record.getName());
        assertEquals(wav.getPath(), record.getFilePath());
        // The stored size is the whole WAV, header included: 44 + 5000 = 5044 bytes here.
        assertEquals(bytes.length, record.getFileSize());
        assertEquals("wav", record.getFileType());
        // Only a non-negative duration is required; its exact value is not pinned.
        assertTrue(record.getFileLength() >= 0);
        // The creation time is kept as text: a four-digit year, then two-digit month, day, hours
        // and minutes.
        assertTrue(record.getFileCreatingTime().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        // After storing, the name field offers the next number.
        assertEquals("Record 1", text(activity, R.id.ed_record_name));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.recording_status_text).getVisibility());
    }

    @Test
    public void failedWavEncodingStoresNoRecord() throws Exception {
        // Encoding from a PCM file that does not exist reports -1 rather than throwing.
        assertEquals(-1, WavEncoder.encode("/no/such/file.pcm", Constants.VOICE_RECORDER_FOLDER + "x.wav", 8000));

        SettingsManager.setRecordingMethod(app, 0);
        MainActivity activity = TestApp.launch().get();
        Intent start = pressRecord(activity);
        // A name the file system cannot hold: the WAV cannot be written.
        start.putExtra("fileName", "missing/Record 0.wav");
        ServiceController<PCMAudioRecorderService> service =
                Robolectric.buildService(PCMAudioRecorderService.class, start).create().startCommand(0, 1);
        // Gives the service's threads time to run with the bad name before it is destroyed.
        Thread.sleep(300);
        service.destroy();
        TestApp.waitForWorkerEnd("PCMAudioRecorderService");
        // A WAV that could not be written leaves RecordDB empty.
        assertTrue(RecordDB.getInstance().getPlayModelList().isEmpty());
    }

    @Test
    public void aWavRecordingOnAFullDiskEndsByItselfAndStoresNothing() throws Exception {
        SettingsManager.setRecordingMethod(app, 0);
        // Zero bytes suffice here: what matters is that there is something to write.
        microphone(new byte[5000]);
        MainActivity activity = TestApp.launch().get();
        Intent start = pressRecord(activity);
        // Every write to the temporary file fails, as on a full disk.
        Files.createSymbolicLink(Paths.get(Constants.VOICE_RECORDER_FOLDER_TEMP, "test.wav"), Paths.get("/dev/full"));

        // The link is in place before the service is built, so the service's first write to the
        // temporary file already goes to /dev/full.
        ServiceController<PCMAudioRecorderService> service =
                Robolectric.buildService(PCMAudioRecorderService.class, start).create().startCommand(0, 1);
        // The service must stop itself after the failed writes, without a second press of the
        // record button.
        TestApp.waitFor("the service to stop itself", () -> shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        TestApp.waitForWorkerEnd("PCMAudioRecorderService");
        assertTrue(RecordDB.getInstance().getPlayModelList().isEmpty());
    }

    @Test
    public void m4aRecordingUsesTheSettingsAndIsStoredWhenTheServiceEnds() throws Exception {
        SettingsManager.setRecordingMethod(app, 1);
        // Sample-rate index 0 and encoder index 1 come back from the recorder below as 44100 Hz
        // and 256000 bit/s.
        SettingsManager.setSampleRate(app, 0);
        SettingsManager.setEncoderBitRate(app, 1);
        MainActivity activity = TestApp.launch().get();
        // The extension label follows the recording method as soon as the screen starts.
        assertEquals(".m4a", text(activity, R.id.tv_record_extension));

        Intent start = pressRecord(activity);
        assertEquals(AudioRecorderService.class.getName(), start.getComponent().getClassName());
        ServiceController<AudioRecorderService> service =
                Robolectric.buildService(AudioRecorderService.class, start).create().startCommand(0, 1);
        // The recorder is created away from the test thread, so the test polls until the flag is
        // set and the private mRecorder field, read by reflection, is filled.
        TestApp.waitFor("the recorder", () -> service.get().isRecording
                && ReflectionHelpers.getField(service.get(), "mRecorder") != null);
        ShadowMediaRecorder recorder = shadowOf((MediaRecorder) ReflectionHelpers.getField(service.get(), "mRecorder"));
        // The settings are read only once the shadow reports recording.
        TestApp.waitFor("recording", () -> recorder.getState() == ShadowMediaRecorder.STATE_RECORDING);
        assertEquals(44100, recorder.getAudioSamplingRate());
        assertEquals(256000, recorder.getAudioEncodingBitRate());
        assertEquals(MediaRecorder.AudioEncoder.AAC, recorder.getAudioEncoder());
        assertEquals(Constants.VOICE_RECORDER_FOLDER + "Record 0.m4a", recorder.getOutputPath());

        activity.findViewById(R.id.record_button).performClick();
        TestApp.idle();
        // The M4A record is expected only once the service has ended, so RecordDB is read after
        // destroy and the worker's end.
        service.destroy();
        TestApp.waitForWorkerEnd("AudioRecorderService");

        List<PlayModel> records = RecordDB.getInstance().getPlayModelList();
        assertEquals(1, records.size());
        assertEquals("Record 0.m4a", records.get(0).getName());
        assertEquals(Constants.VOICE_RECORDER_FOLDER + "Record 0.m4a", records.get(0).getFilePath());
        assertEquals("m4a", records.get(0).getFileType());
    }

    /** The notification as the system shows it. */
    private View notification() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // 1412 is the id the notification is looked up by; getNotification gives null if nothing
        // is posted under it, and the next line would then throw.
        Notification notification = shadowOf(manager).getNotification(1412);
        // Inflating the RemoteViews gives real views, so the notification's buttons can be clicked
        // and its text read.
        return notification.contentView.apply(app, new FrameLayout(app));
    }

    @Test
    public void theNotificationButtonStopsAndStartsRecording() {
        // No recording method is set here, so the default applies; the names checked later show it
        // records M4A through AudioRecorderService.
        ActivityController<MainActivity> controller = TestApp.launch();
        MainActivity activity = controller.get();
        pressRecord(activity);
        // The user leaves the screen and comes back twice while recording.
        controller.pause().resume().pause().resume();
        // The notification is read after the re-entries, so its text must survive pausing and
        // resuming the screen.
        View shown = notification();
        assertEquals("Recording…", TestApp.text(shown, R.id.txtNotification));

        // While recording, the notification button stops the service, as the record button does.
        shown.findViewById(R.id.img_pause_record).performClick();
        TestApp.idle();
        assertEquals(AudioRecorderService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals("Record 1", text(activity, R.id.ed_record_name));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.recording_status_text).getVisibility());
        // The earlier view was inflated from the old RemoteViews, so it is inflated afresh to see
        // the updated text.
        shown = notification();
        assertEquals("Tap to start recording", TestApp.text(shown, R.id.txtNotification));

        // Pressed while stopped, the same button starts a new recording under the name the screen
        // now offers.
        shown.findViewById(R.id.img_pause_record).performClick();
        TestApp.idle();
        assertEquals("Record 1.m4a", TestApp.lastStartedService().getStringExtra("fileName"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.animation_view).getVisibility());
    }
}
