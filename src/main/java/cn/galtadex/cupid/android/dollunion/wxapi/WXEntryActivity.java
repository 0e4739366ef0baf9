/*
 * Receives WeChat SDK callbacks for login and share requests. onCreate and onNewIntent pass the
 * launching intent to the shared IWXAPI, which calls back onResp. A successful login puts the auth
 * code into the LoginActivity just below this one on ActivityStack and finishes; share results and
 * login failures show a toast and finish. getAccessToken and getUserInfo form a two-step HTTP
 * chain whose okhttp callbacks post to mHandler on the main thread, with flag recording which step
 * answered.
 */
package cn.galtadex.cupid.android.dollunion.wxapi;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.galtadex.cupid.android.App;
import cn.galtadex.cupid.android.common.ActivityStack;
import cn.galtadex.cupid.android.common.base.BaseActivity;
import cn.galtadex.cupid.android.common.net.HttpClient;
import cn.galtadex.cupid.android.dollunion.R;
import cn.galtadex.cupid.android.module.account.activity.LoginActivity;
import cn.galtadex.cupid.android.utils.LogUtils;
import cn.galtadex.cupid.android.utils.NetworkUtils;
import cn.galtadex.cupid.android.utils.ToastUtils;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    /**
     * Message codes shared by handlerMessage and mHandler.
     */
    private static final int ON_COMPLETE = 0;
    private static final int ON_ERROR = 1;
    private static final int ON_CANCEL = 2;

    /**
     * Once true, handlerMessage drops every message, so no response that arrives afterwards is
     * handled.
     */
    private boolean mIsCanceled;
    private IWXAPI wxapi;
    private Call mCall;
    /**
     * Which request is in flight: 1 for the access token, 2 for user info, 0 for none. The early
     * returns in handleMessage skip the reset at its end, which keeps flag at 2 after step one has
     * started getUserInfo.
     */
    private int flag;

    /**
     * The cancel message must be sent before mIsCanceled is set, because handlerMessage discards
     * everything once the flag is true.
     */
    public void cancel() {
        handlerMessage(null, ON_CANCEL);
        mIsCanceled = true;
    }

    /**
     * Runs on any thread and queues the message for mHandler. msg.obj is set only for non-null
     * content.
     */
    private void handlerMessage(Object content, int action) {

        if (!mIsCanceled) {
            Message msg = mHandler.obtainMessage();
            msg.what = action;
            if (content != null) {
                msg.obj = content;
            }

            mHandler.sendMessage(msg);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so getIntent returns the new one before the SDK handles it.
        setIntent(intent);
        wxapi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

        switch (baseReq.getType()) {
            default:
                break;
        }
    }

    /**
     * Login responses (SendAuth.Resp) and all others use separate string sets. For example, a
     * cancelled login maps to platformlogin_cancel, shows that toast and finishes.
     */
    @Override
    public void onResp(BaseResp baseResp) {

        if (baseResp instanceof SendAuth.Resp) {
            int resId = 0;
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    resId = R.string.platformlogin_error;
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    resId = R.string.platformlogin_cancel;
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    String code = ((SendAuth.Resp) baseResp).code;
                    // Index count minus two is the activity directly below this one. The code is
                    // stored only if that activity is a LoginActivity; otherwise it is dropped.
                    if (ActivityStack.getActivityCount() > 1) {
                        Activity activity = ActivityStack.getActivities().get(ActivityStack.getActivityCount() - 2);
                        if (activity != null && activity instanceof LoginActivity) {
                            Map<String, String> params = new HashMap<>();
                            params.put("code", code);
                            ((LoginActivity) activity).loginParams = params;
                        }
                    }
                    dismissLoadingDialog();
                    finish();
                    // Zero skips the toast below, since this case has already finished the
                    // activity itself.
                    resId = 0;
                    break;
                default:
                    resId = R.string.platformlogin_unknown;
                    break;
            }

            if (resId != 0) {
                ToastUtils.showToast(getString(resId));
                finish();
            }
        } else {
            int resId = 0;
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    resId = R.string.share_error;
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    resId = R.string.share_cancel;
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    resId = R.string.share_success;
                    break;
                default:
                    resId = R.string.share_unknown;
                    break;
            }

            if (resId != 0) {
                ToastUtils.showToast(getString(resId));
            }
            // Non-login responses finish regardless of their code.
            finish();
        }
    }

    /**
     * Created without a Looper argument, so it binds to the looper of the thread that constructs
     * the activity, which lets the background okhttp callbacks reach UI code.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ON_COMPLETE:
                    try {
                        // The body is read on the handler's thread. Step one passes access_token
                        // and openid to getUserInfo and returns. Step two hands openid, nickname
                        // and headimgurl (stored as imageurl) to LoginActivity. A missing field or
                        // bad JSON falls to the catch and exits with the unknown-error toast.
                        Response response = (Response) msg.obj;
                        String content = response.body().string();
                        LogUtils.logMessage((flag == 1 ? "第三方登录-微信登录-信息" : "第三方登录-微信-获取用户信息：") + content);
                        JSONObject obj = new JSONObject(content);
                        if (flag == 1) {
                            String access_token = obj.getString("access_token");
                            String openid = obj.getString("openid");
                            getUserInfo(access_token, openid);
                            return;
                        } else if (flag == 2) {
                            if (ActivityStack.getActivityCount() > 1) {
                                Activity activity = ActivityStack.getActivities().get(ActivityStack.getActivityCount() - 2);
                                if (activity != null && activity instanceof LoginActivity) {
                                    Map<String, String> params = new HashMap<>();
                                    params.put("openid", obj.getString("openid"));
                                    params.put("nickname", obj.getString("nickname"));
                                    params.put("imageurl", obj.getString("headimgurl"));
                                    ((LoginActivity) activity).loginParams = params;
                                }
                            }
                            dismissLoadingDialog();
                            finish();
                            return;
                        }
                    } catch (Exception e) {
                        LogUtils.logException("WXEntryActivity-ON_COMPLETE-Exception-e>", e);
                    }

                    exit(R.string.platformlogin_unknown);
                    break;
                case ON_ERROR:
                    if (flag == 1) {
                    } else if (flag == 2) {
                    }
                    exit(R.string.platformlogin_error);

                    break;
                case ON_CANCEL:
                    // Aborts a request that is still in flight before showing the cancel toast.
                    if (mCall != null) {
                        mCall.cancel();
                    }
                    exit(R.string.platformlogin_cancel);

                    break;
            }

            flag = 0;
        }
    };

    /**
     * Every handler outcome ends here or in an explicit finish, so the loading dialog is always
     * dismissed first.
     */
    private void exit(int resId) {
        dismissLoadingDialog();
        ToastUtils.showToast(getString(resId));
        finish();
    }

    /**
     * Without a network, exits with error_unnet and sends no request. Cancelling the loading
     * dialog posts ON_CANCEL, which cancels mCall.
     */
    private void getAccessToken(String code) {
        String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WECHAT_APP_ID&secret=&code=" + code + "&grant_type=authorization_code";
        if (NetworkUtils.isNetworkAvailable(this)) {
            showLoadingDialog("", new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    handlerMessage(null, ON_CANCEL);
                }
            });
            flag = 1;
            Request request = new Request.Builder().url(url).build();
            mCall = HttpClient.createClient().newCall(request);
            mCall.enqueue(new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    // mCall is cleared before posting, so a later ON_CANCEL does not try to cancel
                    // a call that has already completed.
                    mCall = null;
                    handlerMessage(e, ON_ERROR);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    mCall = null;
                    handlerMessage(response, ON_COMPLETE);
                }
            });
        } else {
            exit(R.string.error_unnet);
        }
    }

    /**
     * Second step of the chain. It reuses the loading dialog shown by getAccessToken and sets flag
     * to 2 so mHandler reads the user-info fields.
     */
    private void getUserInfo(String access_token, String openid) {
        String url = "https://api.weixin.qq.com/sns/userinfo?access_token=" + access_token + "&openid=" + openid;
        if (NetworkUtils.isNetworkAvailable(this)) {
            flag = 2;
            Request request = new Request.Builder().url(url).build();
            mCall = HttpClient.createClient().newCall(request);
            mCall.enqueue(new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    mCall = null;
                    handlerMessage(e, ON_ERROR);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    mCall = null;
                    handlerMessage(response, ON_COMPLETE);
                }
            });
        } else {
            exit(R.string.error_unnet);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Any exception from handleIntent here is caught and ignored, while onNewIntent lets it
        // propagate.
        wxapi = App.getInstance().getWxApi();
        try {
            wxapi.handleIntent(getIntent(), this);
        } catch (Exception e) {

        }
    }
}
