package com.ixvivel.voicerecoder.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.ixvivel.voicerecoder.R;
import com.ixvivel.voicerecoder.utils.Constants;
import com.ixvivel.voicerecoder.utils.SharedPreferenceUtil;

/**
 * Asks to confirm a delete. Its "don't show this again" box, when ticked, makes later deletes run
 * without asking.
 */
public class DeleteDialog extends DialogFragment {
    private final OnDeleteRecordListener mListener;

    public DeleteDialog(OnDeleteRecordListener listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The box is built here and read inside the click handler through the closure.
        CheckBox neverShowAgain = new CheckBox(requireContext());
        neverShowAgain.setText(R.string.never_show_again);

        return new AlertDialog.Builder(requireContext())
                .setMessage(R.string.delete_confirm)
                .setView(neverShowAgain)
                .setPositiveButton(R.string.delete, (dialog, which) -> {
                    // Only the Delete button stores the choice. Cancelling with the box ticked
                    // leaves later deletes still asking.
                    if (neverShowAgain.isChecked()) {
                        // Written before the listener runs, so the choice is saved even if the
                        // delete that follows fails.
                        SharedPreferenceUtil.getInstance(requireContext()).putBoolean(Constants.NEVER_SHOW_DELETE_CONFIRM_PREF, true);
                    }
                    mListener.OnDeleteRecord();
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    public interface OnDeleteRecordListener {
        void OnDeleteRecord();
    }
}
