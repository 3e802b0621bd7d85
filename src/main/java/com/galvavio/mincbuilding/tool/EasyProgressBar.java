/*
 * Shows at most one blocking progress dialog at a time, built by EasyDialog from the
 * easy_dialog_progressbar layout with an optional tip text. The singleton's synchronized methods
 * share the single dialog field under one lock. startProgressBar ignores calls while a dialog is
 * showing, and closeProgressBar dismisses it. The back key closes the dialog only when one of the
 * two flags allows it. It can also notify a cancel listener and finish the owning activity.
 */
package com.galvavio.mincbuilding.tool;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.galvavio.mincbuilding.R;

public class EasyProgressBar {

    public interface EasyProgressListener {
        void cancel();
    }

    private static EasyProgressBar easyProgressBar;
    private Handler maniHandler = new Handler(Looper.getMainLooper());

    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    public static synchronized EasyProgressBar getInstance() {
        if (easyProgressBar == null) {
            easyProgressBar = new EasyProgressBar();
        }
        return easyProgressBar;
    }

    private EasyProgressBar() {

    }

    public synchronized void startProgressBar(final Activity act,final String tips, final boolean dismissOnOutside) {
        startProgressBar(act, tips, dismissOnOutside, false, null);
    }

    public synchronized void startProgressBar(final Activity act,final String tips, final boolean dismissOnOutside, final boolean backExit) {
        startProgressBar(act, tips, dismissOnOutside, backExit, null);
    }

    private Dialog progressBarDialog;

    /**
     * Overloads default backExit to false and the listener to null.
     */
    public synchronized void startProgressBar(final Activity act,final String tips, final boolean dismissOnOutside, final boolean backExit, final EasyProgressListener l) {
        // A second start while a dialog is showing is dropped, so dialogs never stack and the
        // original tips stay.
        if (progressBarDialog != null && progressBarDialog.isShowing()) {
            return;
        }
        Log.d("======", "startProgressBar");

        final LayoutInflater layoutInflater = LayoutInflater.from(act);
        final View dialogContent = layoutInflater.inflate(R.layout.easy_dialog_progressbar, null);
        // Touching outside never closes this dialog, because false is always passed here. The
        // dismissOnOutside flag only affects the back key below.
        progressBarDialog = EasyDialog.getInstance().buildDialog(act, dialogContent, false);
        final TextView tipsTxtView = (TextView) dialogContent.findViewById(R.id.easy_dialog_loading_txt);
        // A null or empty tip hides the text view, leaving just the spinner layout.
        if (Tools.isEmpty(tips)) {
            tipsTxtView.setVisibility(View.GONE);
        } else {
            tipsTxtView.setVisibility(View.VISIBLE);
            tipsTxtView.setText(tips);
        }
        progressBarDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The listener runs before finish() and before the dialog closes. Returning true
                // consumes the back key; returning false leaves it to the dialog's own handling.
                if ((keyCode == KeyEvent.KEYCODE_BACK)
                        && (dismissOnOutside || backExit)) {
                    if (l != null) {
                        l.cancel();
                    }
                    if (backExit) {
                        act.finish();
                    }
                    closeProgressBar();
                    return true;
                }
                return false;
            }
        });
    }

    public synchronized boolean closeProgressBar() {
        Log.d("======", "closeProgressBar");
        if (progressBarDialog != null && progressBarDialog.isShowing()) {
            Log.d("======", "closeProgressBar 111");
            progressBarDialog.dismiss();
        }
        return false;
    }
}
