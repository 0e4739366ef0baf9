package cn.galtadex.cupid.android.common.control.adapter.delegate;

import android.support.v4.h.n;

/**
 * Registry of delegates indexed by view type.
 */
public class ItemViewDelegateManager<T> {

    n<ItemViewDelegate<T>> delegates
            = new n<ItemViewDelegate<T>>();

    public int getDelegateCount() {
        return delegates.b();
    }

    /**
     * A delegate's view type is the value delegates.b() returns before the put. Null delegates are
     * skipped.
     */
    public ItemViewDelegateManager<T> addDelegate(ItemViewDelegate<T> delegate) {
        int viewType = delegates.b();
        if (delegate != null) {
            delegates.b(viewType, delegate);
            viewType++;
        }
        return this;
    }

    /**
     * Searches from last to first, so the most recently added matching delegate wins. Throws if
     * none matches.
     */
    public int getItemViewType(T item, int position) {
        int delegatesCount = delegates.b();
        for (int i = delegatesCount - 1; i >= 0; i--) {
            ItemViewDelegate<T> delegate = delegates.f(i);
            if (delegate.isForViewType(item, position)) {
                return delegates.e(i);
            }
        }
        throw new IllegalArgumentException(
                "No ItemViewDelegate added that matches position=" + position + " in data source");
    }


    /**
     * Searches from first to last, so the earliest matching delegate binds the item. Throws if
     * none matches.
     */
    public void convert(ViewHolder holder, T item, int position) {
        int delegatesCount = delegates.b();
        for (int i = 0; i < delegatesCount; i++) {
            ItemViewDelegate<T> delegate = delegates.f(i);
            if (delegate.isForViewType(item, position)) {
                delegate.convert(holder, item, position);
                return;
            }
        }
        throw new IllegalArgumentException(
                "No ItemViewDelegateManager added that matches position=" + position + " in data source");
    }


    public ItemViewDelegate getDelegate(int viewType) {
        return delegates.a(viewType);
    }
}
