/*
 * Scroll listener for a RecyclerView driven by a LinearLayoutManager. On every scroll event it
 * reports through ScrollCallback whether position 0 is the first visible item (onReachTop) or not
 * (onLeaveTop). It also reports whether the last visible item is within loadThreshold of the end
 * (onNearEnd). It remembers nothing between events, so each callback repeats while its condition
 * holds and receivers must tolerate repeats.
 */
package com.galvavio.mincbuilding.mode;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class PagingScrollListener extends RecyclerView.OnScrollListener {
        private LinearLayoutManager layoutManager;
        private ScrollCallback callback;
        private int prefetchCount;
        private int firstVisibleItem;
        private int lastVisibleItem;
        private int loadThreshold = 2;

    public PagingScrollListener(LinearLayoutManager layoutManager, ScrollCallback callback) {
        this.layoutManager = layoutManager;
        this.callback = callback;
    }

    @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            prefetchCount = layoutManager.getItemCount();


                firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            // With an empty list the first position is RecyclerView.NO_POSITION (-1), which is not
            // 0, so onLeaveTop is reported.
            if (firstVisibleItem !=0){
                callback.onLeaveTop();
            } else {
                callback.onReachTop();
            }
            // Checked on every scroll event, so onNearEnd repeats while this holds; e.g. 12 items
            // and last visible 10 gives 12 <= 12.
            if (prefetchCount <= lastVisibleItem+loadThreshold){
                if (callback!=null)callback.onNearEnd();
            }


        }

    public interface ScrollCallback{
        void onLeaveTop();
        void onNearEnd();
        void onReachTop();
    }


    }
