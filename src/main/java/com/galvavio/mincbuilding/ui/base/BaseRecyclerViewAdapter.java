package com.galvavio.mincbuilding.ui.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter base: it holds the items, inflates getLayoutId() for each holder and hands
 * every bind on with the item at that position.
 */
public abstract class BaseRecyclerViewAdapter<T, VH extends BaseHolder> extends RecyclerView.Adapter<VH> {
    protected Context context;
    private List<T> data = new ArrayList<>();

    public BaseRecyclerViewAdapter(Context context) {
        this.context = context;
    }

    /**
     * Appends a page; the rows already shown stay where they are.
     */
    public void addData(List<T> list) {
        int start = data.size();
        data.addAll(list);
        notifyItemRangeInserted(start, list.size());
    }

    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreateViewHolder(LayoutInflater.from(context).inflate(getLayoutId(), parent, false));
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        onBindViewHolder(holder, getItem(position), position);
    }

    protected abstract VH onCreateViewHolder(View view);

    protected abstract void onBindViewHolder(VH holder, T model, int position);

    protected abstract int getLayoutId();
}
