/*
 * Owns one HMS API client with the push API and manages its connection. connect() starts the
 * client, and a successful connection requests a push token that is logged when the request
 * succeeds. A suspended connection is reconnected at once. A failed connection whose error the
 * user can resolve is handed, on the main thread, to the HMS resolution screen over the top
 * activity with request code 11001. An activity must forward its result values to
 * handleResolutionResult before the client reconnects after that resolution.
 */
package cn.galtadex.cupid.android.common.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import cn.galtadex.cupid.android.App;
import cn.galtadex.cupid.android.common.ActivityStack;
import cn.galtadex.cupid.android.utils.LogUtils;

import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiAvailability;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;
import com.huawei.hms.support.api.client.ResultCallback;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.api.push.HuaweiPush;
import com.huawei.hms.support.api.push.TokenResult;

public class HuaweiPushManager implements HuaweiApiClient.ConnectionCallbacks,
    HuaweiApiClient.OnConnectionFailedListener {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static HuaweiPushManager instance;

    /**
     * Built with the application context when the singleton is constructed, with this object
     * registered for both connection outcomes, so every callback below works on this one client.
     */
    private HuaweiApiClient apiClient = new HuaweiApiClient.Builder(App.getInstance())
        .addApi(HuaweiPush.PUSH_API)
        .addConnectionCallbacks(this)
        .addOnConnectionFailedListener(this)
        .build();

    public static HuaweiPushManager getInstance() {
        if (instance == null) {
            instance = new HuaweiPushManager();
        }
        return instance;
    }

    private HuaweiPushManager() {

    }

    public void connect() {
        doConnect();
    }

    public void disconnect() {
        doDisconnect();
    }

    private void doConnect() {
        apiClient.connect();
    }

    private void doDisconnect() {
        apiClient.disconnect();
    }

    @Override
    public void onConnected() {
        LogUtils.logMessage("华为推送-管理—连接成功");
        // The token request is asynchronous; its result arrives in the callback below.
        PendingResult<TokenResult> tokenResult = HuaweiPush.HuaweiPushApi.getToken(apiClient);
        tokenResult.setResultCallback(new ResultCallback<TokenResult>() {
            @Override
            public void onResult(TokenResult result) {
                handleTokenResult(result);
            }

            public void handleTokenResult(TokenResult result) {
                // A null result or a non-success status is dropped silently, and the token is only
                // logged here.
                if (result == null || result.getStatus() != Status.SUCCESS) {
                    return;
                }
                LogUtils.logMessage("华为推送-管理—获取token-" + result.getTokenRes().getToken());
            }

        });
    }

    @Override
    public void onConnectionSuspended(int cause) {
        LogUtils.logMessage("华为推送-管理-连接断开->" + cause);
        // Reconnects the same client straight away, with no delay or retry limit.
        apiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        LogUtils.logMessage("华为推送-管理-链接错误-错误码：" + result.getErrorCode());
        // Errors the user cannot resolve are only logged and are not retried.
        if (HuaweiApiAvailability.getInstance().isUserResolvableError(result.getErrorCode())) {
            // Copied into a final local so the Runnable can capture it.
            final int errorCode = result.getErrorCode();
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Activity lastActivity = ActivityStack.getTopActivity();
                    // With no activity on top, the resolution is skipped and nothing reconnects
                    // the client.
                    if (lastActivity != null) {

                        //此方法必须在主线程，Activity环境下才可正常使用
                        HuaweiApiAvailability.getInstance().resolveError(lastActivity, errorCode, 11001);
                    }
                }
            });

        }
    }

    /**
     * 处理resolveError返回的结果。
     * @param requestCode - requestCode
     * @param resultCode - resultCode
     * @param data - data
     */
    public void handleResolutionResult(int requestCode, int resultCode, Intent data) {
        // 11001 matches the request code passed to resolveError; other requests and cancelled
        // results are ignored.
        if (requestCode != 11001 || resultCode != Activity.RESULT_OK) {
            return;
        }
        // A missing extra defaults to 0, which is handled as success.
        int intExtra = data.getIntExtra("intent.extra.RESULT", 0);
        if (intExtra == 0) {
            LogUtils.logMessage("华为推送-管理-错误成功解决");
            // The guard avoids starting a second connection while one is in progress or already
            // up.
            if (!apiClient.isConnecting() && !apiClient.isConnected()) {
                apiClient.connect();
            }
        } else if (intExtra == 13) {
            LogUtils.logMessage("华为推送-管理-解决错误过程被用户取消");
        } else if (intExtra == 8) {
            // Only logged; no retry is started here.
            LogUtils.logMessage("华为推送-管理-发生内部错误，重试可以解决");
        } else {
            LogUtils.logMessage("华为推送-管理-未知返回码");
        }
    }


}
