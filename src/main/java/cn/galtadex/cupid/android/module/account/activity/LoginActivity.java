/*
 * Runs the login screen in two halves. A button click sends an auth request through getWxApi, and
 * onResume, once a result has been placed in loginParams, posts it to AccountApi.login. On success
 * the uid is saved, the room list opens, the push alias is bound and the screen finishes; on
 * failure a toast shows and the screen stays for another try. A second link opens
 * DebugEnvConfigActivity.
 */
package cn.galtadex.cupid.android.module.account.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.galtadex.cupid.android.App;
import cn.galtadex.cupid.android.R;
import cn.galtadex.cupid.android.common.base.BaseActivity;
import cn.galtadex.cupid.android.common.inject.BindView;
import cn.galtadex.cupid.android.common.inject.OnClick;
import cn.galtadex.cupid.android.common.inject.ViewInjector;
import cn.galtadex.cupid.android.common.net.HttpClient;
import cn.galtadex.cupid.android.common.net.RequestResult;
import cn.galtadex.cupid.android.common.net.ResponseCallback;
import cn.galtadex.cupid.android.common.push.PushChannelManager;
import cn.galtadex.cupid.android.module.account.AccountApi;
import cn.galtadex.cupid.android.module.account.AccountManager;
import cn.galtadex.cupid.android.module.common.activity.DebugEnvConfigActivity;
import cn.galtadex.cupid.android.module.live.activity.LiveRoomListActivity;
import cn.galtadex.cupid.android.utils.LogUtils;
import cn.galtadex.cupid.android.utils.ToastUtils;

import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.Map;

/**
 * 登录页面. The login button asks WeChat for an auth code. WeChat answers through
 * WXEntryActivity, which sets loginParams on this screen and finishes, so the login request is
 * sent when this screen is resumed.
 */
@BindView(value = R.layout.activity_login)
public class LoginActivity extends BaseActivity {

    /**
     * Set from outside by WXEntryActivity: {"code": …}, or {"openid", "nickname", "imageurl"}.
     */
    public Map<String, String> loginParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The @OnClick methods below are private and nothing in this class calls them; they run
        // through the injection done here.
        setContentView(ViewInjector.inject(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The params are used once; a failed login waits for a new WeChat answer.
        if (loginParams != null) {
            // The field is cleared before login starts, so a later onResume finds null and sends
            // nothing, even while this request is still running.
            Map<String, String> params = loginParams;
            loginParams = null;
            login(params);
        }
    }

    @OnClick(R.id.btn_login)
    private void sendAuthRequest() {
        // sendReq hands the request over and returns; the answer arrives later through loginParams
        // and onResume, not in this method.
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        App.getInstance().getWxApi().sendReq(req);
    }

    @OnClick(R.id.tv_envconfig)
    private void openEnvConfig() {
        startActivity(new Intent(this, DebugEnvConfigActivity.class));
    }

    private void login(Map<String, String> params) {
        // Both callbacks dismiss the dialog first, so every outcome of the request closes it.
        showLoadingDialog("");
        AccountApi.login(params, new ResponseCallback<String>() {
            @Override
            public void onSuccess(HttpClient client, String uid) {
                dismissLoadingDialog();
                LogUtils.logMessage("登录-成功：" + uid);
                // The token and cookie were saved by HttpClient before this callback.
                AccountManager.saveUid(uid);
                // The room list is started before finish, so the next screen is requested while
                // this one is still open.
                startActivity(new Intent(LoginActivity.this, LiveRoomListActivity.class));
                // The alias is the one this device's push uses: the Huawei token when there is one,
                // otherwise (empty) the device id.
                PushChannelManager.getInstance().bindAlias(App.getString("push_token", ""));
                finish();
            }

            @Override
            public void onError(HttpClient client, RequestResult error) {
                dismissLoadingDialog();
                // The server's message, or a general one when there is none (e.g. no network).
                if (error != null && !TextUtils.isEmpty(error.message)) {
                    ToastUtils.showToast(error.message);
                } else {
                    ToastUtils.showToast(getString(R.string.error_do));
                }
            }
        });
    }
}
