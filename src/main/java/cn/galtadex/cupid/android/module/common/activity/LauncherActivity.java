/*
 * Shows the launch screen, checks for an app update when online, and then opens the live room list
 * for a logged-in user or the login screen otherwise. The next screen opens about 1.5 seconds
 * after creation. onBeforeCreate lets only one launcher run at a time through App.active. Each
 * path in onCreate that does not stop at an update dialog ends in goNext. Leaving with back calls
 * onExit, which either clears App.active or exits the app.
 */
package cn.galtadex.cupid.android.module.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.view.WindowManager;

import cn.galtadex.cupid.android.App;
import cn.galtadex.cupid.android.R;
import cn.galtadex.cupid.android.common.DataLoader;
import cn.galtadex.cupid.android.common.base.BaseActivity;
import cn.galtadex.cupid.android.module.account.AccountManager;
import cn.galtadex.cupid.android.module.account.activity.LoginActivity;
import cn.galtadex.cupid.android.module.common.ConfigCache;
import cn.galtadex.cupid.android.module.live.activity.LiveRoomListActivity;
import cn.galtadex.cupid.android.utils.LogUtils;
import cn.galtadex.cupid.android.utils.LeakFreeHandler;
import cn.galtadex.cupid.android.utils.NetworkUtils;
import cn.galtadex.cupid.android.utils.callback.ValueCallback;

public class LauncherActivity extends BaseActivity {

    private LeakFreeHandler delayedTask; // 延迟的任务
    private long startTime; // 启动的时间

    @Override
    protected boolean onBeforeCreate() {
        // App.active marks a launcher already running; a second instance finishes itself and
        // returns false, while the first sets the flag and goes full screen.
        if (!App.getInstance().active) {
            App.getInstance().active = true;
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            return true;
        } else {
            // 启动页面存在，则只销毁当前启动页面，即后面的启动页
            LogUtils.logMessage("再次打开启动页面-finish");
            finish();
            return false;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);
        // Recorded before the version check so that goNext can subtract the time the check took.
        startTime = System.currentTimeMillis();
        // 若有网络，检查是否需要更新版本，否则直接跳转
        if (NetworkUtils.isNetworkAvailable(this)) {
            DataLoader.getInstance().checkVersion(new ValueCallback<Boolean>() {
                @Override
                public void onResult(Boolean success) {
                    // The activity may have been finished while the check was running, so the
                    // result is ignored in that case.
                    if (!isAvailable()) {
                        return;
                    }

                    // A failed check or a config without a version means there is no update to
                    // offer, so start-up continues.
                    if (!success || ConfigCache.getConfig().version == null) {
                        goNext();
                        return;
                    }

                    showUpdateVersionDialog(ConfigCache.getConfig().version,
                            new ValueCallback<Boolean>() {
                                @Override
                                public void onResult(Boolean showing) {
                                    // While the dialog is showing, goNext is not called here, so
                                    // the launcher waits on the dialog.
                                    if (!showing) {
                                        goNext();
                                    }
                                }
                            });
                }
            });
        } else {
            goNext();
        }
    }


    private void goNext() {
        if (delayedTask == null) {
            delayedTask = new LeakFreeHandler();
        }

        // The delay is 1500 ms minus the time since onCreate, so the screen stays about 1.5 s in
        // total; for example, a check taking 400 ms leaves a delay of 1100 ms.
        final long elapsedTime = System.currentTimeMillis() - startTime;
        final long delayMillis = 1500L;
        delayedTask.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (AccountManager.isLoggedIn()) {
                    startWithTransition(new Intent(getCurrentContext(), LiveRoomListActivity.class));
                } else {
                    startWithTransition(new Intent(getCurrentContext(), LoginActivity.class));
                }
                // The launcher finishes after starting the next screen so that back does not
                // return to it.
                finish();
            }
        }, delayMillis - elapsedTime);
    }


    @Override
    protected void onBack() {
        onExit();
        super.onBack();
    }


    private void onExit() {
        if (delayedTask != null) {
            delayedTask.removeCallbacks(null);
        }

        // A logged-in user only clears App.active so that a later launch runs again; otherwise the
        // whole app exits.
        if (AccountManager.isLoggedIn()) {
            App.getInstance().active = false;
        } else {
            App.getInstance().exit(true);
        }
    }


    /**
     * 带动画的效果的启动页面
     */
    private void startWithTransition(Intent intent) {
        try {
            ActivityCompat.startActivity(this, intent,
                    ActivityOptionsCompat.makeCustomAnimation(this, R.anim.slide_in_right, R.anim.slide_out_left).toBundle());
        } catch (Exception e) {
            // If the animated start throws, a copy of the intent is started plainly, without the
            // slide animation.
            startActivity(new Intent(intent));
        }
    }
}
