/*
 * Fragment base that lets subclasses run code needing the host Activity. runWhenAttached runs that
 * code at once when the fragment is attached; otherwise it holds one pending listener that the
 * next onAttach runs and then clears. isActive reports whether the host is still usable.
 */
package com.galvavio.mincbuilding.ui.base;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

public class BaseFgm extends Fragment {

    protected interface AttachListener {
        void onAttached(Activity activity);
    }

    protected AttachListener pendingListener;

    protected void runWhenAttached(AttachListener listener) {
        if (getActivity() == null) {
            // Only one listener is held, so a second call before attaching replaces the first.
            pendingListener = listener;
        } else {
            listener.onAttached(getActivity());
        }
    }

    protected boolean isActive() {
        FragmentActivity activity = getActivity();
        return activity != null && isAdded() && !activity.isFinishing() && !activity.isDestroyed();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (pendingListener != null) {
            pendingListener.onAttached(activity);
            // Cleared after running so the listener fires once, even though both onAttach
            // overloads check it.
            pendingListener = null;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (pendingListener != null) {
            pendingListener.onAttached((Activity) context);
            pendingListener = null;
        }
    }
}
