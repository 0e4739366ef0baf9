/*
 * Runs an Alipay payment. pay() runs the Alipay call on a background executor and posts the result
 * map to PayManager's timer handler. There onPayResult either starts an order status query or
 * posts a PayEvent.
 */
package cn.galtadex.cupid.android.common.pay;

import android.text.TextUtils;

import cn.galtadex.cupid.android.common.ActivityStack;
import cn.galtadex.cupid.android.common.ExecutorHolder;
import cn.galtadex.cupid.android.module.live.data.PayOrder;
import cn.galtadex.cupid.android.module.live.data.PayResult;

import com.alipay.sdk.app.PayTask;

import org.greenrobot.eventbus.EventBus;

import java.util.Map;

public class AlipayHandler implements PayHandler {
    @Override
    public void pay(PayOrder payInfo) {
        final String aliPayForm = payInfo.aliPayForm;

        // payV2 blocks until the Alipay flow ends, so it runs off the calling thread.
        ExecutorHolder.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(ActivityStack.getTopActivity());
                final Map<String, String> result = alipay.payV2(aliPayForm, true);
                PayManager.getInstance().getTimer().post(new Runnable() {
                    @Override
                    public void run() {
                        onPayResult(result);
                    }
                });
            }
        });
    }

    /**
     * data[0] must be the map payV2 returned. Status "9000" starts PayManager's status query.
     * "6001" posts PayEvent code 0. Any other status, null included, posts -1.
     */
    public void onPayResult(Object... data) {
        PayResult payResult = new PayResult((Map<String, String>) data[0]);
        payResult.getResult();
        String resultStatus = payResult.getResultStatus();
        if(TextUtils.equals(resultStatus, "9000")){
            PayManager.getInstance().queryOrderStatus();
        }else if(TextUtils.equals(resultStatus, "6001")){
            EventBus.getDefault().post(new PayEvent(0, null));
        }else{
            EventBus.getDefault().post(new PayEvent(-1, null));
        }
    }

    /**
     * Sent as PrepayParams.payType for Alipay orders.
     */
    @Override
    public String getPayType() {
        return "6";
    }
}
