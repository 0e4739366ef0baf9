/*
 * Runs one payment at a time. pay() checks the network, picks a PayHandler from the PayType, sends
 * the order details to the prepay API and hands the returned PayOrder to that handler.
 * queryOrderStatus() later asks the server for that order's status and posts the outcome as a
 * PayEvent. It retries while the status is not "20". Both flows share the handler, the stored
 * order, the retry count and the paying flag, so queryOrderStatus needs a successful pay() first.
 */
package cn.galtadex.cupid.android.common.pay;

import android.text.TextUtils;

import cn.galtadex.cupid.android.App;
import cn.galtadex.cupid.android.R;
import cn.galtadex.cupid.android.common.ActivityStack;
import cn.galtadex.cupid.android.common.base.BaseActivity;
import cn.galtadex.cupid.android.common.net.HttpClient;
import cn.galtadex.cupid.android.common.net.RequestResult;
import cn.galtadex.cupid.android.common.net.ResponseCallback;
import cn.galtadex.cupid.android.module.common.config.PayInfo;
import cn.galtadex.cupid.android.module.live.LiveApi;
import cn.galtadex.cupid.android.module.live.data.PayOrder;
import cn.galtadex.cupid.android.module.live.data.PrepayParams;
import cn.galtadex.cupid.android.module.live.data.StatusInfo;
import cn.galtadex.cupid.android.utils.LeakFreeHandler;
import cn.galtadex.cupid.android.utils.LogUtils;
import cn.galtadex.cupid.android.utils.NetworkUtils;
import cn.galtadex.cupid.android.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;

public class PayManager {
    private static PayManager instance;
    /**
     * Counts the retries queryOrderStatus has made for the current order. Only reset() sets it
     * back to zero, and pay() calls reset() for each new order.
     */
    private int retryCount;
    private PayHandler handler;
    private PayOrder payInfo;
    private LeakFreeHandler timer = new LeakFreeHandler();
    /**
     * Set just before the prepay request. It is cleared when the request errors or when a non-null
     * order reaches the handler. While it is set, pay() returns at once, so a double tap sends one
     * request.
     */
    private boolean paying;

    public static PayManager getInstance() {
        if(instance == null) {
            instance = new PayManager();
        }
        return instance;
    }

    private PayManager() {
    }

    private BaseActivity getActivity() {
        return (BaseActivity) ActivityStack.getTopActivity();
    }

    public LeakFreeHandler getTimer() {
        return timer;
    }

    public void pay(PayInfo info, final PayType payType) {
        if(paying) {
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(App.getInstance())) {
            ToastUtils.showToast(App.getInstance().getResources().getString(R.string.error_unnet));
            return;
        }
        // Clears the retry state left by any earlier order before this one starts.
        reset();
        getActivity().showLoadingDialog("");
        PrepayParams request = new PrepayParams();
        if(payType == PayType.WEIXINPAY) {
            handler = new WeixinPayHandler();
        } else if(payType == PayType.ALIPAY) {
            handler = new AlipayHandler();
        }
        // The handler's code tells the server which channel to prepare: "6" for Alipay, "5" for
        // WeChat.
        request.payType = handler.getPayType();
        // Numbers are sent as strings through "" + value, so a coinCount of 60 becomes "60".
        request.coinCount = "" + info.coinCount;
        request.giftCoinCount = "" + info.giftCoinCount;
        request.orderType = "" + info.orderType;
        request.price = "" + info.price;
        request.shopId = "";
        request.roomId = "" + info.roomId;
        // The product id is set only for order type 4.
        if(info.orderType == 4) {
            request.productId = "" + info.productId;
        }
        paying = true;
        LiveApi.prepay(request, new ResponseCallback<PayOrder>() {
            @Override
            public void onError(HttpClient client, RequestResult result) {
                getActivity().dismissLoadingDialog();
                paying = false;
                if(result != null && !TextUtils.isEmpty(result.message)) {
                    ToastUtils.showToast(result.message);
                }
            }

            @Override
            public void onSuccess(HttpClient client, PayOrder t) {
                getActivity().dismissLoadingDialog();
                if(t != null) {
                    // Kept because queryOrderStatus reads its orderId after the handler has run.
                    payInfo = t;
                    handler.pay(payInfo);
                    paying = false;
                }
            }
        });
    }

    public void queryOrderStatus() {
        // With no network the query is skipped, and code 1 is posted.
        if(!NetworkUtils.isNetworkAvailable(App.getInstance())) {
            EventBus.getDefault().post(new PayEvent(1, null));
            return;
        }

        // The loading dialog stays up across retries. It closes on status "20", on the final
        // failure, on an answer without a status, or on a request error.
        getActivity().showLoadingDialog("");
        // Needs payInfo from a successful prepay, because its orderId is what the status API is
        // asked about.
        LiveApi.fetchPayStatus(payInfo.orderId, new ResponseCallback<StatusInfo>() {
            @Override
            public void onError(HttpClient client, RequestResult result) {
                getActivity().dismissLoadingDialog();
                LogUtils.logMessage("支付-查询订单状态-失败");
                if(result != null) {
                    ToastUtils.showToast(result.message);
                }
            }

            @Override
            public void onSuccess(HttpClient client, StatusInfo statusInfo) {
                if (statusInfo != null && !TextUtils.isEmpty(statusInfo.status)) {
                    LogUtils.logMessage("支付-查询订单状态-成功：" + statusInfo.status);
                    if (statusInfo.status.equals("20")) {
                        getActivity().dismissLoadingDialog();
                        EventBus.getDefault().post(new PayEvent(1, null));
                    } else {
                        // Trace: the first query plus three retries, each 500 ms after the
                        // previous answer, makes at most four queries. If the fourth is still not
                        // "20", retryCount is 3 and code -1 is posted.
                        if (retryCount < 3) {
                            retryCount++;
                            timer.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    queryOrderStatus();
                                }
                            }, 500);
                        } else {
                            getActivity().dismissLoadingDialog();
                            EventBus.getDefault().post(new PayEvent(-1, null));
                        }
                    }
                } else {
                    // An answer without a status cannot say the order is paid: it fails as the
                    // last retry does.
                    getActivity().dismissLoadingDialog();
                    EventBus.getDefault().post(new PayEvent(-1, null));
                }
            }
        });
    }

    public void reset() {
        timer.removeCallbacks(null);
        retryCount = 0;
    }
}
