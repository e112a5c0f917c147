package com.velvalin.hzphcard.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the list adapters: keeps the rows in a list. addItem does not notify, so callers notify
 * once after a batch; addItems and clear notify themselves.
 */
public abstract class BaseAdapterEx<T> extends BaseAdapter {

    protected Context mContext;
    protected List<T> items = new ArrayList<>();

    public BaseAdapterEx(Context context) {
        this.mContext = context;
    }

    public void addItem(T item) {
        items.add(item);
    }

    /**
     * Appends every entry of the list and notifies. A null list only notifies.
     */
    public void addItems(List<? extends T> list) {
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * The live backing list, not a copy: clear() empties it.
     */
    public List<T> getItems() {
        return items;
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Null for a position outside the list.
     */
    @Override
    public T getItem(int position) {
        if (position < 0 || position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
