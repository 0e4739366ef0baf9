/*
 * Hosts a refreshable WebView that opens a start URL with the logged-in account's cookies and two
 * extra request headers, then keeps link clicks inside this view. Each clicked link goes first to
 * a UrlActionHandler. Links it does not claim are loaded here with the same headers, and the
 * previous address is pushed onto historyUrls. Page start and finish turn pull-to-refresh off and
 * back on, and the finished page's title goes to the listener. load must run before destroyView or
 * onResume, because load is where the handler they use is created.
 */
package cn.galtadex.cupid.android.module.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import cn.galtadex.cupid.android.R;
import cn.galtadex.cupid.android.common.ServerConfig;
import cn.galtadex.cupid.android.common.CommonUtils;
import cn.galtadex.cupid.android.common.base.BaseActivity;
import cn.galtadex.cupid.android.common.control.SwipeRefreshLayoutByVertical;
import cn.galtadex.cupid.android.common.control.WebViewRefresh;
import cn.galtadex.cupid.android.common.inject.BindView;
import cn.galtadex.cupid.android.common.inject.ViewInjector;
import cn.galtadex.cupid.android.module.account.AccountManager;
import cn.galtadex.cupid.android.module.common.UrlActionHandler;
import cn.galtadex.cupid.android.utils.ChannelUtil;
import cn.galtadex.cupid.android.utils.LogUtils;
import cn.galtadex.cupid.android.utils.ObjectUtils;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

@BindView(value = R.layout.view_webdetail)
public class WebDetailView extends FrameLayout {
    private UrlActionHandler urlHandler;
    /**
     * Start address given to load and reused by reload.
     */
    private String loadingUrl;
    /**
     * Addresses left by clicked links, oldest first; reload empties it, and goBack uses the
     * WebView's own back stack rather than this list.
     */
    public List<String> historyUrls = new ArrayList<>();
    /**
     * Address last loaded by this view; it becomes a history entry when the next link is opened.
     */
    private String currentUrl;
    @BindView(value = R.id.wv_container)
    WebViewRefresh webView;
    private WebDetailListener callback;
    private SwipeRefreshLayoutByVertical swipeRefresh;

    public interface WebDetailListener {
        void onBack();

        void onTitleReceived(String title);
    }

    public WebDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflates the layout named by the class's BindView annotation into this view and fills
        // webView, so the WebView exists before any setter or load call.
        ViewInjector.inflate(this, this, true);
    }

    public void setCallback(WebDetailListener callback) {
        this.callback = callback;
    }

    public void setSwipeRefreshLayout(SwipeRefreshLayoutByVertical swipeRefresh) {
        // Kept so that page starts can disable pulling to refresh and page finishes can re-enable
        // it.
        this.swipeRefresh = swipeRefresh;
        webView.setSwipeRefreshLayout(swipeRefresh);
    }

    public void load(final String url) {
        urlHandler = new UrlActionHandler(this);
        CommonUtils.setupWebView(getContext(), webView, null, new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // An empty address is handed back to the WebView by returning false.
                if (TextUtils.isEmpty(url)) return false;
                // A link the handler claims is not loaded here. In both branches, returning true
                // stops the WebView from loading the URL itself. Example: on page A, clicking
                // unclaimed link B adds A to historyUrls, sets currentUrl to B and loads B with
                // the headers.
                if (!urlHandler.handleUrl(url)) {
                    if (!TextUtils.isEmpty(currentUrl)) {
                        historyUrls.add(currentUrl);
                        LogUtils.logMessage("添加历史记录：" + currentUrl);
                    }
                    currentUrl = url;
                    LogUtils.logMessage("点击打开网页地址：" + url);
                    loadWithParams(url);
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Pull-to-refresh stays off while a page loads.
                if (swipeRefresh != null) {
                    swipeRefresh.setEnabled(false);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Turns pulling back on and stops the refresh spinner, then passes the loaded
                // page's title to the listener.
                if (swipeRefresh != null) {
                    swipeRefresh.setEnabled(true);
                    swipeRefresh.setRefreshing(false);
                }
                if (callback != null) {
                    callback.onTitleReceived(view.getTitle());
                }
            }
        }, null);
        String userAgentString = "HappyCatching/" + "1.2.1";
        webView.getSettings().setUserAgentString(userAgentString);
        loadingUrl = url;
        LogUtils.logMessage("访问地址url:" + url);
        if (!TextUtils.isEmpty(url)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
            }
            if (ObjectUtils.isNotEmpty(AccountManager.getCookie())) {
                // The stored account cookie holds several entries joined by '&'. Existing cookies
                // are cleared and each entry is set for the API host, so a value like 'a=1&b=2'
                // gives two cookies.
                String[] cookies = AccountManager.getCookie().split("&");
                CookieSyncManager.createInstance(getContext());
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.removeAllCookie();
                cookieManager.setAcceptCookie(true);
                for (String cookie : cookies) {
                    cookieManager.setCookie(ServerConfig.apiHost, cookie);
                }
                LogUtils.logMessage("cookied值-" + cookies.length);
                // Writes the cookies out before loading: CookieSyncManager.sync below API 21,
                // CookieManager.flush from 21 on.
                if (Build.VERSION.SDK_INT < 21)
                    CookieSyncManager.getInstance().sync();
                else
                    CookieManager.getInstance().flush();
            }
            // With an empty URL nothing is loaded at all, although loadingUrl is still set.
            reload();
        }
    }

    public void reload() {
        LogUtils.logMessage("网页地址：" + loadingUrl);
        // Starts over at the start address, so the link history is dropped.
        historyUrls.clear();
        currentUrl = loadingUrl;
        loadWithParams(loadingUrl);
    }

    private void loadWithParams(String url) {
        // Passed to loadUrl as extra HTTP headers for this one request: the channel name as 'from'
        // and a fixed caller value.
        Map<String, String> params = new IdentityHashMap<>();
        String channelName = ChannelUtil.getChannelName();
        params.put("from", channelName);
        params.put("caller", "dollunion");
        webView.loadUrl(url, params);
    }

    public boolean canGoBack() {
        return webView.canGoBack();
    }

    public List<String> getHistoryUrls() {
        return historyUrls;
    }

    public BaseActivity getBaseActivity() {
        // Assumes the hosting context is a BaseActivity; any other context throws
        // ClassCastException.
        return (BaseActivity) getContext();
    }

    public void goBack() {
        // Walks the WebView's own history first; only when it is empty does the listener's onBack
        // fire.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            if (callback != null) {
                callback.onBack();
            }
        }
    }

    public void destroyView() {
        // Removes child views, stops and destroys the WebView, then closes any dialogs the handler
        // opened; the view cannot load pages afterwards.
        removeAllViews();
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
        }
        urlHandler.dismissDialogs();
    }

    public void onResume() {
        // Closes the handler's pay dialog each time the host resumes.
        urlHandler.dismissPayDialog();
    }
}
