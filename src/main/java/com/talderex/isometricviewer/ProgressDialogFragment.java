/*
 * Shows a spinner ProgressDialog that cannot be cancelled. Its title depends on the mode set
 * through setMode before the dialog is created: RESTORING and PLACING each get their own title,
 * and any other mode gets none. The message is the same for every mode. WorldsListActivity adds
 * this fragment under DIALOG_TAG and later finds it by that tag to dismiss it.
 */
package com.talderex.isometricviewer;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Message;

import com.galvavio.mincbuilding.R;

//Fragment used while backing up or restoring a minecraft world
public class ProgressDialogFragment extends DialogFragment {
    public static final String DIALOG_TAG = "dialog";
    private ProgressDialog progressDialog;
    private NumberTool.mode mode;

    public void setMode(NumberTool.mode dialogMode) {
        mode = dialogMode;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        progressDialog = new ProgressDialog(getActivity(), getTheme());
        if (mode == NumberTool.mode.RESTORING) {
            progressDialog.setTitle(getString(R.string.restoring_dialog_title));
        } else if (mode == NumberTool.mode.PLACING) {
            progressDialog.setTitle(getString(R.string.backup_dialog_title));
        }

        progressDialog.setMessage(getString(R.string.backup_dialog_message));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // setCancelable(false) on the fragment stops back presses and outside taps from closing
        // the dialog, so only code dismisses it.
        setCancelable(false);
        progressDialog.show();
        return progressDialog;
    }

    //keeps a retained dialog from being dismissed together with the view
    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();
        if(dialog != null && getRetainInstance())
            dialog.setDismissMessage((Message) null);
        super.onDestroyView();
    }
}
