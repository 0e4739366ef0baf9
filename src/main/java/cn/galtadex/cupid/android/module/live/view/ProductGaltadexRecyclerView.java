/*
 * Overrides the inherited empty-state display for the product list. There are two states: a
 * network error and a restocking message. Each puts an icon above errorText and makes emptyView
 * visible. The no-data state pushes the empty view down by the banner height when the RoomAdapter
 * reports a banner, so the empty view starts below the banner area.
 */
package cn.galtadex.cupid.android.module.live.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import cn.galtadex.cupid.android.R;
import cn.galtadex.cupid.android.common.control.GaltadexRecyclerView;
import cn.galtadex.cupid.android.module.live.room.RoomAdapter;

/**
 * 商品列表的KarakuRecyclerView
 */
public class ProductGaltadexRecyclerView extends GaltadexRecyclerView {
    public ProductGaltadexRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void showNetworkError() {
        Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.nonetwork);
        // setCompoundDrawables uses the drawable's existing bounds, so they are set to its minimum
        // size first. Without bounds, the icon is not drawn.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        errorText.setCompoundDrawables(null, drawable, null, null);
        errorText.setText("网络不给力呢");
        ((FrameLayout.LayoutParams) emptyView.getLayoutParams()).setMargins(0, 0, 0, 0);
        emptyView.setVisibility(VISIBLE);
    }

    @Override
    public void showNoData() {
        Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.nodata_product);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        errorText.setCompoundDrawables(null, drawable, null, null);
        errorText.setText("正在补货中...");

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)emptyView.getLayoutParams();
        // Precondition: the adapter on this view must be a RoomAdapter. Any other adapter throws
        // ClassCastException here, and a missing adapter throws NullPointerException on the next
        // line.
        RoomAdapter adapter = (RoomAdapter) getAdapter();
        if (adapter.hasBanner()) {
            layoutParams.setMargins(0, adapter.getBannerHeight(), 0, 0);
        } else {
            // Reset explicitly because the layout params are shared and keep whatever margin an
            // earlier call set.
            layoutParams.setMargins(0, 0, 0, 0);
        }
        emptyView.setVisibility(VISIBLE);
    }
}
