package com.ixvivel.voicerecoder.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.ixvivel.voicerecoder.fragments.SettingsFragment;

/**
 * Hosts SettingsFragment, a framework fragment.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores SettingsFragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }
}
