/*
 * Shows a special stage's web page in a WebDetailView inside a vertical swipe-refresh layout.
 * setFirstLoad(true) reads the SpecialStage from the arguments, loads its href and wires
 * pull-to-refresh to reload the page. onDestroy destroys the view. The lifecycle logs read
 * specialStage.name, so they expect setFirstLoad(true) to have run before the view is destroyed.
 */
package cn.galtadex.cupid.android.module.live.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import cn.galtadex.cupid.android.R;
import cn.galtadex.cupid.android.common.control.SwipeRefreshLayoutByVertical;
import cn.galtadex.cupid.android.common.base.BaseFragment;
import cn.galtadex.cupid.android.common.inject.BindView;
import cn.galtadex.cupid.android.module.common.view.WebDetailView;
import cn.galtadex.cupid.android.module.live.data.SpecialStage;
import cn.galtadex.cupid.android.utils.LogUtils;

public class WebDetailFragment extends BaseFragment {

    @BindView(R.id.v_webdetail)
    WebDetailView webDetailView;
    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayoutByVertical refreshLayout;
    private SpecialStage specialStage;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_webdetail;
    }

    @Override
    protected void onVisible() {
    }

    @Override
    protected void onInvisible() {
    }

    @Override
    public void setFirstLoad(boolean isFirstLoad) {
        if (isFirstLoad) {
            specialStage = (SpecialStage) getArguments().getSerializable("specialStage");
            webDetailView.load(specialStage.href);
            // The refresh layout is handed to the web view before the refresh listener is
            // attached.
            webDetailView.setSwipeRefreshLayout(refreshLayout);
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Reloads only when the content is scrolled to its top. Otherwise the pull
                    // reloads nothing.
                    if (!refreshLayout.canChildScrollUp()) {
                        webDetailView.reload();
                    }
                }
            });
            refreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        }
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtils.logMessage("fragment-onDestroyView-" + specialStage.name);
    }

    @Override
    public void onDestroy() {
        // The web view is destroyed before super.onDestroy.
        webDetailView.destroyView();
        super.onDestroy();
        LogUtils.logMessage("fragment-onDestroy-" + specialStage.name);
    }
}
