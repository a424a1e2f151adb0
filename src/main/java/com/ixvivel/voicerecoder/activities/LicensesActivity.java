package com.ixvivel.voicerecoder.activities;

import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixvivel.voicerecoder.R;

/**
 * Shows the licences of the libraries the app uses.
 */
public class LicensesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(textPage(this, R.string.licenses_text));
    }

    /** A scrolling page of one text. */
    static ScrollView textPage(AppCompatActivity activity, int textRes) {
        TextView text = new TextView(activity);
        // setPadding takes pixels, not dp, so the margin looks narrower on denser screens.
        text.setPadding(48, 48, 48, 48);
        text.setText(textRes);
        // The ScrollView lets a text longer than the screen be read to the end.
        ScrollView scrollView = new ScrollView(activity);
        scrollView.addView(text);
        return scrollView;
    }
}
