/*
 * Base for RecyclerView adapters: it keeps a LayoutInflater built from the given context for
 * subclasses to inflate rows with, and one OnItemClickListener for them to call with an item's
 * data and type.
 */
package com.fenbenix.sdk.account.adapter;

import android.content.Context;
import android.view.LayoutInflater;

import androidx.recyclerview.widget.RecyclerView;

/** A list adapter that reports item clicks: the item's data and its type. */
public abstract class BaseAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public interface OnItemClickListener {
        void onItemClick(Object data, int type);
    }

    private final LayoutInflater inflater;
    /**
     * Null until setOnItemClickListener is called. A later call replaces the earlier listener.
     */
    protected OnItemClickListener onItemClick;

    public BaseAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public LayoutInflater getInflater() {
        return inflater;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClick = listener;
    }
}
