package com.ixvivel.voicerecoder.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.ixvivel.voicerecoder.R;

/**
 * Asks for a record's new name; an empty name renames nothing.
 */
public class RenameDialog extends DialogFragment {
    private final OnRenameRecordListener mListener;

    public RenameDialog(OnRenameRecordListener listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        EditText newName = new EditText(requireContext());
        // A single line, so Enter cannot put a line break into the name.
        newName.setSingleLine();

        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.rename_title)
                .setView(newName)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    // Trimming makes a blank entry such as two spaces count as empty. It also
                    // drops surrounding spaces from a real name.
                    String name = newName.getText().toString().trim();
                    if (!name.isEmpty()) {
                        mListener.OnRenameRecord(name);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    public interface OnRenameRecordListener {
        void OnRenameRecord(String newRecordName);
    }
}
