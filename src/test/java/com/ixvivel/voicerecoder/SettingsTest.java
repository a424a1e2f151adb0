/*
 * Exercises the settings screen reached from MainActivity. openSettings follows the
 * started-activity Intent into a SettingsActivity, and preference() pulls each Preference by key
 * from the fragment it hosts. The first test picks values through the list dialogs and checks the
 * summary, SettingsManager and, after a pause and resume, the record screen. The second swaps in a
 * BillingProcessor that records purchase calls. The third follows the licence and privacy links
 * into their screens and reads their text.
 */
package com.ixvivel.voicerecoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragment;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.ixvivel.voicerecoder.activities.LicensesActivity;
import com.ixvivel.voicerecoder.activities.MainActivity;
import com.ixvivel.voicerecoder.activities.PrivacyPolicyActivity;
import com.ixvivel.voicerecoder.activities.SettingsActivity;
import com.ixvivel.voicerecoder.utils.AppUtils;
import com.ixvivel.voicerecoder.utils.SettingsManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** The settings screen, remove ads, licences and privacy policy. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        TestApp.finish();
    }

    /** Opens the settings screen with MainActivity's settings button. */
    private static Activity openSettings(MainActivity main) {
        main.findViewById(R.id.action_open_setting).performClick();
        // Clicking only records the start request, so the test builds SettingsActivity itself from
        // that Intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so the preference fragment
        // is attached before any lookup.
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        TestApp.idle();
        return settings.get();
    }

    private static Preference preference(Activity settings, String key) {
        // The preferences live in a PreferenceFragment placed in the window's content container
        // and reached through the framework fragment manager.
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        // An unknown key gives null, which the caller's first method call turns into a
        // NullPointerException.
        return fragment.findPreference(key);
    }

    @Test
    public void choicesAreMarkedStoredAndShownAndTheRecordScreenFollows() {
        // Indexes 5 and 6 are shown as 8000 Hz and 32 kbps in the summaries checked below.
        SettingsManager.setSampleRate(app, 5);
        SettingsManager.setEncoderBitRate(app, 6);
        ActivityController<MainActivity> main = TestApp.launch();
        Activity settings = openSettings(main.get());

        Preference format = preference(settings, "key_recording_format");
        // Nothing set the format, so the summary shows the default, which the dialog below marks
        // as item 1.
        assertEquals("M4A", format.getSummary().toString());
        assertEquals("8000 Hz", preference(settings, "key_sample_rate").getSummary().toString());
        assertEquals("32 kbps", preference(settings, "key_encoder_bitrate").getSummary().toString());

        format.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Recording format", shadowOf(dialog).getTitle().toString());
        assertEquals(4, dialog.getListView().getCount());
        assertEquals(1, dialog.getListView().getCheckedItemPosition());
        // Picking item 3 closes the dialog and stores 3, which the summary shows as MP3.
        shadowOf(dialog).clickOnItem(3);
        TestApp.idle();
        assertFalse(dialog.isShowing());
        assertEquals("MP3", format.getSummary().toString());
        assertEquals(3, SettingsManager.getRecordingMethod(app));

        preference(settings, "key_sample_rate").performClick();
        AlertDialog rates = ShadowAlertDialog.getLatestAlertDialog();
        // The sample-rate dialog marks the stored index, 5, not a frequency.
        assertEquals(5, rates.getListView().getCheckedItemPosition());
        shadowOf(rates).clickOnItem(0);
        // getActualSampleRate turns the stored index back into Hz: index 0 gives 44100.
        assertEquals(44100, SettingsManager.getActualSampleRate(app));
        assertEquals("44100 Hz", preference(settings, "key_sample_rate").getSummary().toString());

        // Resuming the record screen makes it pick up the new format, so its extension label
        // changes from the default .m4a to .mp3.
        main.pause().resume();
        assertEquals(".mp3", ((TextView) main.get().findViewById(R.id.tv_record_extension)).getText().toString());
    }

    @Test
    public void removeAdsAsksBillingWhichLeavesTheUserUnpaid() {
        MainActivity main = TestApp.launch().get();
        Activity settings = openSettings(main);
        List<String> asked = new ArrayList<>();
        List<Boolean> answers = new ArrayList<>();
        // The static field is replaced so the remove-ads click goes through this processor;
        // purchase still calls the real method and only records the product and the answer.
        MainActivity.billingProcessor = new BillingProcessor(main, MainActivity.getLicenseKey(), MainActivity.getMerchantID(), null) {
            @Override
            public boolean purchase(Activity activity, String productId) {
                asked.add(productId);
                boolean answer = super.purchase(activity, productId);
                answers.add(answer);
                return answer;
            }
        };

        preference(settings, "key_remove_ads").performClick();
        TestApp.idle();

        assertEquals(1, asked.size());
        assertEquals(MainActivity.getRemoveAdsProductID(), asked.get(0));
        // The real purchase answers false here, so the user stays non-VIP and the banner keeps
        // showing.
        assertFalse(answers.get(0));
        assertFalse(AppUtils.getVIPStatus());
        assertEquals(View.VISIBLE, main.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void licencesAndPrivacyPolicyShowTheirText() {
        Activity settings = openSettings(TestApp.launch().get());

        preference(settings, "pref_key_license").performClick();
        // Each preference only requests its screen; the test builds the screen from that Intent
        // and searches its rendered text.
        Intent licences = shadowOf(settings).getNextStartedActivity();
        assertEquals(LicensesActivity.class.getName(), licences.getComponent().getClassName());
        Activity licencesScreen = Robolectric.buildActivity(LicensesActivity.class, licences).setup().get();
        assertTrue(shadowOf(licencesScreen.getWindow().getDecorView()).innerText().contains("Apache License 2.0"));

        preference(settings, "pref_key_privacy_policy").performClick();
        Intent privacy = shadowOf(settings).getNextStartedActivity();
        assertEquals(PrivacyPolicyActivity.class.getName(), privacy.getComponent().getClassName());
        Activity privacyScreen = Robolectric.buildActivity(PrivacyPolicyActivity.class, privacy).setup().get();
        assertTrue(shadowOf(privacyScreen.getWindow().getDecorView()).innerText().contains("Recordings stay on this device"));
    }
}
