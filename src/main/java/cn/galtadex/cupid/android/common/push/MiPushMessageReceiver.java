/*
 * Receives Xiaomi push callbacks. Pass-through and arrival messages are only logged, while a
 * tapped notification forwards its content to PushChannelManager.handlePassThrough.
 * onCommandResult runs the same alias flow as the Getui service on the shared "bindalias_status"
 * flag. After a successful register it binds the device id when the flag is empty, or calls
 * PushChannelManager.bindAlias(null) when the flag is "1". A successful set-alias stores "1" and
 * repeats that call, and a successful unset-alias clears the flag.
 */
package cn.galtadex.cupid.android.common.push;

import android.content.Context;

import cn.galtadex.cupid.android.App;
import cn.galtadex.cupid.android.utils.DeviceIdUtil;
import cn.galtadex.cupid.android.utils.LogUtils;

import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class MiPushMessageReceiver extends PushMessageReceiver {


    /**
     * 透传消息（小米不会显示任何消息）
     */
    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        LogUtils.logMessage("小米推送—onReceivePassThroughMessage-" +message.toString());
    }

    /**
     * 用户点击通知后的处理
     */
    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        LogUtils.logMessage("小米推送—onNotificationMessageClicked-" +message.toString());
        PushChannelManager.getInstance().handlePassThrough(message.getContent());
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        LogUtils.logMessage("小米推送—onNotificationMessageArrived-" +message.toString());
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        LogUtils.logMessage("小米推送—onCommandResult-" +message.toString());
        String command = message.getCommand();
        List<String> commandArguments = message.getCommandArguments();
        // Takes the first argument, or null when the list is missing or empty; it is used only in
        // log lines.
        String cmdArg1 = ((commandArguments != null && commandArguments.size() > 0)
                          ? commandArguments.get(0) : null);
        if (MiPushClient.COMMAND_REGISTER.equals(command)) {
            // A result code of 0 means the command succeeded; any other code goes to the failure
            // branch.
            if (message.getResultCode() == 0L) {
                LogUtils.logMessage("小米推送—注册成功-" +cmdArg1);
                String deviceId = DeviceIdUtil.getDeviceId();
                LogUtils.logMessage("绑定别名："+deviceId);
                String status = App.getString("bindalias_status","");
                if (status.equals("")) {
                    // The outcome is handled by the COMMAND_SET_ALIAS branch below.
                    MiPushClient.setAlias(context,deviceId,null);
                } else if (status.equals("1")) {
                    PushChannelManager.getInstance().bindAlias(null);
                }
            } else {
                // The flag is left unchanged on failure.
                LogUtils.logException("小米推送—注册失败",null);
            }
        } else if (MiPushClient.COMMAND_SET_ALIAS.equals(command)) {
            if (message.getResultCode() == 0L) {
                LogUtils.logMessage("小米推送-绑定别名-成功-" +cmdArg1);
                App.putString("bindalias_status", "1");
                PushChannelManager.getInstance().bindAlias(null);
            } else {
                // The flag stays as it was, so if it was empty the next successful register tries
                // to bind again.
                LogUtils.logException("小米推送-绑定别名-失败",null);
            }
        } else if (MiPushClient.COMMAND_UNSET_ALIAS.equals(command)) {
            if (message.getResultCode() == 0L) {
                LogUtils.logMessage("小米推送-解绑别名-成功-" +cmdArg1);
                // An empty flag makes the next successful register call setAlias again.
                App.putString("bindalias_status", "");
            } else {
                LogUtils.logException("小米推送-解绑别名-失败",null);
            }
        }
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        // Only logged; the alias flow is driven from onCommandResult.
        LogUtils.logMessage("小米推送—onReceiveRegisterResult-" +message.toString());
    }
}
