/*
 * Receives the WeChat payment result, turns it into a PayEvent and closes itself with a toast.
 * Success defers to PayManager.queryOrderStatus instead of acting on the client result; cancel and
 * failure post sticky PayEvents with codes 0 and -1. onPayResultEvent is a sticky main-thread
 * subscriber, so it also receives the latest PayEvent posted before it subscribed.
 */
package cn.galtadex.cupid.android.dollunion.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.galtadex.cupid.android.App;
import cn.galtadex.cupid.android.common.base.BaseActivity;
import cn.galtadex.cupid.android.common.pay.PayEvent;
import cn.galtadex.cupid.android.common.pay.PayManager;
import cn.galtadex.cupid.android.utils.ToastUtils;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    private IWXAPI wxapi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        wxapi = App.getInstance().getWxApi();

        try {
            wxapi.handleIntent(getIntent(), this);
        } catch (Exception e) {

        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        wxapi.handleIntent(intent, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Responses of other types are ignored. Pay responses with an error code other than OK,
        // user cancel or -1 post nothing.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                PayManager.getInstance().queryOrderStatus();
            } else if(resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                EventBus.getDefault().postSticky(new PayEvent(0, null));
            } else if(resp.errCode == -1) {
                EventBus.getDefault().postSticky(new PayEvent(-1, null));
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onPayResultEvent(PayEvent event) {
        // Codes 1, -1 and 0 map to success, failure and cancelled toasts; any other code leaves
        // the activity open.
        if (event.getCode() == 1) {
            exit("充值成功");
        } else if (event.getCode() == -1) {
            exit("充值失败");
        } else if (event.getCode() == 0) {
            exit("充值已取消");
        }
    }

    private void exit(String tips) {
        dismissLoadingDialog();

        // The toast is shown only for non-empty tips; the loading dialog is dismissed and the
        // activity finishes either way.
        if (!TextUtils.isEmpty(tips)) {
            ToastUtils.showToast(tips);
        }

        finish();
    }
}
