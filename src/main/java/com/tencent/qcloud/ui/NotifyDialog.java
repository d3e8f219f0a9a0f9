package com.tencent.qcloud.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * A message with OK and cancel; OK runs the listener given to show.
 */
public class NotifyDialog extends DialogFragment {

    private DialogInterface.OnClickListener listener;

    public void show(String message, FragmentManager manager, DialogInterface.OnClickListener listener) {
        if (manager == null) {
            return;
        }
        Bundle args = new Bundle();
        args.putString("message", message);
        setArguments(args);
        this.listener = listener;
        show(manager, "NotifyDialog");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A dialog restored after recreation has lost its listener, so OK then only closes it.
        return new AlertDialog.Builder(requireActivity())
                .setMessage(getArguments() == null ? null : getArguments().getString("message"))
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
