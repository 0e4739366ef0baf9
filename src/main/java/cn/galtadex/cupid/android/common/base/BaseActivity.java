/*
 * Base screen that the app's activities extend. onCreate registers the screen with ActivityStack
 * and calls App.getInstance().initServices() unless a subclass vetoes this through onBeforeCreate.
 * onDestroy dismisses its dialogs, unregisters the screen and records that it is destroyed.
 * Between onResume and onPause, any screen whose class is not exactly LauncherActivity is
 * subscribed to the default EventBus, where a sticky ResponseHolder with code 1 opens the update
 * dialog. It owns one loading dialog, created on first use and reconfigured on each show, and
 * shows it only while isAvailable() is true.
 */
package cn.galtadex.cupid.android.common.base;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import cn.galtadex.cupid.android.App;
import cn.galtadex.cupid.android.common.ActivityStack;
import cn.galtadex.cupid.android.common.CommonUtils;
import cn.galtadex.cupid.android.common.dialog.LoadingDialog;
import cn.galtadex.cupid.android.common.dialog.TwoButtonDialog;
import cn.galtadex.cupid.android.common.model.ResponseHolder;
import cn.galtadex.cupid.android.common.push.HuaweiPushManager;
import cn.galtadex.cupid.android.common.push.PushChannelManager;
import cn.galtadex.cupid.android.common.push.PushChannelManager.PushVendor;
import cn.galtadex.cupid.android.module.common.activity.LauncherActivity;
import cn.galtadex.cupid.android.module.common.config.VersionInfo;
import cn.galtadex.cupid.android.utils.DialogUtil;
import cn.galtadex.cupid.android.utils.LogUtils;
import cn.galtadex.cupid.android.utils.callback.ValueCallback;

import com.f.a.b_2;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;
import org.greenrobot.eventbus.Subscribe;

public class BaseActivity extends AppCompatActivity {

    /**
     * Created on first use by initLoadingDialog and then reused; onDestroy releases it only if it
     * was showing at that moment.
     */
    protected LoadingDialog mLoadingDialog;

    /**
     * Fallback for isDestroyed() below API 17; it is set only at the end of onDestroy.
     */
    private boolean mIsDestroyed;
    /**
     * Holds the last dialog from showUpdateVersionDialog; its button handler dismisses it through
     * this field.
     */
    private Dialog mVersionDialog;

    /**
     * 界面第一次被创建时触发
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super.onCreate runs first. A subclass returning false from onBeforeCreate skips both
        // ActivityStack registration and initServices.
        if (onBeforeCreate()) {
            //将Activity添加到统一管理
            ActivityStack.addActivity(this);
            App.getInstance().initServices();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Only a dialog that is showing is dismissed and released; a hidden one keeps its
        // reference.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }

        if (mVersionDialog != null && mVersionDialog.isShowing()) {
            mVersionDialog.dismiss();
            mVersionDialog = null;
        }

        //统一管理移除
        ActivityStack.removeActivity(this);

        // Set last, so on devices below API 17 isDestroyed() still returns false while the cleanup
        // above runs.
        mIsDestroyed = true;
    }

    public void showLoadingDialog(String message) {
        // A null listener makes the dialog non-cancelable, because initLoadingDialog passes
        // cancelListener != null as the cancelable flag.
        this.showLoadingDialog(message, null);
    }

    /**
     * Builds or reconfigures the shared dialog without showing it, and skips the isAvailable()
     * check that showLoadingDialog applies.
     */
    public LoadingDialog getLoadingDialog(String message, DialogInterface.OnCancelListener cancelListener) {
        initLoadingDialog(message, cancelListener);
        return mLoadingDialog;
    }

    private void initLoadingDialog(String message, DialogInterface.OnCancelListener cancelListener) {
        // The first call creates the dialog; later calls update cancelable, listener and message
        // on the same instance, so the settings of the last caller win.
        if (mLoadingDialog == null) {
            mLoadingDialog = LoadingDialog.create(this, message, cancelListener != null, cancelListener);
        } else {
            LoadingDialog.setCancelableCompat(mLoadingDialog, cancelListener != null);
            mLoadingDialog.setOnCancelListener(cancelListener);
            mLoadingDialog.setMessage(message);
        }
    }

    public void showLoadingDialog(String message, DialogInterface.OnCancelListener cancelListener) {
        if (isAvailable()) {

            initLoadingDialog(message, cancelListener);

            // When the dialog is already shown, a repeat call only updates its message and
            // listener and does not call show() again.
            if (!mLoadingDialog.isShowing()) {
                mLoadingDialog.show();
            }

        }
    }

    public void dismissLoadingDialog() {

        // Dismissing keeps the instance, so the next showLoadingDialog reuses it.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }

    }

    public boolean isAvailable() {

        // Becomes false as soon as finishing starts; showLoadingDialog does nothing in that case.
        return !isDestroyed() && !isFinishing();

    }

    @Override
    public boolean isDestroyed() {

        // Activity.isDestroyed() exists from API 17 on; earlier versions use the flag set in
        // onDestroy.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return super.isDestroyed();
        } else {
            return mIsDestroyed;
        }

    }

    public Context getCurrentContext() {
        return this;
    }

    @Override
    public void onBackPressed() {
        // Sends the system back key through onBack, so subclasses override a single method, and
        // BaseTitleActivity's left button uses the same one.
        onBack();
    }

    protected void onBack() {
        finish();
    }

    /**
     * Called from onCreate right after super.onCreate, before ActivityStack registration;
     * subclasses can do early setup here.
     */
    protected boolean onBeforeCreate() {
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // LauncherActivity never registers or unregisters here. Every other screen registers in
        // onResume and unregisters in onPause, and errors of type EventBusException are swallowed.
        if (!this.getClass().getName().equals(LauncherActivity.class.getName())) {
            // 注销
            try {
                EventBus.getDefault().unregister(this);
            } catch (EventBusException er) {

            }
        }
        b_2.a(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!this.getClass().getName().equals(LauncherActivity.class.getName())) {
            // 注册
            try {
                // Registering a subscriber that is already registered throws EventBusException,
                // which is swallowed here, so repeated resumes cause no crash.
                EventBus.getDefault().register(this);
            } catch (EventBusException er) {

            }
        }
        b_2.b(this);
    }

    /**
     * Because it is sticky, an event posted before this screen registered is still delivered when
     * onResume registers it, on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventMainThread(ResponseHolder event) {
        int eventCode = event.getCode();
        LogUtils.logMessage("EventBus-BaseEvent-" + event.getCode());
        // Code 1 carries a VersionInfo as data. The sticky event is removed even when data is
        // null, so screens that register later no longer receive it.
        if (eventCode == 1) {

            if (event.getData() != null) {
                showUpdateVersionDialog((VersionInfo) event.getData(), null);
            }

            EventBus.getDefault().removeStickyEvent(event);
        }
    }

    public void showUpdateVersionDialog(final VersionInfo versionInfo, final ValueCallback<Boolean> callback) {

        // The message is updateDescribe with each "$9$" replaced by a newline, or empty when
        // updateDescribe is empty; the flag passed next is true only when forceUpdate equals "1".
        mVersionDialog = DialogUtil.showAlertDialog("更新提示", !TextUtils.isEmpty(versionInfo.updateDescribe) ? versionInfo.updateDescribe.replace("$9$", "\n") : "",
                versionInfo.forceUpdate != null && versionInfo.forceUpdate.equals("1"),
                false, new TwoButtonDialog.OnButtonClickListener() {

                    @Override
                    public boolean onClick(int which) {

                        // Both buttons close the dialog before acting.
                        BaseActivity.this.mVersionDialog.dismiss();

                        // Button 0 reports false and does nothing else; button 1 reports true,
                        // opens latestUrl and then calls App.getInstance().exit(true). Other
                        // values only close the dialog.
                        if (which == 0) {

                            if (callback != null) {
                                callback.onResult(false);
                            }

                        } else if (which == 1) {

                            if (callback != null) {
                                callback.onResult(true);
                            }

                            CommonUtils.openUrl(getCurrentContext(), versionInfo.latestUrl);
                            App.getInstance().exit(true);

                        }

                        return true;
                    }

                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results reach HuaweiPushManager only on devices detected as Huawei, and every request
        // code is passed on without filtering.
        if (PushChannelManager.getInstance().detectVendor() == PushVendor.HuaWei) {
            HuaweiPushManager.getInstance().handleResolutionResult(requestCode, resultCode, data);
        }
    }
}
