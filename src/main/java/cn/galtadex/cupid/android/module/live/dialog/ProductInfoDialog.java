/*
 * A cancelable dialog that shows a product's picture URLs in a two-column grid sized to fill its
 * list. The adapter is created only after the first global layout, when the RecyclerView's
 * measured height is known, because each cell's height is derived from that height. The tv_dismiss
 * click closes it.
 */
package cn.galtadex.cupid.android.module.live.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import cn.galtadex.cupid.android.R;
import cn.galtadex.cupid.android.common.ActivityStack;
import cn.galtadex.cupid.android.common.control.adapter.LayoutRecyclerAdapter;
import cn.galtadex.cupid.android.common.control.adapter.delegate.ViewHolder;
import cn.galtadex.cupid.android.common.dialog.BaseDialog;
import cn.galtadex.cupid.android.common.inject.BindView;
import cn.galtadex.cupid.android.common.inject.OnClick;
import cn.galtadex.cupid.android.common.inject.ViewInjector;
import cn.galtadex.cupid.android.module.live.data.PicUrlList;
import cn.galtadex.cupid.android.utils.ImageLoader;
import cn.galtadex.cupid.android.utils.ScreenUtils;

import java.util.List;

@BindView(R.layout.dialog_product_info)
public class ProductInfoDialog extends BaseDialog {

    @BindView(R.id.rlv_container)
    RecyclerView recyclerView;
    private PicUrlList product;

    /**
     * Opens on the top Activity from ActivityStack, and does nothing when there is none.
     */
    public static void show(PicUrlList product) {
        Activity topActivity = ActivityStack.getTopActivity();
        if (topActivity != null) {
            new ProductInfoDialog(topActivity, product).show();
        }
    }

    private ProductInfoDialog(final Context context, PicUrlList product) {
        super(context);
        this.product = product;
        setCancelable(true);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
        recyclerView.addItemDecoration(new SpaceItemDecoration(ScreenUtils.dp2px(10.0F)));
        // The listener removes itself after its first run, so the adapter is set once, with the
        // size measured in that layout pass.
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int height = recyclerView.getMeasuredHeight();
                int width = recyclerView.getMeasuredWidth();
                recyclerView.setAdapter(new ProductImageAdapter(context, ProductInfoDialog.this.product.picUrls, width, height));
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    @OnClick(R.id.tv_dismiss)
    private void onClick(View view) {
        dismiss();
    }

    @Override
    protected View createContentView() {
        return ViewInjector.inject(this);
    }

    private class ProductImageAdapter extends LayoutRecyclerAdapter<String> {

        private int listWidth, listHeight;

        public ProductImageAdapter(Context context, List<String> urls, int listWidth, int listHeight) {
            super(context, R.layout.item_product_info, urls);
            this.listWidth = listWidth;
            this.listHeight = listHeight;
        }

        @Override
        protected void convert(ViewHolder holder, String item, int position) {
            ImageView ivImage = holder.findView(R.id.iv_image);
            // Two rows share the list height minus the 10 dp gap. Example: a listHeight of 1000 px
            // with 10 dp at 30 px gives each image 485 px.
            ivImage.getLayoutParams().height = (int) ((listHeight - ScreenUtils.dp2px(10.0F))/2f);
            ImageLoader.loadImage(ivImage, item, null);
        }
    }

    /**
     * Puts half the space on both sides of every cell, so adjacent columns end up a full space
     * apart. Puts a full space above every cell except positions 0 and 1, which form the first row
     * of the two-column grid.
     */
    private class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        SpaceItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            outRect.left = space / 2;
            outRect.right = space / 2;
            if (position == 0 || position == 1) {
                outRect.top = 0;
            } else {
                outRect.top = space;
            }
            outRect.bottom = 0;
        }

    }

}
