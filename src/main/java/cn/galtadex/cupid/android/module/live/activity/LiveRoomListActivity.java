/*
 * Shows the live home screen. onCreate fetches the room list, and a successful response builds the
 * tabs over a ViewPager: one all-rooms tab plus one per special stage. The same response also
 * fills a marquee of recent win records. The marquee then polls for fresh records every 60 seconds
 * through taskScheduler; onResume restarts this chain and onPause cuts it off. Page scroll
 * callbacks scale and recolor the cached tab views using currentPosition and lastPosition, which
 * onPageSelected keeps. Sticky ResponseBox events open a web page or a live room, and the title
 * bar icons open web screens.
 */
package cn.galtadex.cupid.android.module.live.activity;

import android.animation.ArgbEvaluator;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.galtadex.cupid.android.App;
import cn.galtadex.cupid.android.R;
import cn.galtadex.cupid.android.common.ActivityStack;
import cn.galtadex.cupid.android.common.ServerConfig;
import cn.galtadex.cupid.android.common.base.BaseTitleActivity;
import cn.galtadex.cupid.android.common.inject.BindView;
import cn.galtadex.cupid.android.common.inject.ViewInjector;
import cn.galtadex.cupid.android.common.model.ResponseBox;
import cn.galtadex.cupid.android.common.net.HttpClient;
import cn.galtadex.cupid.android.common.net.RequestResult;
import cn.galtadex.cupid.android.common.net.ResponseCallback;
import cn.galtadex.cupid.android.module.common.ConfigCache;
import cn.galtadex.cupid.android.module.common.activity.WebDetailActivity;
import cn.galtadex.cupid.android.module.common.config.AppConfig;
import cn.galtadex.cupid.android.module.live.LiveApi;
import cn.galtadex.cupid.android.module.live.data.LiveHomeData;
import cn.galtadex.cupid.android.module.live.data.SpecialStage;
import cn.galtadex.cupid.android.module.live.data.WinRecord;
import cn.galtadex.cupid.android.module.live.fragment.LiveRoomListFragment;
import cn.galtadex.cupid.android.module.live.fragment.LiveTabAdapter;
import cn.galtadex.cupid.android.module.live.fragment.LiveTabItem;
import cn.galtadex.cupid.android.module.live.fragment.LiveTabItems;
import cn.galtadex.cupid.android.module.live.fragment.WebDetailFragment;
import cn.galtadex.cupid.android.module.live.view.MarqueeView;
import cn.galtadex.cupid.android.utils.LeakFreeHandler;
import cn.galtadex.cupid.android.utils.NetworkUtils;
import cn.galtadex.cupid.android.utils.ToastUtils;

import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@BindView(R.layout.activity_live_room_list)
public class LiveRoomListActivity extends BaseTitleActivity implements ViewPager.OnPageChangeListener {

    @BindView(R.id.viewpagertab)
    private SmartTabLayout tabLayout;

    @BindView(R.id.vp_container)
    private ViewPager viewPager;

    @BindView(R.id.marqueeView)
    MarqueeView marqueeView;

    @BindView(R.id.vg_marquee)
    ViewGroup marqueeContainer;

    /**
     * Tab text views keyed by page position, filled in setupTabs once the adapter is set; the
     * scroll callbacks read it, so they rely on setupTabs having run.
     */
    private SparseArray<TextView> tabViews;

    // 标记当前停在第几页
    private int currentPosition;

    /**
     * Page selected before currentPosition; -1 until the first onPageSelected, which keeps
     * onPageScrollStateChanged from resetting any tab.
     */
    private int lastPosition;

    private HttpClient<LiveHomeData> roomListRequest;
    private HttpClient<List<WinRecord>> winRecordsRequest;
    /**
     * Null until a room list response succeeds with a body; onResume and onPause act only once it
     * is set.
     */
    private LiveHomeData roomListData;
    private List<WinRecord> winRecords;
    /**
     * Blocks overlapping win-record requests; each path in loadWinRecords that ends a request
     * clears it again.
     */
    private boolean loadingWinRecords;

    /**
     * Cached tab colors, where -1 means not yet read; as an ARGB int -1 is opaque white, so a
     * color equal to it is simply read again.
     */
    private int whiteColor = -1;
    private int suffixColor = -1;

    private LeakFreeHandler taskScheduler = new LeakFreeHandler();
    /**
     * Each run fetches win records; a non-empty success reaches showMarquee, which posts this
     * again 60000 ms later, so polling stops on error, no network, or a null or empty list until
     * onResume calls loadWinRecords.
     */
    private Runnable marqueeRefresh = new Runnable() {
        @Override
        public void run() {
            loadWinRecords();
        }
    };
    /**
     * Suffixes from the app config, read lazily by showMarquee; null means not read yet.
     */
    private String winResult = null;
    private String winReason = null;

    /**
     * 获取中奖大神
     */
    private void loadWinRecords() {
        // A call while a request is in flight does nothing, so the timer and onResume cannot stack
        // requests.
        if (loadingWinRecords) return;
        loadingWinRecords = true;

        if (NetworkUtils.isNetworkAvailable(this)) {
            winRecordsRequest = LiveApi.fetchLastWinRecord(new ResponseCallback<List<WinRecord>>() {
                @Override
                public void onError(HttpClient client, RequestResult err) {
                    loadingWinRecords = false;
                }

                @Override
                public void onSuccess(HttpClient client, List<WinRecord> infos) {
                    loadingWinRecords = false;

                    // A null list keeps the old records and skips showMarquee, so no next poll is
                    // posted.
                    if (infos != null) {
                        winRecords = infos;
                        showMarquee();
                    }
                }
            });
        } else {
            loadingWinRecords = false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fields must be bound here before loadRoomList, whose callback uses tabLayout and
        // viewPager.
        setContentView(ViewInjector.inject(this));

        setTitleIcon(R.drawable.galtadex_logo);
        setLeftIcon(R.drawable.icon_account);
        setRightIcon(R.drawable.icon_mytoy);
        // Tabs and marquee appear only after this succeeds; until then roomListData is null, so
        // onResume does not poll.
        loadRoomList();
    }


    // 初始化Tab及ViewPage
    private void setupTabs() {
        tabLayout.setVisibility(View.VISIBLE);

        LiveTabItems.Builder page = LiveTabItems.builder(this);
        // 构建Tab及ViewPage
        Bundle bundle = new Bundle();
        // The all-rooms tab gets the whole response under "data" at index 0; stage tabs follow at
        // 1, 2, ... in list order.
        bundle.putSerializable("data", roomListData);
        page.add(LiveTabItem.of("全部", LiveRoomListFragment.class, bundle, 0));

        if (roomListData.specialStageList != null) {
            int index = 1;
            SpecialStage stage;
            int tabCount = roomListData.specialStageList.size();
            for (int i = 0; i < tabCount; i++) {
                stage = roomListData.specialStageList.get(i);
                bundle = new Bundle();
                bundle.putSerializable("specialStage", stage);
                // A stage with no href lists rooms, and one with an href is shown as a web page;
                // both receive the stage under "specialStage".
                if (TextUtils.isEmpty(stage.href)) {
                    page.add(LiveTabItem.of(stage.name, LiveRoomListFragment.class, bundle, index++));
                } else {
                    page.add(LiveTabItem.of(stage.name, WebDetailFragment.class, bundle, index++));
                }
            }
        }

        LiveTabAdapter adapter = new LiveTabAdapter(getSupportFragmentManager(), page.build());
        tabLayout.setCustomTabView(R.layout.view_tab_item, R.id.tv_title);
        viewPager.setAdapter(adapter);
        tabLayout.setViewPager(viewPager);

        // The cast assumes every tab view inflated from view_tab_item is a TextView.
        tabViews = new SparseArray<>(adapter.getCount());
        for (int i = 0; i < adapter.getCount(); i++) {
            tabViews.put(i, (TextView)tabLayout.getTabAt(i));
        }
        tabLayout.setOnPageChangeListener(this);
        // Starts on the first page with no previous page, matching the -1 check in
        // onPageScrollStateChanged.
        currentPosition = 0;
        lastPosition = -1;
        viewPager.setCurrentItem(currentPosition);

        // The first marquee uses records bundled with the room list, and showMarquee then
        // schedules the first poll.
        winRecords = roomListData.lastWinRecord;
        showMarquee();
    }

    private void showMarquee() {
        // Missing or empty records hide the marquee and return before any next poll is posted.
        if (winRecords == null || winRecords.size() == 0) {
            marqueeContainer.setVisibility(View.GONE);
            return;
        }

        // Config is read only while both suffixes are null; once a config with winShowDesc is
        // found, both become non-null (empty if absent) and are never read again, otherwise the
        // next call tries again.
        if (winResult == null && winReason == null) {
            AppConfig config = ConfigCache.getConfig();
            if (config != null && config.winShowDesc != null) {
                winResult = config.winShowDesc.winResult;
                winReason = config.winShowDesc.winReason;
                if (winResult == null) {
                    winResult = "";
                }

                if (winReason == null) {
                    winReason = "";
                }
            }
        }

        // Until config is read, the notices go out without the suffixes.
        String nameSuffix = winResult == null ? "" : winResult;
        String productSuffix = winReason == null ? "" : winReason;
        String name;
        String product;
        SpannableStringBuilder builder;
        List<CharSequence> notices = new ArrayList<>();
        String str;
        for (WinRecord record : winRecords) {
            name = "";
            if (record.nickName != null) {
                name = record.nickName;
            }

            product = "";
            if (record.productName != null) {
                product = record.productName;
            }

            // Text order is name, name suffix, product, product suffix. Example: a 3-char name,
            // 4-char suffix and 5-char product color the name at [0,3) and the product at [7,12).
            str = name + nameSuffix + product + productSuffix;
            // The win time follows after a space and gets no color span.
            if (!TextUtils.isEmpty(record.winTime)) {
                str += " " + record.winTime;
            }

            builder = new SpannableStringBuilder(str);
            if (!name.equals("")) {
                builder.setSpan(
                        new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary)),
                        0,
                        name.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            if (!product.equals("")) {
                builder.setSpan(
                        new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary)),
                        name.length() + nameSuffix.length(),
                        name.length() + nameSuffix.length() + product.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            notices.add(builder);
        }

        marqueeView.showNotices(notices, R.anim.anim_bottom_in, R.anim.anim_top_out);
        marqueeContainer.setVisibility(View.VISIBLE);

        // Schedules the next poll; each successful non-empty fetch repeats this.
        taskScheduler.postDelayed(marqueeRefresh, 60000);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Flipping follows the screen's visibility and is toggled only when there is more than one
        // notice.
        if (marqueeView.hasMultipleNotices()) {
            marqueeView.startFlipping();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (marqueeView.hasMultipleNotices()) {
            marqueeView.stopFlipping();
        }
    }

    // 加载房间列表
    private void loadRoomList() {
        // Without network only a toast is shown; nothing in this class retries, so the tabs stay
        // unset.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.showToast(getString(R.string.error_unnet));
            return;
        }

        showLoadingDialog("");
        roomListRequest = LiveApi.fetchRoomList(1, 20, "", new ResponseCallback<LiveHomeData>() {
            @Override
            public void onSuccess(HttpClient client, LiveHomeData result) {
                // A null body leaves roomListData null, so no tabs, marquee or polling follow; the
                // dialog is dismissed either way.
                if (result != null) {
                    roomListData = result;
                    setupTabs();
                }
                dismissLoadingDialog();
            }

            @Override
            public void onError(HttpClient client, RequestResult err) {
                dismissLoadingDialog();
                if (err != null) {
                    ToastUtils.showToast(err.toString());
                }
            }
        });
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // 不保存实例状态
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the screen after the first room list fetches records at once, restarting
        // a poll chain that onPause stopped.
        if (roomListData != null) {
            loadWinRecords();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (roomListData != null) {
            // A win-record request still in flight is cancelled so its callback does not rebuild
            // the marquee while paused.
            if (loadingWinRecords && winRecordsRequest != null) {
                winRecordsRequest.cancel();
            }

            taskScheduler.removeCallbacks(null);
        }
    }

    @Override
    protected void onLeftClick() {
        // Opens the user page in WebDetailActivity with a fixed title; onRightClick does the same
        // with the product URL.
        startActivity(new Intent(this, WebDetailActivity.class).putExtra("url", ServerConfig.userIndexUrl).putExtra("title", "我的"));
    }

    @Override
    protected void onRightClick() {
        startActivity(new Intent(this, WebDetailActivity.class).putExtra("url", ServerConfig.productUrl).putExtra("title", "我的娃娃"));
    }

    @Override
    protected void onBack() {
        super.onBack();
        // Back from this screen finishes the other activities and exits the app, not just this
        // screen.
        ActivityStack.finishOthersAndTrim();
        App.getInstance().exit(false);
    }

    @Override
    protected void onDestroy() {
        // A room list still on its way would set up tabs on a dead screen.
        if (roomListRequest != null) {
            roomListRequest.cancel();
        }
        // Clears every sticky event on the default bus, not only the ones this class handles.
        EventBus.getDefault().removeAllStickyEvents();
        App.getInstance().active = false;
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventMainThread(ResponseBox data) {
        // Code 1 opens the data as a URL. Code 2 enters the room whose id is the data. Other codes
        // return before removeStickyEvent is called.
        if (data.getCode() == 1) {
            // getData must be non-null for codes 1 and 2, since toString is called on it.
            ActivityStack.startActivity(WebDetailActivity.class, "url", data.getData().toString());
        } else if (data.getCode() == 2) {
            // 进入直播房间
            ActivityStack.startActivity(LiveRoomActivity.class, "roomId", data.getData().toString());
        } else {
            return;
        }

        EventBus.getDefault().removeStickyEvent(data);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // An offset of 0 means the pager rests exactly on a page, so nothing animates.
        if (positionOffset != 0) {
            if (suffixColor == -1) {
                suffixColor = App.getInstance().getResources().getColor(R.color.roomnotify_suffix);
            }
            if (whiteColor == -1) {
                whiteColor = App.getInstance().getResources().getColor(R.color.white);
            }

            // Example: dragging from page 1 toward 2 gives position 1 with offset rising from 0 to
            // 1; at 0.5, tab 1 is at scale 1.05 with a color halfway from suffixColor to white.
            if (position == lastPosition || currentPosition == position) {
                // 当前的，变小，缩放倍数1.1-1f
                TextView tvCurrent = tabViews.get(position);
                int tvCurrentColor = (int) new ArgbEvaluator().evaluate(positionOffset,
                        suffixColor, whiteColor);
                float scaleCurrent = 1.1f - 0.1f * positionOffset;
                setTabScale(tvCurrent, scaleCurrent, tvCurrentColor);
            }

            // Dragging back from 1 to 0 gives position 0 with offset falling to 0, so this branch
            // shrinks tab 1 from 1.1 toward 1 while the branch above grows tab 0.
            if (currentPosition == position + 1 || lastPosition == position + 1) {
                // 后面的，变大，放大倍数1-1.1f
                TextView tvNext = tabViews.get(position + 1);
                int tvNextColor = (int) new ArgbEvaluator().evaluate(positionOffset, whiteColor,
                        suffixColor);
                float scaleNext = 1 + 0.1f * positionOffset;
                setTabScale(tvNext, scaleNext, tvNextColor);
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The old current page becomes lastPosition, which onPageScrollStateChanged resets once
        // scrolling stops.
        lastPosition = currentPosition;
        currentPosition = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // When scrolling settles, the previous tab returns to scale 1 and white.
        if (state == ViewPager.SCROLL_STATE_IDLE && lastPosition != -1) {
            setTabScale(tabViews.get(lastPosition), 1f, whiteColor);
        }
    }

    private void setTabScale(TextView textView, float scale, int color) {
        textView.setScaleX(scale);
        textView.setScaleY(scale);
        textView.setTextColor(color);
    }
}
