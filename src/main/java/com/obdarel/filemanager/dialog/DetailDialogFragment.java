/*
 * Shows a file's details as a plain alert dialog. create packs the title and the parallel key and
 * value lists into the fragment arguments and keeps the FragmentManager in a field. showDialog
 * records the show time in DialogHelper and shows the fragment. onCreateDialog rebuilds the
 * message text from the arguments.
 */
package com.obdarel.filemanager.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;

import com.obdarel.filemanager.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The details of a file (name, size, folder, date, and the DRM rows where they apply): one
 * "key: value" line per row under the title, closed with OK.
 */
public class DetailDialogFragment extends DialogFragment {

    /**
     * This is set only by create and is not stored in the arguments, so it is null on an instance
     * the system recreates; showDialog needs the instance that create returned.
     */
    private FragmentManager fragmentManager;

    public static DetailDialogFragment create(Activity activity, FragmentManager fragmentManager, String title,
            List<String> keys, List<String> values) {
        DetailDialogFragment dialog = new DetailDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        // The keys and values are copied into new ArrayLists, which putStringArrayList requires,
        // so later changes to the caller's lists do not reach the dialog.
        args.putStringArrayList("keys", new ArrayList<String>(keys));
        args.putStringArrayList("values", new ArrayList<String>(values));
        dialog.setArguments(args);
        dialog.fragmentManager = fragmentManager;
        return dialog;
    }

    public void showDialog() {
        // The time is taken before show, which only commits a fragment transaction, so the dialog
        // becomes visible slightly after the recorded time.
        DialogHelper.markShown();
        show(fragmentManager, "DetailDialogTag");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        List<String> keys = getArguments().getStringArrayList("keys");
        List<String> values = getArguments().getStringArrayList("values");
        StringBuilder text = new StringBuilder();
        // Rows are paired by index and stop at the shorter list. For example, 3 keys with 2 values
        // give 2 lines, and two empty lists give an empty message.
        for (int i = 0; i < keys.size() && i < values.size(); i++) {
            // The newline goes only between rows, so the text never ends with one.
            if (i > 0) {
                text.append('\n');
            }
            text.append(keys.get(i)).append(": ").append(values.get(i));
        }
        // The OK button has a null listener, so tapping it only dismisses the dialog.
        return new AlertDialog.Builder(getActivity()).setTitle(getArguments().getString("title"))
                .setMessage(text.toString()).setPositiveButton(R.string.ok, null).create();
    }
}
