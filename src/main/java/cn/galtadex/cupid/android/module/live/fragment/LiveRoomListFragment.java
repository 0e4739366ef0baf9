/*
 * Shows one live-room tab as a two-column paged grid built by RoomAdapter. The grid comes either
 * from home data passed in the arguments or from one special stage whose id is given to the
 * adapter. setFirstLoad(true) builds the list once. After that, onVisible restarts the banner and
 * schedules a refresh 500 ms later, and onInvisible stops the banner. Picasso pauses image loads
 * tagged with imageTag while the list scrolls and resumes them when it stops.
 */
package cn.galtadex.cupid.android.module.live.fragment;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.galtadex.cupid.android.App;
import cn.galtadex.cupid.android.R;
import cn.galtadex.cupid.android.common.control.GaltadexRecyclerView;
import cn.galtadex.cupid.android.common.control.PagedAdapter;
import cn.galtadex.cupid.android.common.base.BaseFragment;
import cn.galtadex.cupid.android.common.inject.BindView;
import cn.galtadex.cupid.android.module.live.room.RoomAdapter;
import cn.galtadex.cupid.android.module.live.room.SpacingDecoration;
import cn.galtadex.cupid.android.module.live.data.LiveHomeData;
import cn.galtadex.cupid.android.module.live.data.SpecialStage;
import cn.galtadex.cupid.android.utils.LeakFreeHandler;
import cn.galtadex.cupid.android.utils.LogUtils;
import cn.galtadex.cupid.android.utils.ScreenUtils;

public class LiveRoomListFragment extends BaseFragment {
    @BindView(R.id.recycler_view)
    private GaltadexRecyclerView recyclerView;
    private RoomAdapter adapter;

    private LiveHomeData homeData;
    private SpecialStage specialStage;
    private String stageId;

    private LeakFreeHandler scheduler = new LeakFreeHandler();

    // Tag used to pause and resume image loading while scrolling
    private Object imageTag = new Object();

    @Override
    public int getLayoutId() {
        return R.layout.fragment_liveroom_list;
    }

    @Override
    protected void onVisible() {
        // adapter is null until setFirstLoad(true) has run, so becoming visible before then does
        // nothing.
        if (adapter != null && hasBaseActivity()) {
            if (adapter.getBanner() != null) {
                adapter.getBanner().startAutoScroll();
            }
            // No refresh is scheduled while the adapter is still loading.
            if (!adapter.isLoading()) {
                scheduler.removeCallbacks(null);
                scheduler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A list that has never loaded gets a full refreshData on the control.
                        // Otherwise only the adapter refreshes.
                        if (adapter.isFirstLoad()) {
                            recyclerView.refreshData();
                        } else {
                            adapter.refresh();
                        }
                    }
                }, 500);
            }
        }
    }

    @Override
    protected void onInvisible() {
        if (adapter != null && hasBaseActivity()) {
            if (adapter.getBanner() != null) {
                adapter.getBanner().stopAutoScroll();
            }
        }
        scheduler.removeCallbacks(null);
    }

    @Override
    public void setFirstLoad(boolean isFirstLoad) {
        if (isFirstLoad) {
            // The arguments carry either preloaded home data under "data" or a SpecialStage under
            // "specialStage". In the first case stageId stays null.
            if (getArguments().containsKey("data")) {
                homeData = (LiveHomeData) getArguments().getSerializable("data");
            } else {
                specialStage = (SpecialStage) getArguments().getSerializable("specialStage");
                stageId = specialStage.id;
            }

            // Refresh is always allowed, and the interceptor calls removeCallbacks on scheduler
            // before answering.
            recyclerView.setCallback(new GaltadexRecyclerView.RefreshInterceptor() {
                @Override
                public boolean canRefresh() {
                    scheduler.removeCallbacks(null);
                    return true;
                }
            });
            recyclerView.getRecyclerView().setLayoutManager(new GridLayoutManager(getContext(), 2));
            adapter = new RoomAdapter(this, recyclerView, imageTag, stageId);
            adapter.setLoadStateListener(new PagedAdapter.LoadStateListener() {
                @Override
                public void onLoadStateChanged(boolean isFirstLoad) {
                }

                @Override
                public void onRefresh() {
                    // Each refresh resets the banner, if the adapter has one.
                    if (adapter.getBanner() != null) {
                        adapter.getBanner().reset();
                    }
                }
            });
            // The decoration takes the adapter as well as 15 dp of spacing.
            recyclerView.getRecyclerView().addItemDecoration(new SpacingDecoration(ScreenUtils.dp2px(15.0F), adapter));
            recyclerView.setAdapter(adapter);
            recyclerView.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    // Any state other than idle, whether dragging or settling, pauses the tag.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        com.squareup.picasso.Picasso.with(App.getInstance().getApplicationContext()).resumeTag(imageTag);
                    } else {
                        com.squareup.picasso.Picasso.with(App.getInstance().getApplicationContext()).pauseTag(imageTag);
                    }
                }
            });

            // Preloaded home data goes straight to onDataLoaded with 1 and 20. Clearing the
            // first-load flag makes the next onVisible call adapter.refresh rather than
            // refreshData.
            if (homeData != null && specialStage == null) {
                adapter.onDataLoaded(1, 20, homeData);
                adapter.setFirstLoad(false);
            }
        }
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        scheduler.removeCallbacks(null);
        // The log label falls back to 全部 for the home-data tab, which has no stage.
        LogUtils.logMessage("fragment-onDestroyView-" + (specialStage != null ? specialStage.name : "全部"));
    }

    @Override
    public void onDestroy() {
        // Pending requests are cancelled before super.onDestroy. adapter is null if
        // setFirstLoad(true) never ran.
        if (adapter != null) {
            adapter.cancelRequest();
        }

        super.onDestroy();

        LogUtils.logMessage("fragment-onDestroy-" + (specialStage != null ? specialStage.name : "全部"));
    }
}
