/*
 * Shows an array of strings as a tappable list in a dialog fragment. show stores the array in the
 * fragment arguments and the listener in a field. onCreateDialog builds the list from the
 * arguments and forwards the tapped position to the listener.
 */
package com.tencent.qcloud.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * A list to pick one entry from; the listener gets the picked position.
 */
public class ListPickerDialog extends DialogFragment {

    /**
     * Kept in a field, not in the arguments, so after the fragment is recreated it is null and a
     * pick is ignored.
     */
    private DialogInterface.OnClickListener listener;

    public void show(String[] list, FragmentManager manager, DialogInterface.OnClickListener listener) {
        if (manager == null) {
            return;
        }
        Bundle args = new Bundle();
        args.putStringArray("list", list);
        setArguments(args);
        this.listener = listener;
        show(manager, "ListPickerDialog");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A missing list shows an empty dialog instead of failing.
        String[] list = getArguments() == null ? null : getArguments().getStringArray("list");
        return new AlertDialog.Builder(requireActivity())
                .setItems(list == null ? new String[0] : list, (dialog, which) -> {
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    }
                })
                .create();
    }
}
