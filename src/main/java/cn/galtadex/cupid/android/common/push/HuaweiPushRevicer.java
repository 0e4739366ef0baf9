/*
 * Receives HMS push broadcasts. A new token is stored under "push_token" and passed to
 * PushChannelManager.bindAlias. Pass-through messages are only decoded and logged. Notification
 * events cancel the opened notification and forward the "pushMsg" extra to
 * PushChannelManager.handlePassThrough.
 */
package cn.galtadex.cupid.android.common.push;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import cn.galtadex.cupid.android.App;
import cn.galtadex.cupid.android.utils.LogUtils;

import com.huawei.hms.support.api.push.PushReceiver;

public class HuaweiPushRevicer extends PushReceiver {

    /**
     * 接收到token
     */
    @Override
    public void onToken(Context context, String token, Bundle extras) {
        // belongId is only logged.
        String belongId = extras.getString("belongId");
        App.putString("push_token", token);
        // Unlike the Getui and Xiaomi receivers, this path passes the token itself rather than
        // null and does not consult "bindalias_status".
        PushChannelManager.getInstance().bindAlias(token);
        LogUtils.logMessage("华为推送-HuaweiPushRevicer-onToken-"+token +","+belongId);
    }

    /**
     * 接收透传消息
     */
    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        try {
            String content = new String(msg, "UTF-8");
            LogUtils.logMessage("华为推送-HuaweiPushRevicer-onPushMsg—透传消息-内容:"+content);
        } catch (Exception e) {
            LogUtils.logException("华为推送-HuaweiPushRevicer-onPushMsg—透传消息-e>",e);
            return false;
        }
        // The method returns false both after a successful decode and after an exception.
        return false;
    }

    /**
     * 接收通知事件
     */
    @Override
    public void onEvent(Context context, Event event, Bundle extras) {
        if (PushReceiver.Event.NOTIFICATION_OPENED.equals(event) || PushReceiver.Event.NOTIFICATION_CLICK_BTN.equals(
            event)) {
            int notifyId = extras.getInt("pushNotifyId", 0);
            LogUtils.logMessage("华为推送-HuaweiPushRevicer-onEvent-notifyId:"+notifyId);
            // 0 is the default when "pushNotifyId" is absent, in which case there is no
            // notification to cancel.
            if (0 != notifyId) {
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(notifyId);
            }
        }
        // Runs for every event type, not only opened or button-click events, and a missing
        // "pushMsg" is forwarded as null.
        String msgString = extras.getString("pushMsg");
        PushChannelManager.getInstance().handlePassThrough(msgString);
        LogUtils.logMessage("华为推送-HuaweiPushRevicer-onEvent-message:"+msgString);
        // The superclass handler runs last, after the message has been forwarded.
        super.onEvent(context, event, extras);
    }

    /**
     * PUSH连接断开与重连
     */
    @Override
    public void onPushState(Context context, boolean pushState) {
        LogUtils.logMessage("华为推送-HuaweiPushRevicer-onPushState-Push连接状态为:"+pushState);
    }

}
