package com.ixvivel.voicerecoder;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.ixvivel.voicerecoder.activities.MainActivity;
import com.ixvivel.voicerecoder.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as Android does (MyApplication, then MainActivity), with the permissions granted as
 * a user's "Allow" would, and prints what the screen shows. Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /**
     * Asserts nothing. It only prints the screen text for a manual look.
     */
    @Test
    public void start() {
        // Granted before launch so MainActivity takes the path that builds the tabs instead of
        // asking for permissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Constants.perms);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the tasks posted during start-up so the fragments have filled their views before
        // they are read.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Toolbar: " + ((TextView) activity.findViewById(R.id.toolbar_title)).getText());
        TabLayout tabs = activity.findViewById(R.id.sliding_tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            System.out.println("Tab " + i + ": " + tabs.getTabAt(i).getText());
        }
        // The name and its extension are separate views, printed joined.
        System.out.println("Record name: " + ((TextView) activity.findViewById(R.id.ed_record_name)).getText()
                + ((TextView) activity.findViewById(R.id.tv_record_extension)).getText());
        System.out.println("Prompt: " + ((TextView) activity.findViewById(R.id.recording_status_text)).getText());
    }
}
