/*
 * Drives the home screen against the stub server with a logged-in user: the stage tabs, the
 * winners marquee, the room grid and its banners, paging and pull-to-refresh, a web stage, and the
 * title buttons. A Player created under the same name as the logged-in user plays the games, so
 * the marquee shows those wins with uid. Tests reach the screen through home(), which follows the
 * launcher's start Intent, and pull() triggers a refresh the way a finger pull would.
 */
package cn.galtadex.cupid.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import cn.galtadex.cupid.android.common.ServerConfig;
import cn.galtadex.cupid.android.common.control.GaltadexRecyclerView;
import cn.galtadex.cupid.android.common.control.HeaderFooterAdapter;
import cn.galtadex.cupid.android.common.control.adapter.delegate.ItemViewDelegate;
import cn.galtadex.cupid.android.common.control.adapter.delegate.ItemViewDelegateManager;
import cn.galtadex.cupid.android.common.control.adapter.delegate.ViewHolder;
import cn.galtadex.cupid.android.module.common.activity.LauncherActivity;
import cn.galtadex.cupid.android.module.common.activity.WebDetailActivity;
import cn.galtadex.cupid.android.module.live.activity.LiveRoomActivity;
import cn.galtadex.cupid.android.module.live.activity.LiveRoomListActivity;
import cn.galtadex.cupid.android.module.live.data.BannerItem;
import cn.galtadex.cupid.android.module.live.data.RoomSummary;
import cn.galtadex.cupid.android.module.live.data.SpecialStage;
import cn.galtadex.cupid.android.module.live.fragment.LiveRoomListFragment;
import cn.galtadex.cupid.android.module.live.fragment.WebDetailFragment;
import cn.galtadex.cupid.android.module.live.view.BannerView;
import cn.galtadex.cupid.android.module.live.view.MarqueeView;

import com.ogaclejapan.smarttablayout.SmartTabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home, room grid, special-stage web tab, my page / my dolls, and the grid's paging rule. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private Host host;
    private String uid;
    private Player sameUser;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        uid = host.login("home-user");
        // Creating the Player under the same name as the host login makes its wins belong to uid,
        // which the marquee texts below include.
        sameUser = new Player(host, "home-user");
    }

    @After
    public void tearDown() throws Exception {
        sameUser.close();
        host.close();
    }

    /** A tab for "全部" and each stage of the room list, and the winners marquee, reloaded every minute. */
    @Test
    public void homeShowsStageTabsAndWinners() throws Exception {
        sameUser.win(host, "101");
        LiveRoomListActivity home = home();
        assertEquals(Arrays.asList("全部", "热门", "新品", "活动"), Host.texts(home.findViewById(R.id.viewpagertab)));
        MarqueeView marquee = home.findViewById(R.id.marqueeView);
        // A short step lets the marquee bind the winners it has loaded before its text is read.
        Host.advance(100);
        assertTrue(Host.texts(marquee).get(0).startsWith("玩家" + uid + " 抓中了 棕色小熊！ "));

        sameUser.win(host, "103");
        // Sixty seconds is the reload period, so stepping exactly that far triggers one new load
        // of the winners; waitFor then gives the answer time to arrive.
        Host.advance(60000);
        Host.waitFor("the next winners", () -> marquee.getNotices().toString().contains("小黄鸭"));
    }

    /** The home screen opened before the config is cached: the winners show without the config's words. */
    @Test
    public void winnersBeforeTheConfig() throws Exception {
        sameUser.win(host, "101");
        LiveRoomListActivity home = host.open(LiveRoomListActivity.class, new Intent());
        Host.waitFor("tabs", () -> Host.texts(home.getWindow().getDecorView()).contains("全部"));
        Host.advance(100);
        String notice = Host.texts(home.findViewById(R.id.marqueeView)).get(0);
        // Compared with homeShowsStageTabsAndWinners, the same win reads with nothing between the
        // uid and the prize name, because the connecting words come from the config.
        assertTrue(notice, notice.startsWith("玩家" + uid + "棕色小熊 "));
    }

    /** The title buttons open "my page" and "my dolls". */
    @Test
    public void titleButtonsOpenMyPageAndMyDolls() throws Exception {
        LiveRoomListActivity home = home();
        home.findViewById(R.id.tv_page_left_btn).performClick();
        // Each title button starts a WebDetailActivity whose title and loaded URL are checked, and
        // follow takes the screen that the click started.
        assertWebPage(host.follow(WebDetailActivity.class), "我的", host.server.baseUrl() + "/h5/user.html");
        home.findViewById(R.id.tv_page_right_btn).performClick();
        assertWebPage(host.follow(WebDetailActivity.class), "我的娃娃", host.server.baseUrl() + "/h5/dolls.html");
    }

    private static void assertWebPage(WebDetailActivity page, String title, String url) {
        // The title is read from the page's title view, and the URL from the WebView shadow, which
        // records the last URL the WebView was asked to load.
        assertEquals(title, ((TextView) page.findViewById(R.id.tv_page_title)).getText().toString());
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.wv_container)).getLastLoadedUrl());
    }

    /** The "全部" grid shows the rooms under the banners; a banner opens its page, a room opens the room screen. */
    @Test
    public void roomGridShowsRoomsAndBannersAndOpensARoom() throws Exception {
        LiveRoomListActivity home = home();
        View page = page(home, LiveRoomListFragment.class);
        RecyclerView grid = page.findViewById(R.id.scroll_listener_list_view);
        // Child 0 of the grid is the banner header, so the rooms start at child 1, and each room
        // cell shows three texts.
        assertEquals(Arrays.asList("棕色小熊", "20币/次", "空闲中"), Host.texts(grid.getChildAt(1)));
        assertEquals(Arrays.asList("白色兔子", "10币/次", "空闲中"), Host.texts(grid.getChildAt(2)));

        ViewPager banners = page.findViewById(R.id.view_pager);
        // Clicking the first banner page starts WebDetailActivity with that banner's url and title
        // as extras.
        banners.getChildAt(0).performClick();
        Intent started = Host.nextStarted();
        assertEquals(WebDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(host.server.baseUrl() + "/h5/invite.html", started.getStringExtra("url"));
        assertEquals("邀请好友送币", started.getStringExtra("title"));

        // Child 2 is the second room, so the Intent carries room 102 as a RoomSummary under
        // roomItem, the same extra that CatchRecordsTest passes to the room screen.
        grid.getChildAt(2).performClick();
        started = Host.nextStarted();
        assertEquals(LiveRoomActivity.class.getName(), started.getComponent().getClassName());
        RoomSummary room = (RoomSummary) started.getSerializableExtra("roomItem");
        assertEquals("102", room.roomId);
        assertEquals("白色兔子", room.productName);
    }

    /**
     * The paging rule: the next page is asked when the end comes near, only while the server says hasMore; a
     * pull at the top asks page 1 again; a stage without rooms shows the no-data state.
     */
    @Test
    public void gridPagesOnlyWhileTheServerHasMore() throws Exception {
        LiveRoomListActivity home = home();
        View page = page(home, LiveRoomListFragment.class);
        GaltadexRecyclerView list = page.findViewById(R.id.recycler_view);
        RecyclerView grid = list.getRecyclerView();
        // Position 21 is near the end of page 1, which asks for page 2 and grows the adapter from
        // 20 to 24 items.
        grid.scrollToPosition(21);
        Host.waitFor("page 2", () -> list.getAdapter().getItemCount() == 24);
        // Past the end of page 2 the server reports no more, so the last room and the end footer
        // show and no further request is loading.
        grid.scrollToPosition(25);
        Host.advance(100);
        assertTrue(Host.texts(grid).containsAll(Arrays.asList("水獭", "没有更多了")));
        assertFalse(list.getAdapter().isLoading());

        grid.scrollToPosition(0);
        Host.advance(100);
        SwipeRefreshLayout swipe = page.findViewById(R.id.swipe_refresh_layout);
        // A pull replaces the list with page 1 again: the count drops from 24 back to 20 instead
        // of growing.
        pull(swipe);
        Host.waitFor("page 1 again", () -> list.getAdapter().getItemCount() == 20);
        // The end comes near while a pull loads page 1: the pull is not given up for page 2.
        pull(swipe);
        // loadNextPage is called while the pull is still refreshing; a count of 20 after the pull
        // ends shows that page 2 was not added on top.
        list.getAdapter().loadNextPage();
        Host.waitFor("the pull's page", () -> !swipe.isRefreshing());
        assertEquals(20, list.getAdapter().getItemCount());

        // A stage built by hand with id 3, shown in a fragment of its own, checks the no-data
        // state; commitNow attaches it at once so its view exists for waitFor.
        SpecialStage stage = new SpecialStage();
        stage.id = "3";
        stage.name = "活动";
        Bundle args = new Bundle();
        args.putSerializable("specialStage", stage);
        Fragment empty = new LiveRoomListFragment();
        empty.setArguments(args);
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, empty).commitNow();
        Host.advance(500);
        Host.waitFor("no rooms", () -> Host.texts(empty.getView()).contains("正在补货中..."));
    }

    /**
     * The rules the grid's parts rest on: a header added after a removal keeps the others, the delegate that gives
     * an item its layout binds it, a pull before any adapter only stops the spinner, and no banners make no page.
     */
    @Test
    public void gridPartsRules() throws Exception {
        // A bare Activity from Robolectric gives the Views a context without any app screen.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HeaderFooterAdapter headers = new HeaderFooterAdapter(null);
        View first = new View(activity);
        View second = new View(activity);
        View third = new View(activity);
        headers.addHeaderView(first);
        headers.addHeaderView(second);
        headers.removeHeaderView(first);
        headers.addHeaderView(third);
        // After first is removed the headers are [second], and adding third makes [second, third];
        // each position's view type must create the holder for exactly that view.
        assertEquals(2, headers.getHeaderCount());
        assertSame(second, headers.onCreateViewHolder(null, headers.getItemViewType(0)).itemView);
        assertSame(third, headers.onCreateViewHolder(null, headers.getItemViewType(1)).itemView);

        ItemViewDelegateManager<String> delegates = new ItemViewDelegateManager<>();
        List<String> bound = new ArrayList<>();
        for (String name : Arrays.asList("first", "last")) {
            // Both delegates accept every item and use the same layout, so only the order they
            // were added in tells them apart.
            delegates.addDelegate(new ItemViewDelegate<String>() {
                public int getItemViewLayoutId() {
                    return R.layout.view_tab_item;
                }

                public boolean isForViewType(String item, int position) {
                    return true;
                }

                public void convert(ViewHolder holder, String item, int position) {
                    bound.add(name);
                }
            });
        }
        // Type 1 is the index of the second delegate, so when two delegates match, the later one
        // is picked and convert binds through it alone.
        assertEquals(1, delegates.getItemViewType("room", 0));
        delegates.convert(null, "room", 0);
        assertEquals(Collections.singletonList("last"), bound);

        // A GaltadexRecyclerView made with no adapter at all checks the pull path when there is
        // nothing to load.
        SwipeRefreshLayout bare = new GaltadexRecyclerView(activity, null).findViewById(R.id.swipe_refresh_layout);
        pull(bare);
        assertFalse(bare.isRefreshing());

        BannerView banner = new BannerView(activity);
        banner.setBanners(new ArrayList<BannerItem>());
        activity.setContentView(banner);
        Host.advance(100); // the pager makes its pages as it is laid out
        // Even after layout the pager has no child view, so an empty banner list shows nothing.
        assertEquals(0, ((ViewPager) banner.findViewById(R.id.view_pager)).getChildCount());
    }

    /** The stage with an href is a web tab that loads its page; a pull loads it again. */
    @Test
    public void stageWithHrefIsAWebTab() throws Exception {
        LiveRoomListActivity home = home();
        SmartTabLayout tabs = home.findViewById(R.id.viewpagertab);
        // Index 3 is the fourth tab, the stage whose href makes it a web page.
        tabs.getTabAt(3).performClick();
        Host.advance(100);
        View page = page(home, WebDetailFragment.class);
        WebView web = page.findViewById(R.id.wv_container);
        String href = host.server.baseUrl() + "/h5/activity.html";
        assertEquals(href, shadowOf(web).getLastLoadedUrl());
        // The WebView load carries an extra caller header, checked here by its exact value.
        assertEquals("dollunion", shadowOf(web).getLastAdditionalHttpHeaders().get("caller"));

        // A link to the rules URL is loaded in the same WebView, so the last loaded URL changes to
        // it.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, ServerConfig.rulesUrl);
        assertEquals(ServerConfig.rulesUrl, shadowOf(web).getLastLoadedUrl());
        pull(page.findViewById(R.id.swipe_refresh_layout));
        // The pull reloads the stage's own href, not the last URL followed.
        assertEquals(href, shadowOf(web).getLastLoadedUrl());
    }

    /**
     * A pull at the top: the layout shows its spinner and calls its listener (after the spinner's animation, which
     * does not run under Robolectric).
     */
    private static void pull(SwipeRefreshLayout layout) throws Exception {
        layout.setRefreshing(true);
        // mListener is the support library's private field for the refresh listener, so this
        // reflection depends on that field name.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    private static View page(LiveRoomListActivity home, Class<? extends Fragment> cls) {
        // Returns the view of the first fragment of the given class; when none is attached, the
        // AssertionError names the class.
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /** Launches the app as a logged-in user and opens the home screen it goes on to. */
    private LiveRoomListActivity home() throws Exception {
        host.open(LauncherActivity.class, new Intent(Intent.ACTION_MAIN));
        Intent[] next = new Intent[1];
        // Each time the condition is checked, the clock moves 100 ms and the next started Intent
        // goes into the one-slot array, since a lambda cannot assign a local variable.
        Host.waitFor("home", () -> {
            Host.advance(100);
            return (next[0] = Host.nextStarted()) != null;
        });
        // The Intent the launcher started is passed to the home screen, so the screen sees the
        // same extras it gets in the app.
        LiveRoomListActivity home = host.open(LiveRoomListActivity.class, next[0]);
        Host.waitFor("tabs", () -> Host.texts(home.getWindow().getDecorView()).contains("全部"));
        // A further 600 ms lets work posted after the tabs appear run before the tests read the
        // screen.
        Host.advance(600);
        return home;
    }
}
