/*
 * Builds the settings screen from an XML preference resource and shows the current recording
 * format, sample rate and encoder bitrate as preference summaries. Tapping one of those three
 * opens a single-choice dialog that preselects the stored index, writes the chosen index back
 * through SettingsManager and updates the summary text at once. The recording format summary is
 * picked by the stored index, while sample rate and bitrate summaries are picked by matching the
 * actual numeric value to a fixed position in the matching string array. The remaining preferences
 * start a purchase through MainActivity's billing processor or open the license and privacy policy
 * activities.
 */
package com.ixvivel.voicerecoder.fragments;

import android.content.Intent;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.ixvivel.voicerecoder.R;
import com.ixvivel.voicerecoder.activities.LicensesActivity;
import com.ixvivel.voicerecoder.activities.MainActivity;
import com.ixvivel.voicerecoder.activities.PrivacyPolicyActivity;
import com.ixvivel.voicerecoder.utils.SettingsManager;

public class SettingsFragment extends PreferenceFragment {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // The preferences must be inflated first, because every findPreference lookup below
        // searches this resource by key and returns null for a key it does not contain.
        addPreferencesFromResource(R.xml.app_preferences);

        final Preference removeAds = findPreference("key_remove_ads");
        final Preference recordingFormat = findPreference("key_recording_format");
        final Preference sampleRate = findPreference("key_sample_rate");
        final Preference encoderBitrate = findPreference("key_encoder_bitrate");

        // The stored recording method is used directly as a position in the items array, so method
        // 2 shows the third item; a value outside 0 to 3 matches no case and keeps the summary
        // from the XML.
        switch (SettingsManager.getRecordingMethod(getActivity())) {
            case 0:
                recordingFormat.setSummary(getResources().getStringArray(R.array.recording_format_dialog_items)[0]);
                break;
            case 1:
                recordingFormat.setSummary(getResources().getStringArray(R.array.recording_format_dialog_items)[1]);
                break;
            case 2:
                recordingFormat.setSummary(getResources().getStringArray(R.array.recording_format_dialog_items)[2]);
                break;
            case 3:
                recordingFormat.setSummary(getResources().getStringArray(R.array.recording_format_dialog_items)[3]);
                break;
        }

        // Uses the billing processor held statically by MainActivity; returning true reports the
        // click as handled.
        removeAds.setOnPreferenceClickListener(preference -> {
            MainActivity.billingProcessor.purchase(SettingsFragment.this.getActivity(), MainActivity.getRemoveAdsProductID());
            return true;
        });

        recordingFormat.setOnPreferenceClickListener(preference -> {
            // getActivity() is null while the fragment is detached, so no dialog is built, but the
            // click still counts as handled.
            if(SettingsFragment.this.getActivity() == null) {
                return true;
            }

            new MaterialDialog.Builder(SettingsFragment.this.getActivity())
                    .theme(Theme.LIGHT)
                    .title(R.string.recording_format_dialog_title)
                    .items(R.array.recording_format_dialog_items)
                    .itemsCallbackSingleChoice(SettingsManager.getRecordingMethod(SettingsFragment.this.getActivity()), (dialog, itemView, which, text) -> {
                        recordingFormat.setSummary(text);
                        SettingsManager.setRecordingMethod(SettingsFragment.this.getActivity(), which);
                        return true;
                    })
                    .negativeText(R.string.cancel)
                    .show();

            return true;
        });

        sampleRate.setOnPreferenceClickListener(preference -> {
            if(SettingsFragment.this.getActivity() == null) {
                return true;
            }

            new MaterialDialog.Builder(SettingsFragment.this.getActivity())
                    .theme(Theme.LIGHT)
                    .title(R.string.sample_rate_title)
                    .items(R.array.sample_rate_dialog_items)
                    .itemsCallbackSingleChoice(SettingsManager.getSampleRate(SettingsFragment.this.getActivity()), (dialog, itemView, which, text) -> {
                        sampleRate.setSummary(text);
                        SettingsManager.setSampleRate(SettingsFragment.this.getActivity(), which);
                        return true;
                    })
                    .negativeText(R.string.cancel)
                    .show();

            return true;
        });

        // The actual rate in Hz is mapped to a fixed array position in the order 44100, 32000,
        // 22050, 16000, 11025, 8000; for example 16000 shows item 3, and any other rate leaves the
        // summary unchanged.
        switch (SettingsManager.getActualSampleRate(getActivity())) {
            case 44100:
                sampleRate.setSummary(getResources().getStringArray(R.array.sample_rate_dialog_items)[0]);
                break;
            case 32000:
                sampleRate.setSummary(getResources().getStringArray(R.array.sample_rate_dialog_items)[1]);
                break;
            case 22050:
                sampleRate.setSummary(getResources().getStringArray(R.array.sample_rate_dialog_items)[2]);
                break;
            case 16000:
                sampleRate.setSummary(getResources().getStringArray(R.array.sample_rate_dialog_items)[3]);
                break;
            case 11025:
                sampleRate.setSummary(getResources().getStringArray(R.array.sample_rate_dialog_items)[4]);
                break;
            case 8000:
                sampleRate.setSummary(getResources().getStringArray(R.array.sample_rate_dialog_items)[5]);
                break;
        }

        encoderBitrate.setOnPreferenceClickListener(preference -> {
            if(SettingsFragment.this.getActivity() == null) {
                return true;
            }

            new MaterialDialog.Builder(SettingsFragment.this.getActivity())
                    .theme(Theme.LIGHT)
                    .title(R.string.encoder_bitrate_title)
                    .items(R.array.encoder_bitrate_dialog_items)
                    .itemsCallbackSingleChoice(SettingsManager.getEncoderBitRate(SettingsFragment.this.getActivity()), (dialog, itemView, which, text) -> {
                        encoderBitrate.setSummary(text);
                        SettingsManager.setEncoderBitRate(SettingsFragment.this.getActivity(), which);
                        return true;
                    })
                    .negativeText(R.string.cancel)
                    .show();

            return true;
        });

        // The actual bitrate in bits per second is mapped by position from 320000 down to 32000;
        // for example 128000 shows item 3 and 32000 shows item 6, and unlisted values leave the
        // summary unchanged.
        switch (SettingsManager.getActualEncoderBitRate(getActivity())) {
            case 320000:
                encoderBitrate.setSummary(getResources().getStringArray(R.array.encoder_bitrate_dialog_items)[0]);
                break;
            case 256000:
                encoderBitrate.setSummary(getResources().getStringArray(R.array.encoder_bitrate_dialog_items)[1]);
                break;
            case 192000:
                encoderBitrate.setSummary(getResources().getStringArray(R.array.encoder_bitrate_dialog_items)[2]);
                break;
            case 128000:
                encoderBitrate.setSummary(getResources().getStringArray(R.array.encoder_bitrate_dialog_items)[3]);
                break;
            case 96000:
                encoderBitrate.setSummary(getResources().getStringArray(R.array.encoder_bitrate_dialog_items)[4]);
                break;
            case 64000:
                encoderBitrate.setSummary(getResources().getStringArray(R.array.encoder_bitrate_dialog_items)[5]);
                break;
            case 32000:
                encoderBitrate.setSummary(getResources().getStringArray(R.array.encoder_bitrate_dialog_items)[6]);
                break;
        }

        findPreference("pref_key_license").setOnPreferenceClickListener(preference -> {
            // The license screen is started from the hosting activity as a separate activity.
            Intent intent = new Intent(SettingsFragment.this.getActivity(), LicensesActivity.class);
            SettingsFragment.this.getActivity().startActivity(intent);
            return true;
        });

        findPreference("pref_key_privacy_policy").setOnPreferenceClickListener(preference -> {
            // The privacy policy screen opens the same way, through an explicit intent from the
            // hosting activity.
            Intent intent = new Intent(SettingsFragment.this.getActivity(), PrivacyPolicyActivity.class);
            SettingsFragment.this.getActivity().startActivity(intent);
            return true;
        });
    }
}
