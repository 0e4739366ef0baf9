/*
 * Wraps an inner RecyclerView adapter and places header views before its items and footer views
 * after them. Positions run headers, then inner items, then footers. getItemViewType maps each
 * header or footer to its key in a SparseArrayCompat, and onCreateViewHolder turns such a key back
 * into a holder for the stored view. Inner positions are shifted down by the header count before
 * being passed on. In a GridLayoutManager, headers and footers span the full row.
 */
package cn.galtadex.cupid.android.common.control;

import android.support.v4.util.SparseArrayCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class HeaderFooterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private SparseArrayCompat<View> headerViews = new SparseArrayCompat<>();
    private SparseArrayCompat<View> footerViews = new SparseArrayCompat<>();
    /**
     * No observer is registered on the inner adapter, so its data changes must be announced on
     * this wrapper.
     */
    private RecyclerView.Adapter innerAdapter;

    public HeaderFooterAdapter(RecyclerView.Adapter adapter) {
        this.innerAdapter = adapter;
    }

    private boolean isHeaderPosition(int position) {
        return position < getHeaderCount();
    }

    /**
     * With 1 header, 3 items and 1 footer, positions 4 and up are footers.
     */
    private boolean isFooterPosition(int position) {
        return position >= (getHeaderCount() + getInnerCount());
    }

    public void addHeaderView(View header) {
        if (headerViews.indexOfValue(header) == -1) {
            // Header view types start at 100000 and footers at 200000. A new header takes the key
            // after the largest one held, so the second header gets 100001 and a header added after
            // a removal reuses no key. The inner adapter's view types must avoid these values.
            int key = headerViews.size() == 0 ? 100000 : headerViews.keyAt(headerViews.size() - 1) + 1;
            headerViews.put(key, header);
            notifyDataSetChanged();
        }
    }

    public void removeHeaderView(View header) {
        int index = headerViews.indexOfValue(header);
        if (index != -1) {
            headerViews.removeAt(index);
            notifyDataSetChanged();
        }
    }

    /**
     * A footer key is 200000 plus the footer count at insertion, so the first footer gets 200000
     * and the second 200001. With no way to remove footers, these keys stay distinct.
     */
    public void addFooterView(View footer) {
        if (footerViews.indexOfValue(footer) == -1) {
            footerViews.put(footerViews.size() + 200000, footer);
            notifyDataSetChanged();
        }
    }

    public int getHeaderCount() {
        return headerViews.size();
    }

    public int getFooterCount() {
        return footerViews.size();
    }

    private int getInnerCount() {
        return innerAdapter.getItemCount();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A view type found among the keys gets a holder around the stored view itself; all other
        // types are left to the inner adapter.
        if (headerViews.get(viewType) != null) {
            return new WrappedViewHolder(headerViews.get(viewType));
        } else if (footerViews.get(viewType) != null) {
            return new WrappedViewHolder(footerViews.get(viewType));
        }
        return innerAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeaderPosition(position)) {
            // keyAt(position) follows insertion order only because SparseArrayCompat keeps keys
            // ascending and each new header key is the largest so far.
            return headerViews.keyAt(position);
        }
        if (isFooterPosition(position)) {
            // With 2 headers and 5 items, position 7 maps to footer index 0.
            return footerViews.keyAt(position - getHeaderCount() - getInnerCount());
        }
        return innerAdapter.getItemViewType(position - getHeaderCount());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header and footer holders already carry their views and need no binding.
        if (isHeaderPosition(position) || isFooterPosition(position)) {
            return;
        }
        innerAdapter.onBindViewHolder(holder, position - getHeaderCount());
    }

    @Override
    public int getItemCount() {
        return getHeaderCount() + getFooterCount() + getInnerCount();
    }

    private static class WrappedViewHolder extends RecyclerView.ViewHolder {
        public WrappedViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Forwarded first so the inner adapter is also told of the attachment.
        innerAdapter.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) layoutManager);
            // The previous lookup is kept so inner items keep their own span sizes.
            final GridLayoutManager.SpanSizeLookup oldLookup = gridManager.getSpanSizeLookup();
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

                @Override
                public int getSpanSize(int position) {
                    // This is the wrapper's own getItemViewType, so the position counts headers.
                    int viewType = getItemViewType(position);
                    if (headerViews.get(viewType) != null) {
                        return gridManager.getSpanCount();
                    }
                    if (footerViews.get(viewType) != null) {
                        return gridManager.getSpanCount();
                    }
                    if (oldLookup != null) {
                        return oldLookup.getSpanSize(position);
                    }
                    return 1;
                }
            });
            gridManager.setSpanCount(gridManager.getSpanCount());
        }
    }
}
