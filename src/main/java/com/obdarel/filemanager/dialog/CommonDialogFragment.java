/*
 * newInstance also stores each new dialog in the static instance, which getDialogTag reads. So the
 * host always sees the tag of the last dialog made, shown or not. The tag is kept in the arguments
 * for getDialogTag and is also the fragment manager tag that show uses.
 */
package com.obdarel.filemanager.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;

import com.obdarel.filemanager.R;

/**
 * The confirmation dialog of the file screens (delete, remove from private): a message with OK and
 * Cancel. The answer goes to the host activity as a DialogInterface.OnClickListener, which reads
 * the dialog's tag (getDialogTag) to know what was confirmed. The one shown is kept in instance
 * until the host clears it.
 */
public class CommonDialogFragment extends DialogFragment {

    public static CommonDialogFragment instance;

    private static final String KEY_MESSAGE = "message";
    private static final String KEY_TAG = "tag";

    private FragmentManager fragmentManager;

    /** A dialog of message whose answer is known by tag; show() shows it. */
    public static CommonDialogFragment newInstance(FragmentManager fragmentManager, CharSequence message, String tag) {
        CommonDialogFragment dialog = new CommonDialogFragment();
        Bundle args = new Bundle();
        args.putCharSequence(KEY_MESSAGE, message);
        args.putString(KEY_TAG, tag);
        dialog.setArguments(args);
        // The manager is held only in this object, so show works only on a dialog made by
        // newInstance.
        dialog.fragmentManager = fragmentManager;
        instance = dialog;
        return dialog;
    }

    public static CommonDialogFragment getInstance() {
        return instance;
    }

    /** The tag of the dialog shown last ("" when none). */
    public static String getDialogTag() {
        if (instance == null || instance.getArguments() == null) {
            // Never returns null, so callers can compare the tag without a null check.
            return "";
        }
        String tag = instance.getArguments().getString(KEY_TAG);
        return tag == null ? "" : tag;
    }

    /**
     * The name of the file the shown dialog asks about (a paste's name clash, whose cancel drops
     * the waiting tasks); the confirmations made by newInstance ask about none.
     */
    public static String getName() {
        return "";
    }

    public void show() {
        DialogHelper.markShown();
        show(fragmentManager, getArguments().getString(KEY_TAG));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // One listener serves both buttons, and the activity tells OK from Cancel by the which
        // argument. A host that is not a listener gets buttons that only dismiss.
        DialogInterface.OnClickListener answer = getActivity() instanceof DialogInterface.OnClickListener
                ? (DialogInterface.OnClickListener) getActivity() : null;
        return new AlertDialog.Builder(getActivity())
                .setMessage(getArguments().getCharSequence(KEY_MESSAGE))
                .setPositiveButton(R.string.ok, answer)
                .setNegativeButton(R.string.cancel, answer)
                .create();
    }
}
