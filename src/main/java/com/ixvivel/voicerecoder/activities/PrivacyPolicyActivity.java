package com.ixvivel.voicerecoder.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.ixvivel.voicerecoder.R;

/**
 * Shows the privacy policy.
 */
public class PrivacyPolicyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the same scrolling page as the licences; only the text resource differs.
        setContentView(LicensesActivity.textPage(this, R.string.privacy_policy_text));
    }
}
