package cn.galtadex.cupid.android.common.control.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import cn.galtadex.cupid.android.common.control.adapter.delegate.ItemViewDelegate;
import cn.galtadex.cupid.android.common.control.adapter.delegate.ItemViewDelegateManager;
import cn.galtadex.cupid.android.common.control.adapter.delegate.ViewHolder;

import java.util.List;

/**
 * RecyclerView adapter that hands layout choice and binding to ItemViewDelegates chosen per item.
 */
public class MultiTypeRecyclerAdapter<T> extends RecyclerView.Adapter<ViewHolder> {

    protected Context context;
    protected List<T> items;

    protected ItemViewDelegateManager delegates;

    protected OnItemClickListener itemClickListener;

    public MultiTypeRecyclerAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
        delegates = new ItemViewDelegateManager<>();
    }

    /**
     * Without delegates the default view type is returned. createItemViewHolder still needs a
     * delegate registered for that type.
     */
    @Override
    public int getItemViewType(int position) {
        if (hasDelegates()) {
            return delegates.getItemViewType(items.get(position), position);
        }
        return super.getItemViewType(position);
    }

    /**
     * Inflates the delegate's layout for this view type. onViewHolderCreated runs before the click
     * listeners are attached.
     */
    public ViewHolder createItemViewHolder(ViewGroup parent, int viewType){
        ItemViewDelegate delegate = delegates.getDelegate(viewType);
        int layoutId = delegate.getItemViewLayoutId();
        ViewHolder holder = ViewHolder.create(context, parent, layoutId);
        onViewHolderCreated(holder, holder.getItemView());
        setItemClickListeners(parent, holder, viewType);
        return holder;
    }

    public void onViewHolderCreated(ViewHolder holder, View itemView){

    }

    /**
     * Delegates get the position from holder.getAdapterPosition(), not the position passed to onBindViewHolder.
     */
    public void bindItem(ViewHolder holder, T item){
        delegates.convert(holder, item, holder.getAdapterPosition());
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    /**
     * Override to return false for view types that should get no click or long-click listeners.
     */
    protected boolean isItemClickable(int viewType){
        return true;
    }

    /**
     * Listeners are attached once per holder at creation. The position is read from the holder on
     * each click because holders are reused for different items.
     */
    protected void setItemClickListeners(final ViewGroup parent, final ViewHolder holder, int viewType) {
        if (isItemClickable(viewType)) {
            holder.getItemView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is looked up at click time, so it may be set after holders
                    // exist.
                    // An item being removed or updated has no position, and nothing is reported.
                    int position = holder.getAdapterPosition();
                    if (itemClickListener != null && position != RecyclerView.NO_POSITION) {
                        itemClickListener.onItemClick(v, holder, position);
                    }
                }
            });

            holder.getItemView().setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // With no listener the long click is not consumed, and default handling
                    // continues.
                    boolean consumed = false;
                    int position = holder.getAdapterPosition();
                    if (itemClickListener != null && position != RecyclerView.NO_POSITION) {
                        consumed = itemClickListener.onItemLongClick(v, holder, position);
                    }
                    return consumed;
                }
            });
        }
    }

    public void bindItemAt(ViewHolder holder, int position) {
        bindItem(holder, items.get(position));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        bindItemAt(holder, position);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Delegates are registered in call order. Returns this for chaining.
     */
    public MultiTypeRecyclerAdapter addItemViewDelegate(ItemViewDelegate<T> itemViewDelegate) {
        delegates.addDelegate(itemViewDelegate);
        return this;
    }

    protected boolean hasDelegates() {
        return delegates.getDelegateCount() > 0;
    }

    public interface OnItemClickListener {
        /**
         * Called when an item view has been clicked.
         *
         * @param view     The item view that was clicked
         * @param holder   The holder of the clicked item
         * @param position The position of the item
         */
        void onItemClick(View view, RecyclerView.ViewHolder holder, int position);

        /**
         * Called when an item view has been clicked and held.
         *
         * @param view     The item view that was clicked
         * @param holder   The holder of the clicked item
         * @param position The position of the item
         * @return true if the callback consumed the long click, false otherwise
         */
        boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position);
    }
}
