/*
 * A dialog fragment whose view is inflated from the custom loading layout; callers obtain it
 * through the static factory rather than the constructor.
 */
package com.ixvivel.voicerecoder.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.ixvivel.voicerecoder.R;

public class LoadingDialog extends DialogFragment {

    /**
     * Takes no parameters and sets no argument bundle, so every instance is configured
     * identically.
     */
    public static LoadingDialog newInstance(){
        return new LoadingDialog();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.custom_loading_dialog, container);
    }
}
