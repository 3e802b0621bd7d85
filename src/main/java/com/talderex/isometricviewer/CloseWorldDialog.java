/*
 * Shows a title-less confirmation dialog from the close_world_dialog layout and reports the user's
 * choice to the hosting activity. On attach it takes the activity as its listener if the activity
 * implements the nested listener interface; otherwise the failed cast is only logged and the
 * listener stays null. Tapping the OK button passes the checkbox state to onConfirm, and
 * cancelling the dialog calls cancel.
 */
package com.talderex.isometricviewer;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.galvavio.mincbuilding.R;

public class CloseWorldDialog extends DialogFragment {

    public static final String TAG = "CloseTheWorldDialog";

    interface CloseWorldListener {
        void onConfirm(boolean understand);
        void cancel();
    }

    /**
     * Null when the host activity does not implement CloseWorldListener, so every callback checks
     * it first.
     */
    @Nullable
    private CloseWorldListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
           listener = (CloseWorldListener) getActivity();
        } catch (ClassCastException ex) {
            Log.e("tester", ex.getMessage());
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (listener != null) listener.cancel();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, getTheme());
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.close_world_dialog, container, false);

        Button confirmBtn = (Button) root.findViewById(R.id.ok_close);

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // The checkbox is looked up at click time in the same inflated root, so its
                // checked state at the moment of the tap is what gets reported.
                onConfirmClicked((CheckBox) root.findViewById(R.id.undersand_checkbox), view);
            }
        });

        return root;
    }

    private void onConfirmClicked(CheckBox checkBox, View view) {
        // With a listener, the dialog does not dismiss itself here and leaves that to the
        // listener; without one it dismisses itself, allowing state loss so the dismissal is still
        // committed after the host's state is saved.
        if (listener != null) listener.onConfirm(checkBox.isChecked());
        else dismissAllowingStateLoss();
    }

    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();
        // Clearing the dismiss message on a retained instance keeps the dialog from being
        // dismissed as its view is destroyed, so it can survive with the retained fragment.
        if (dialog != null && getRetainInstance()) {
            dialog.setDismissMessage(null);
        }
        super.onDestroyView();
    }



}
