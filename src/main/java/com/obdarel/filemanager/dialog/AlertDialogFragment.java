/*
 * Keeps every dialog setting in the fragment's arguments Bundle, so the system can rebuild the
 * dialog from it. Builder fills that Bundle, and create attaches it to a new
 * EditTextDialogFragment. Both onCreateDialog methods mark the dialog shown through DialogHelper
 * and build the titled base with builder(). They then add done and cancel buttons, falling back to
 * the platform OK and Cancel labels.
 */
package com.obdarel.filemanager.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.widget.EditText;

/**
 * A titled dialog of the file screens built by its Builder; with edit text info (create folder,
 * rename) it is an EditTextDialogFragment whose done button hands the typed name to its
 * NameInputListener.
 */
public class AlertDialogFragment extends DialogFragment {

    protected Bundle info() {
        // With no arguments an empty Bundle is used, so lookups return 0, false or their given
        // defaults instead of failing.
        return getArguments() == null ? new Bundle() : getArguments();
    }

    protected AlertDialog.Builder builder() {
        Bundle info = info();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // 0 means no title was set, since a missing int key reads 0.
        if (info.getInt("title") != 0) {
            builder.setTitle(info.getInt("title"));
        }
        return builder;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        DialogHelper.markShown();
        Bundle info = info();
        // Neither button has a listener, so either one only dismisses the dialog.
        return builder().setPositiveButton(info.getInt("done", android.R.string.ok), null)
                .setNegativeButton(info.getInt("cancel", android.R.string.cancel), null).create();
    }

    /** Collects the dialog's texts; create() makes the edit dialog. */
    public static class Builder {
        private final Bundle info = new Bundle();

        public Builder setTitle(int title) {
            info.putInt("title", title);
            return this;
        }

        public Builder setDoneTitle(int done) {
            info.putInt("done", done);
            return this;
        }

        public Builder setCancelTitle(int cancel) {
            info.putInt("cancel", cancel);
            return this;
        }

        /**
         * The text the field starts with; selectEnd > 0 selects up to there (a name before its
         * extension), otherwise selectAll selects it all.
         */
        public Builder setEditTextInfo(String text, int selectEnd, boolean selectAll) {
            info.putString("text", text);
            info.putInt("selectEnd", selectEnd);
            info.putBoolean("selectAll", selectAll);
            return this;
        }

        public EditTextDialogFragment create() {
            EditTextDialogFragment dialog = new EditTextDialogFragment();
            dialog.setArguments(info);
            return dialog;
        }
    }

    /** A name field under the title; done gives the typed name (trimmed of nothing) to the listener. */
    public static class EditTextDialogFragment extends AlertDialogFragment {

        public interface NameInputListener {
            void onNameInput(String name);
        }

        private NameInputListener listener;
        private EditText editText;

        public void setOnNameInputListener(NameInputListener listener) {
            this.listener = listener;
        }

        public EditText getEditText() {
            return editText;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            DialogHelper.markShown();
            Bundle info = info();
            // A new field is made on each dialog creation, so getEditText returns null before the
            // first.
            editText = new EditText(getActivity());
            editText.setSingleLine();
            // Caps names at 255 characters, whether typed or pasted.
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(255)});
            String text = info.getString("text", "");
            editText.setText(text);
            int end = info.getInt("selectEnd");
            // Example: text "photo.jpg" with selectEnd 5 selects "photo". A selectEnd of 0, or one
            // past the text's length, falls back to selectAll if that is set, and otherwise
            // nothing is selected.
            if (end > 0 && end <= text.length()) {
                editText.setSelection(0, end);
            } else if (info.getBoolean("selectAll")) {
                editText.selectAll();
            }
            return builder().setView(editText)
                    .setPositiveButton(info.getInt("done", android.R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (listener != null) {
                                // The text is passed exactly as typed, with no trimming or empty
                                // check.
                                listener.onNameInput(editText.getText().toString());
                            }
                        }
                    })
                    .setNegativeButton(info.getInt("cancel", android.R.string.cancel), null).create();
        }
    }
}
