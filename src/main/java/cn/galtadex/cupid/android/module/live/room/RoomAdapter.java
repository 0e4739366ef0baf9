/*
 * Feeds a paged list of live rooms to a recycler view and keeps an optional banner header in step
 * with each response. loadData asks LiveApi for 20 rooms per page, filtered by the stage id. Both
 * callbacks are ignored once the fragment no longer has its activity. A successful page adds or
 * refreshes the banner, or removes it when none come back, before passing the rows to
 * PagedAdapter; an error removes the banner. SpacingDecoration reads hasBanner to know whether
 * position 0 is the header.
 */
package cn.galtadex.cupid.android.module.live.room;

import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galtadex.cupid.android.R;
import cn.galtadex.cupid.android.common.ActivityStack;
import cn.galtadex.cupid.android.common.CommonUtils;
import cn.galtadex.cupid.android.common.base.BaseFragment;
import cn.galtadex.cupid.android.common.control.GaltadexRecyclerView;
import cn.galtadex.cupid.android.common.control.PagedAdapter;
import cn.galtadex.cupid.android.common.inject.BindView;
import cn.galtadex.cupid.android.common.inject.ViewInjector;
import cn.galtadex.cupid.android.common.net.HttpClient;
import cn.galtadex.cupid.android.common.net.RequestResult;
import cn.galtadex.cupid.android.common.net.ResponseCallback;
import cn.galtadex.cupid.android.module.live.LiveApi;
import cn.galtadex.cupid.android.module.live.activity.LiveRoomActivity;
import cn.galtadex.cupid.android.module.live.data.LiveHomeData;
import cn.galtadex.cupid.android.module.live.data.RoomInfo;
import cn.galtadex.cupid.android.module.live.data.RoomSummary;
import cn.galtadex.cupid.android.module.live.view.BannerView;
import cn.galtadex.cupid.android.utils.ImageLoader;

public class RoomAdapter extends PagedAdapter<RoomSummary> {
    private BaseFragment fragment;
    private BannerView banner;
    private GaltadexRecyclerView recyclerView;
    private String stageId;
    private HttpClient<LiveHomeData> listRequest;
    /**
     * Tag passed to the image loader with every cover request.
     */
    private Object imageTag;
    /**
     * True while the banner header is attached; it shifts the row positions that SpacingDecoration
     * works from.
     */
    private boolean hasBanners;
    /**
     * Starts true and is cleared by the first successful page; setFirstLoad lets the owner set it
     * again.
     */
    private boolean isFirstLoad = true;
    private int itemWidth;

    public RoomAdapter(BaseFragment fragment, GaltadexRecyclerView recyclerView, Object imageTag, String stageId) {
        this.fragment = fragment;
        this.recyclerView = recyclerView;
        this.imageTag = imageTag;
        this.stageId = stageId;
        this.itemWidth = (int) (CommonUtils.getScreenSize(fragment.getBaseActivity())[0] / 3f);
    }

    @Override
    protected View createItemView(int position) {
        // Each call builds a new holder, which inflates the item layout and stores itself in the
        // view's tag for bindItem.
        return new ViewHolder().itemView;
    }

    public BannerView getBanner() {
        return banner;
    }

    @Override
    protected void bindItem(final RoomSummary item, View itemView) {
        ViewHolder holder = (ViewHolder) itemView.getTag();
        String cover = "";
        // The first product picture is the cover; with a null or empty list an empty address is
        // passed along with the placeholder drawable.
        if (item.productPicUrls != null && item.productPicUrls.size() > 0) {
            cover = item.productPicUrls.get(0);
        }
        ImageLoader.loadImage(holder.cover, cover, R.drawable.placeholder_room, imageTag);
        holder.productName.setText(item.productName);
        holder.unitCoin.setText(String.format("%d币/次", item.unitCoin));
        holder.statusView.setText(RoomInfo.getStatusText(item.status));
        // Status 2 is the only unchecked state; every other status shows checked.
        holder.statusView.setChecked(item.status != 2);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the room screen with the whole summary under the key roomItem.
                ActivityStack.startActivity(LiveRoomActivity.class, "roomItem", item);
            }
        });
    }

    @Override
    protected void loadData(final int page) {
        // The request is kept so that cancelRequests can stop it; the page size 20 is repeated in
        // onDataLoaded.
        listRequest = LiveApi.fetchRoomList(page, 20, stageId, new ResponseCallback<LiveHomeData>() {
            @Override
            public void onError(HttpClient request, RequestResult result) {
                // Ignored once the fragment has lost its activity, so no views are touched on a
                // detached screen.
                if (fragment.hasBaseActivity()) {
                    onLoadError(result);
                    if (banner != null) {
                        recyclerView.removeHeaderView(banner);
                        hasBanners = false;
                    }
                }
            }

            @Override
            public void onSuccess(HttpClient request, LiveHomeData result) {
                if (fragment.hasBaseActivity()) {
                    onDataLoaded(page, 20, result);
                }
            }
        });
    }

    public boolean hasBanner() {
        return hasBanners;
    }

    public boolean isFirstLoad() {
        return isFirstLoad;
    }

    public void setFirstLoad(boolean firstLoad) {
        isFirstLoad = firstLoad;
    }

    /**
     * data must be non-null; its hasMore flag and list go on to PagedAdapter's own onDataLoaded
     * after the banner is handled.
     */
    public void onDataLoaded(int page, int size, LiveHomeData data) {
        if (isFirstLoad) {
            isFirstLoad = false;
        }
        if (data.banners != null && data.banners.size() > 0) {
            if (banner == null) {
                // The banner is created once and reused across pages and refreshes.
                banner = new BannerView(fragment.getBaseActivity());
            }
            // Called on every page that carries banners, and the banner is then given the latest
            // list.
            recyclerView.addHeaderView(banner);
            banner.setBanners(data.banners);
            hasBanners = true;
        } else if (banner != null) {
            recyclerView.removeHeaderView(banner);
            hasBanners = false;
        }
        onDataLoaded(page, size, data.hasMore, data.list);
    }

    public int getBannerHeight() {
        // Zero only when no banner has been made; a removed banner still reports its height.
        if (banner != null) {
            return banner.getRealHeight();
        }
        return 0;
    }

    @Override
    protected void cancelRequests() {
        if (listRequest != null) {
            listRequest.cancel();
        }
    }

    public void cancelRequest() {
        // Public entry to the protected cancelRequests, for code outside the adapter.
        cancelRequests();
    }

    @BindView(value = R.layout.item_live_room)
    public static class ViewHolder {
        View itemView;
        @BindView(value = R.id.iv_product)
        ImageView cover;
        @BindView(value = R.id.tv_product_name)
        TextView productName;
        @BindView(value = R.id.tv_unit_coin)
        TextView unitCoin;
        @BindView(value = R.id.tv_status)
        CheckedTextView statusView;

        ViewHolder() {
            // Inflates the item layout named by the class annotation and binds the four views; the
            // tag lets bindItem recover the holder from a recycled view.
            itemView = ViewInjector.inject(this);
            itemView.setTag(this);
        }
    }
}
