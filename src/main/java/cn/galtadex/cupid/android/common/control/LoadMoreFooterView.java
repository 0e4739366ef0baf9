/*
 * The footer of a paged list has three child states that exclude one another: a loading indicator,
 * an error view with a retry button and a no-more view. Its child views are the @BindView fields,
 * which must be filled by the ViewInjector.inflate call in the constructor before retryButton is
 * used there. Each show method makes one state visible and hides the other two. A retry tap goes
 * to the RetryListener, which GaltadexRecyclerView sets to itself.
 */
package cn.galtadex.cupid.android.common.control;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galtadex.cupid.android.R;
import cn.galtadex.cupid.android.common.inject.BindView;
import cn.galtadex.cupid.android.common.inject.OnClick;
import cn.galtadex.cupid.android.common.inject.ViewInjector;
import cn.galtadex.cupid.android.utils.ScreenUtils;

import com.wang.avi.AVLoadingIndicatorView;

@BindView(R.layout.view_galtadex_recycler_footer)
class LoadMoreFooterView extends FrameLayout{
    @BindView(R.id.view_loading)
    AVLoadingIndicatorView loadingView;
    @BindView(R.id.btn_retry)
    Button retryButton;
    @BindView(R.id.view_error)
    LinearLayout errorView;
    @BindView(R.id.tv_no_more)
    TextView noMoreText;
    @BindView(R.id.view_no_more)
    LinearLayout noMoreView;
    private RetryListener retryListener;

    @OnClick(R.id.btn_retry)
    public void onViewClicked() {
    }

    LoadMoreFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewInjector.inflate(this, this, true);
        // The listener may still be null here; it is read on each tap, so one set later takes
        // effect, and a tap with none set does nothing.
        retryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(retryListener != null){
                    retryListener.onRetry();
                }
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Applied on each attach, so the footer spans the screen width whatever width the layout
        // gave it.
        ScreenUtils.setViewWidth(this, ScreenUtils.getScreenWidth());
    }

    void setRetryListener(RetryListener retryListener) {
        this.retryListener = retryListener;
    }

    void showLoading() {
        errorView.setVisibility(GONE);
        loadingView.setVisibility(VISIBLE);
        noMoreView.setVisibility(GONE);
    }

    void showError() {
        errorView.setVisibility(VISIBLE);
        loadingView.setVisibility(GONE);
        noMoreView.setVisibility(GONE);
    }

    /**
     * A null or empty text keeps the current label, and GaltadexRecyclerView always passes null.
     */
    void showNoMore(String text) {
        errorView.setVisibility(GONE);
        loadingView.setVisibility(GONE);
        noMoreView.setVisibility(VISIBLE);
        if(!TextUtils.isEmpty(text)){
            noMoreText.setText(text);
        }
    }

    /**
     * Called on the retry button's tap, after the footer is built.
     */
    interface RetryListener {
        void onRetry();
    }
}
