/*
 * Wraps a swipe-to-refresh list in a FrameLayout and joins it to a PagedAdapter. setAdapter
 * appends a load-more footer to the adapter's HeaderFooterAdapter, gives the adapter a back
 * reference and hands the wrapper to the RecyclerView. A pull asks the optional
 * RefreshInterceptor, cancels any running load and starts page 1 through refreshData. The adapter
 * then drives the footer state, the spinner and the empty view through the package-private show,
 * hide and stop methods. Retry taps on the footer come back through onRetry to the adapter.
 */
package cn.galtadex.cupid.android.common.control;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.galtadex.cupid.android.App;
import cn.galtadex.cupid.android.R;

public class GaltadexRecyclerView extends FrameLayout implements LoadMoreFooterView.RetryListener{
    /**
     * A single footer instance, created in initViews and added to the adapter's footers by
     * setAdapter; its visibility and child state show loading, error or no more.
     */
    protected LoadMoreFooterView loadMoreFooter;
    private SwipeRefreshLayout refreshLayout;
    protected PagedAdapter adapter;
    private ScrollListenerRecyclerView recyclerView;
    private RefreshInterceptor refreshInterceptor;
    public TextView errorText;
    public View emptyView;

    public GaltadexRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * With no interceptor set, every pull starts a refresh.
     */
    public void setCallback(RefreshInterceptor callback) {
        this.refreshInterceptor = callback;
    }

    /**
     * The layout is inflated into this view before any lookup, so each findViewById below depends
     * on view_galtadex_recycler holding those ids.
     */
    protected void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_galtadex_recycler, this, true);

        recyclerView = (ScrollListenerRecyclerView) findViewById(R.id.scroll_listener_list_view);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeColors(App.getInstance().getResources().getColor(R.color.colorPrimary));
        errorText = (TextView) findViewById(R.id.tv_error);
        emptyView = findViewById(R.id.empty_view);

        loadMoreFooter = new LoadMoreFooterView(getContext(), null);
        loadMoreFooter.setRetryListener(this);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                boolean shouldRefresh;
                if (refreshInterceptor != null) {
                    shouldRefresh = refreshInterceptor.canRefresh();
                } else {
                    shouldRefresh = true;
                }
                if (shouldRefresh) {
                    // Any running page request is cancelled first so its late result cannot be
                    // applied after page 1. Without an adapter refreshData clears the spinner.
                    if (adapter != null) {
                        adapter.cancelLoad();
                    }
                    refreshData();
                }
            }
        });

        hideFooter();
    }

    /**
     * The adapter must be set before addHeaderView, removeHeaderView or a retry tap, since those
     * use it without a null check. The footer is added before the wrapper reaches the
     * RecyclerView, so it is already counted when the list first lays out.
     */
    public <T> void setAdapter(PagedAdapter<T> adapter) {
        this.adapter = adapter;
        adapter.getHeaderFooterAdapter().addFooterView(loadMoreFooter);
        this.adapter.setRecyclerView(this);
        recyclerView.setAdapter(adapter.getHeaderFooterAdapter());
    }

    public PagedAdapter getAdapter() {
        return adapter;
    }

    /**
     * Otherwise the spinner keeps turning until the adapter calls stopRefresh from a load result.
     */
    public void refreshData() {
        if (adapter == null) {
            refreshLayout.setRefreshing(false);
        } else {
            refreshLayout.setRefreshing(true);
            adapter.refresh();
        }
    }

    public void addHeaderView(View header) {
        adapter.getHeaderFooterAdapter().addHeaderView(header);
    }

    public void removeHeaderView(View header) {
        adapter.getHeaderFooterAdapter().removeHeaderView(header);
    }

    public ScrollListenerRecyclerView getRecyclerView() {
        return recyclerView;
    }

    void showLoading() {
        loadMoreFooter.setVisibility(VISIBLE);
        loadMoreFooter.showLoading();
    }

    void showError() {
        loadMoreFooter.setVisibility(VISIBLE);
        loadMoreFooter.showError();
    }

    void showNoMore() {
        loadMoreFooter.setVisibility(VISIBLE);
        loadMoreFooter.showNoMore(null);
    }

    void hideFooter() {
        loadMoreFooter.setVisibility(GONE);
        loadMoreFooter.invalidate();
    }

    void stopRefresh() {
        refreshLayout.setRefreshing(false);
    }

    /**
     * setBounds is needed because setCompoundDrawables, unlike its WithIntrinsicBounds variant,
     * uses the bounds already on the drawable.
     */
    public void showNetworkError() {
        Drawable nodata = android.support.v4.content.ContextCompat.getDrawable(getContext(), R.drawable.nonetwork);
        nodata.setBounds(0, 0, nodata.getMinimumWidth(), nodata.getMinimumHeight());
        errorText.setCompoundDrawables(null, nodata, null, null);
        errorText.setText("网络不给力呢");
        emptyView.setVisibility(VISIBLE);
    }

    /**
     * Same layout as the network error, with the no-data drawable and text.
     */
    public void showNoData() {
        Drawable nodata = android.support.v4.content.ContextCompat.getDrawable(getContext(), R.drawable.nodata);
        nodata.setBounds(0, 0, nodata.getMinimumWidth(), nodata.getMinimumHeight());
        errorText.setCompoundDrawables(null, nodata, null, null);
        errorText.setText("暂时木有数据哦~~");
        emptyView.setVisibility(VISIBLE);
    }

    void hideEmptyView() {
        emptyView.setVisibility(GONE);
    }

    /**
     * The spinner shows at once, before the adapter asks again for the page after the last one
     * loaded.
     */
    @Override
    public void onRetry() {
        loadMoreFooter.showLoading();
        adapter.retry();
    }

    /**
     * Asked on each pull; false means no request is cancelled or started.
     */
    public interface RefreshInterceptor {
        boolean canRefresh();
    }
}
