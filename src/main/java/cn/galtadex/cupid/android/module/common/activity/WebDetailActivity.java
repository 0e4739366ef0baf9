/*
 * Shows a web page from the url extra in a WebDetailView, using the title extra as the screen
 * title. The view's callback handles its back request and page titles. The title bar's left button
 * steps back in the page history, while the back action closes the screen. A sticky PayEvent from
 * EventBus turns a payment result into a toast and, on success, a step back.
 */
package cn.galtadex.cupid.android.module.common.activity;

import android.os.Bundle;
import android.text.TextUtils;

import cn.galtadex.cupid.android.R;
import cn.galtadex.cupid.android.common.ActivityStack;
import cn.galtadex.cupid.android.common.base.BaseTitleActivity;
import cn.galtadex.cupid.android.common.pay.PayEvent;
import cn.galtadex.cupid.android.common.inject.BindView;
import cn.galtadex.cupid.android.common.inject.ViewInjector;
import cn.galtadex.cupid.android.module.common.view.WebDetailView;
import cn.galtadex.cupid.android.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@BindView(value = R.layout.activity_webdetail)
public class WebDetailActivity extends BaseTitleActivity {
    @BindView(value = R.id.v_webdetail)
    WebDetailView webDetailView;
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ViewInjector.inject(this));
        title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        String url = getIntent().getStringExtra("url");
        webDetailView.setCallback(new WebDetailView.WebDetailListener() {
            @Override
            public void onBack() {
                returnToLauncher();
            }

            @Override
            public void onTitleReceived(String string) {
                // The page's own title is used when no title extra was given or once the user has
                // navigated within the page; on the first page, the extra title is kept.
                if (TextUtils.isEmpty(title) || webDetailView.canGoBack()) {
                    setTitle(string);
                } else {
                    setTitle(title);
                }
            }
        });
        // Without a url there is nothing to show, so the screen closes.
        if (!TextUtils.isEmpty(url)) {
            webDetailView.load(url);
        } else {
            finish();
        }
    }

    @Override
    protected void onLeftClick() {
        webDetailView.goBack();
    }

    @Override
    protected void onDestroy() {
        webDetailView.destroyView();
        super.onDestroy();
    }

    private void returnToLauncher() {
        // When this is the only activity left, the launcher is started first so that closing this
        // screen does not leave the app with no screen.
        if (ActivityStack.getActivityCount() == 1) {
            ActivityStack.startActivity(LauncherActivity.class);
        }
        finish();
    }

    /**
     * As a sticky subscriber, it also gets a PayEvent posted before it registered; the event is
     * removed at the end so it is not delivered again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onPayResultEvent(PayEvent payEvent) {
        if (payEvent.getCode() == 1) {
            ToastUtils.showToast("充值成功");
            // 页面跳回去
            if (webDetailView.canGoBack()) {
                webDetailView.goBack();
            } else {
                finish();
            }
        } else if (payEvent.getCode() == -1) {
            ToastUtils.showToast("充值失败");
        } else if (payEvent.getCode() == 0) {
            ToastUtils.showToast("充值已取消");
        }

        // Runs for every code, including codes that show no toast.
        webDetailView.onResume();
        EventBus.getDefault().removeStickyEvent(payEvent);
    }

    @Override
    protected void onBack() {
        returnToLauncher();
    }
}
