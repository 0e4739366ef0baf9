package cn.galtadex.cupid.android.common.control.adapter.delegate;

import android.support.v4.util.SparseArrayCompat;

/**
 * Registry of delegates indexed by view type.
 */
public class ItemViewDelegateManager<T> {

    SparseArrayCompat<ItemViewDelegate<T>> delegates
            = new SparseArrayCompat<ItemViewDelegate<T>>();

    public int getDelegateCount() {
        return delegates.size();
    }

    /**
     * A delegate's view type is the value delegates.size() returns before the put. Null delegates are
     * skipped.
     */
    public ItemViewDelegateManager<T> addDelegate(ItemViewDelegate<T> delegate) {
        int viewType = delegates.size();
        if (delegate != null) {
            delegates.put(viewType, delegate);
            viewType++;
        }
        return this;
    }

    /**
     * Searches from last to first, so the most recently added matching delegate wins. Throws if
     * none matches.
     */
    public int getItemViewType(T item, int position) {
        int delegatesCount = delegates.size();
        for (int i = delegatesCount - 1; i >= 0; i--) {
            ItemViewDelegate<T> delegate = delegates.valueAt(i);
            if (delegate.isForViewType(item, position)) {
                return delegates.keyAt(i);
            }
        }
        throw new IllegalArgumentException(
                "No ItemViewDelegate added that matches position=" + position + " in data source");
    }


    /**
     * Searches from last to first, as getItemViewType does, so the delegate whose layout was
     * created binds the item. Throws if none matches.
     */
    public void convert(ViewHolder holder, T item, int position) {
        int delegatesCount = delegates.size();
        for (int i = delegatesCount - 1; i >= 0; i--) {
            ItemViewDelegate<T> delegate = delegates.valueAt(i);
            if (delegate.isForViewType(item, position)) {
                delegate.convert(holder, item, position);
                return;
            }
        }
        throw new IllegalArgumentException(
                "No ItemViewDelegateManager added that matches position=" + position + " in data source");
    }


    public ItemViewDelegate getDelegate(int viewType) {
        return delegates.get(viewType);
    }
}
