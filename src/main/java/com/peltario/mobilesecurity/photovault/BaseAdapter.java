/*
 * Base for list adapters that keep their rows in an ArrayList. A null list becomes an empty one.
 * refresh replaces the contents in place and redraws every row.
 */
package com.peltario.mobilesecurity.photovault;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    protected Context context;
    protected ArrayList<T> items;

    public BaseAdapter(Context context, ArrayList<T> items) {
        this.context = context;
        this.items = items == null ? new ArrayList<T>() : items;
    }

    public void refresh(List<T> list) {
        // Cleared before addAll, so passing this adapter's own items list in would leave it empty.
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }
}
