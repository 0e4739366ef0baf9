/*
 * RecyclerView adapter for lists that use one layout for every item. The constructor registers a
 * delegate that inflates layoutId and forwards binding to the subclass convert, so subclasses only
 * fill in each holder.
 */
package cn.galtadex.cupid.android.common.control.adapter;

import android.content.Context;
import android.view.LayoutInflater;

import cn.galtadex.cupid.android.common.control.adapter.delegate.ItemViewDelegate;
import cn.galtadex.cupid.android.common.control.adapter.delegate.ViewHolder;

import java.util.List;

public abstract class LayoutRecyclerAdapter<T> extends MultiTypeRecyclerAdapter<T> {

    /**
     * The same list reference the superclass holds, kept under its own name for subclasses.
     */
    protected List<T> items2;
    protected LayoutInflater inflater;
    protected int layoutId;
    protected Context context2;

    public LayoutRecyclerAdapter(final Context context, final int layoutId, List<T> items) {
        super(context, items);
        this.context2 = context;
        this.inflater=LayoutInflater.from(this.context2);
        this.layoutId = layoutId;
        this.items2 = items;
        // This delegate claims every item. A subclass delegate added later wins in
        // getItemViewType and convert, which both search last to first.
        this.addItemViewDelegate(new ItemViewDelegate<T>() {

            @Override
            public int getItemViewLayoutId() {
                return layoutId;
            }

            @Override
            public boolean isForViewType(T item, int position) {
                return true;
            }

            @Override
            public void convert(ViewHolder holder, T item, int position) {
                LayoutRecyclerAdapter.this.convert(holder,item,position);
            }
        });
    }

    /**
     * Called on every bind with the holder's adapter position.
     */
    protected abstract void convert(ViewHolder holder,T model,int position);
}
