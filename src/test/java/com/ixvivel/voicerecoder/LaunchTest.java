package com.ixvivel.voicerecoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ixvivel.voicerecoder.activities.MainActivity;
import com.ixvivel.voicerecoder.services.CloseNotificationService;
import com.ixvivel.voicerecoder.utils.Constants;
import com.ixvivel.voicerecoder.view.LoadingDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.time.Duration;

/** The launch. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @After
    public void tearDown() {
        // Runs after every test, failed ones included.
        TestApp.finish();
    }

    @Test
    public void withoutPermissionsItAsksForThemAndSetsNoPager() {
        MainActivity activity = TestApp.launchAsIs().get();

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The request code and permission count must match what MainActivity asks for. Changing
        // either there breaks this check.
        assertEquals(88, request.requestCode);
        assertEquals(3, request.requestedPermissions.length);
        // No adapter means the pager is not built until the permissions are granted.
        assertNull(((ViewPager) activity.findViewById(R.id.vpPager)).getAdapter());
    }

    @Test
    public void withPermissionsItShowsTheAppNameTabsAndFolders() {
        MainActivity activity = TestApp.launch().get();

        assertEquals("Voice Recorder", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
        TabLayout tabs = activity.findViewById(R.id.sliding_tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Record", tabs.getTabAt(0).getText().toString());
        assertEquals("Play", tabs.getTabAt(1).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main).getVisibility());
        // Both folders must exist right after a launch with permissions.
        assertTrue(new File(Constants.VOICE_RECORDER_FOLDER).isDirectory());
        assertTrue(new File(Constants.VOICE_RECORDER_FOLDER_TEMP).isDirectory());
    }

    @Test
    public void everyThirdLaunchCoversTheContentForFourSeconds() {
        // The first two launches only bring the count up. The third shows the loading cover.
        TestApp.launch();
        TestApp.launch();
        MainActivity third = TestApp.launch().get();

        View main = third.findViewById(R.id.main);
        LoadingDialog loading = (LoadingDialog) third.getSupportFragmentManager().findFragmentByTag("loading");
        assertEquals(View.INVISIBLE, main.getVisibility());
        assertTrue(loading.getDialog().isShowing());

        // 4300 ms is the four-second delay plus some margin.
        shadowOf(third.getMainLooper()).idleFor(Duration.ofMillis(4300));
        assertEquals(View.VISIBLE, main.getVisibility());
        // Once the delay ends, the dialog is removed as well as the content shown.
        assertNull(third.getSupportFragmentManager().findFragmentByTag("loading"));
    }

    @Test
    public void cancellingTheLoadingDialogStillShowsTheContent() {
        TestApp.launch();
        TestApp.launch();
        MainActivity third = TestApp.launch().get();

        // The user cancels the dialog with the back key.
        ((LoadingDialog) third.getSupportFragmentManager().findFragmentByTag("loading")).getDialog().cancel();
        // Cancelling early must not leave the content hidden once the delay ends.
        shadowOf(third.getMainLooper()).idleFor(Duration.ofMillis(4300));
        assertEquals(View.VISIBLE, third.findViewById(R.id.main).getVisibility());
    }

    @Test
    public void removingTheTaskCancelsTheRecordingNotification() {
        MainActivity activity = TestApp.launch().get();
        // The launch itself starts CloseNotificationService.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(CloseNotificationService.class.getName(), started.getComponent().getClassName());

        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posts under 1412, the id onTaskRemoved is expected to cancel.
        manager.notify(1412, new Notification());
        // Called directly, as the system does when the app's task is removed.
        Robolectric.buildService(CloseNotificationService.class, started).create().get().onTaskRemoved(started);
        assertNull(shadowOf(manager).getNotification(1412));
    }
}
