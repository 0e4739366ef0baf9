/*
 * Holds the loaded items and paging state for a list shown through HeaderFooterAdapter. A subclass
 * supplies loadData, cancelRequests, createItemView and bindItem, and reports each result through
 * onDataLoaded or onLoadError. refresh and loadNextPage both go through requestPage, which sets
 * loading and records the requested page. Binding one of the last two items triggers loadNextPage.
 */
package cn.galtadex.cupid.android.common.control;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import cn.galtadex.cupid.android.common.net.RequestResult;
import cn.galtadex.cupid.android.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads data one page at a time, starting at 1, and drives the footer and empty view of its
 * GaltadexRecyclerView, which must be set before any load result arrives.
 */
public abstract class PagedAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<T> data = new ArrayList<>();
    /**
     * page is the last page reported as loaded, and currentPage is the page last requested.
     * Because page starts at 1, a loadNextPage before any result asks for page 2.
     */
    private int page = 1;
    private int currentPage = 0;
    private boolean noMore = false;
    private HeaderFooterAdapter headerFooterAdapter = new HeaderFooterAdapter(this);
    protected GaltadexRecyclerView recyclerView;
    private boolean loading = false;
    LoadStateListener loadStateListener;

    public HeaderFooterAdapter getHeaderFooterAdapter() {
        return headerFooterAdapter;
    }

    public void setLoadStateListener(LoadStateListener listener) {
        this.loadStateListener = listener;
    }

    public List<T> getData() {
        return data;
    }

    /**
     * Page 1 replaces the list and other pages append to it. If no page follows, the footer is
     * hidden after page 1 and shows no more after later pages; otherwise it shows the spinner.
     */
    protected void onDataLoaded(int page, int count, boolean hasMore, List<T> data) {
        this.noMore = !hasMore;
        this.loading = false;
        this.page = page;
        if (page == 1) {
            this.data.clear();
        }
        if (data != null) {
            this.data.addAll(data);
        }
        headerFooterAdapter.notifyDataSetChanged();
        recyclerView.stopRefresh();
        if (noMore) {
            if (page == 1) {
                recyclerView.hideFooter();
            } else {
                recyclerView.showNoMore();
            }
        } else {
            recyclerView.showLoading();
        }
        if (loadStateListener != null) {
            loadStateListener.onLoadStateChanged(false);
        }

        // Checked after the append, so an empty first page shows the no-data view.
        if (this.data.size() == 0) {
            recyclerView.showNoData();
        } else {
            recyclerView.hideEmptyView();
        }
    }

    /**
     * A status of 4 only clears loading. Any other failure after page 1 shows the footer error
     * with retry. Otherwise the spinner stops and the result's text is toasted, and with no items
     * the network-error view appears as well.
     */
    protected void onLoadError(RequestResult reqResult) {
        loading = false;
        if (reqResult.status != 4) {
            if (currentPage > 1) {
                recyclerView.showError();
            } else {
                recyclerView.stopRefresh();
                ToastUtils.showToast(reqResult.toString());
            }
            if (loadStateListener != null) {
                loadStateListener.onLoadStateChanged(true);
            }
            if(this.data.size() == 0){
                recyclerView.showNetworkError();
            }
        }
    }

    void setRecyclerView(GaltadexRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    /**
     * loading is set before loadData, so a result delivered inside loadData still clears it. Page
     * 1 also tells the listener a refresh has started.
     */
    private void requestPage(int page) {
        this.currentPage = page;
        loading = true;
        if (page == 1) {
            if (loadStateListener != null) {
                loadStateListener.onRefresh();
            }
        }
        loadData(page);
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * Only the flag is reset; page and currentPage stay, so a later loadNextPage continues from
     * the last loaded page.
     */
    public void cancelLoad() {
        cancelRequests();
        loading = false;
    }

    public void refresh() {
        cancelLoad();
        requestPage(1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SimpleViewHolder(createItemView(viewType));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem(data.get(position), ((SimpleViewHolder) holder).itemView);
        // With 20 items, binding position 18 or 19 asks for the next page. Repeated binds while
        // that load runs are dropped in loadNextPage.
        if (data.size() > 0 && data.size() - position <= 2 && !noMore) {
            loadNextPage();
        }
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    protected abstract void bindItem(T item, View view);

    protected abstract void loadData(int page);

    protected abstract View createItemView(int viewType);

    protected abstract void cancelRequests();

    public interface LoadStateListener {
        void onRefresh();

        void onLoadStateChanged(boolean hasError);
    }

    /**
     * page moves forward only in onDataLoaded, so a retry asks for the same page again.
     */
    public void retry() {
        loadNextPage();
    }

    public void loadNextPage() {
        // A call while any page loads, a refresh of page 1 included, is dropped. After page 1 has
        // loaded, its request is cancelled before the next page is asked.
        if (loading) {
            return;
        } else if (currentPage == 1) {
            cancelLoad();
        }
        // Needs recyclerView set, since it is called without a null check.
        recyclerView.showLoading();
        requestPage(page + 1);
    }

    private static class SimpleViewHolder extends RecyclerView.ViewHolder {
        private View itemView;

        SimpleViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
        }
    }
}
