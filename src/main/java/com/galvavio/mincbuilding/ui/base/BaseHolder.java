package com.galvavio.mincbuilding.ui.base;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Shared holder base, extended by BuildingRecyclerAdp.ViewHolder; it adds no state.
 */
public class BaseHolder extends RecyclerView.ViewHolder {
    public BaseHolder(View itemView) {
        super(itemView);
    }
}
