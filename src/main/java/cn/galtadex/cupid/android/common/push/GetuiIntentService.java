/*
 * Receives callbacks from the Getui push SDK and drives alias binding from them. Process id and
 * online state are only logged. Pass-through messages are acknowledged to the SDK and their
 * payload is forwarded to PushChannelManager. Binding depends on the persisted "bindalias_status"
 * flag: empty means not yet bound, and "1" means bound. onReceiveClientId reads the flag to choose
 * between asking the SDK to bind and going straight to PushChannelManager.bindAlias(null).
 * onReceiveCommandResult later sets the flag to "1" on a successful bind and clears it on a
 * successful unbind, so the two callbacks must keep the same meaning for the flag.
 */
package cn.galtadex.cupid.android.common.push;

import android.content.Context;

import cn.galtadex.cupid.android.App;
import cn.galtadex.cupid.android.utils.DeviceIdUtil;
import cn.galtadex.cupid.android.utils.LogUtils;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.BindAliasCmdMessage;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.igexin.sdk.message.UnBindAliasCmdMessage;

public class GetuiIntentService extends GTIntentService {

    /**
     * Prefixes every log line so this service's messages can be told apart from other push
     * channels.
     */
    private static final String className = GetuiIntentService.class.getName();

    @Override
    public void onReceiveServicePid(Context context, int pid) {
        LogUtils.logMessage("个推-" + className + "-onReceiveServicePid -> " + pid);
    }

    /**
     * 此方法用于接收服务器转发的透传消息
     * @param context - 上下文
     * @param gtTransmitMessage - 透传消息
     */
    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage gtTransmitMessage) {
        LogUtils.logMessage("个推-" + className + "-onReceiveMessageData");
        gtTransmitMessage.getAppid();
        final String taskId = gtTransmitMessage.getTaskId();
        final String messageId = gtTransmitMessage.getMessageId();
        final byte[] payload = gtTransmitMessage.getPayload();
        gtTransmitMessage.getPkgName();
        gtTransmitMessage.getClientId();
        // Acknowledges the message to the SDK with the taskId and messageId read above and action
        // 90001 before the payload is handled; the boolean only feeds the log line, and a failed
        // acknowledgement does not stop forwarding.
        boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskId, messageId, 90001);
        LogUtils.logMessage("个推-"+className + "-call sendFeedbackMessage = " + (result ? "success" : "failed"));
        // The payload bytes are decoded with the platform default charset and handed to the same
        // PushChannelManager entry point that the Huawei and Xiaomi receivers use.
        PushChannelManager.getInstance().handlePassThrough(new String(payload));
    }

    /**
     * 接收cid
     * @param context - 上下文
     * @param cid - cid
     */
    @Override
    public void onReceiveClientId(Context context, String cid) {
        LogUtils.logMessage("个推-" + className + "-onReceiveClientId -> " + "clientid = " + cid);
        String deviceId = DeviceIdUtil.getDeviceId();
        String status = App.getString("bindalias_status","");
        LogUtils.logMessage("绑定别名："+deviceId+",状态："+status);
        // An empty flag, which is also the default when the key was never written, asks the SDK to
        // bind the device id as alias; the outcome returns later as action 10010 in
        // onReceiveCommandResult.
        if (status.equals("")) {
            PushManager.getInstance().bindAlias(context,deviceId);
        } else if (status.equals("1")) {
            PushChannelManager.getInstance().bindAlias(null);
        }
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        LogUtils.logMessage("个推-"+className + "-onReceiveOnlineState -> " + (online ? "online" : "offline"));
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
        LogUtils.logMessage("个推-" + className + "-onReceiveCommandResult -> " + cmdMessage);

        // The action decides which result subclass the message is cast to; actions other than
        // 10010 and 10011 are only logged.
        int action = cmdMessage.getAction();

        // 10010: 绑定别名结果, 10011: 解绑别名结果
        if (action == 10010) {
            BindAliasCmdMessage bindAliasCmdMessage = (BindAliasCmdMessage) cmdMessage;
            LogUtils.logMessage("个推-绑定别名-"+className + "-onReceiveCommandResult -> " + bindAliasCmdMessage.getCode() +","+bindAliasCmdMessage.getSn());
            // The result code is parsed from its text form to an int; 0 means success, and codes
            // outside 0 and 30001–30008 match no case and change nothing.
            switch (Integer.valueOf(bindAliasCmdMessage.getCode())) {
                case 0:
                    LogUtils.logMessage("个推-绑定别名-"+className + "-onReceiveCommandResult ->" + "绑定成功");
                    // Storing "1" makes the next onReceiveClientId skip the SDK bind and go
                    // straight to PushChannelManager.
                    App.putString("bindalias_status", "1");
                    PushChannelManager.getInstance().bindAlias(null);
                    break;

                case 30001:
                case 30002:
                case 30003:
                case 30004:
                case 30005:
                case 30006:
                case 30007:
                case 30008:
                    // The flag is left unchanged, so if it was empty the next client id triggers
                    // another bind attempt.
                    LogUtils.logException("个推-绑定别名-"+className + "-onReceiveCommandResult ->" + "绑定失败", null);
                    break;
            }
        } else if (action == 10011) {
            UnBindAliasCmdMessage unBindAliasCmdMessage = (UnBindAliasCmdMessage) cmdMessage;
            LogUtils.logMessage("个推-解绑别名-"+className + "-onReceiveCommandResult -> " + unBindAliasCmdMessage.getCode() +","+unBindAliasCmdMessage.getSn());
            switch (Integer.valueOf(unBindAliasCmdMessage.getCode())) {
                case 0:
                    LogUtils.logMessage("个推-解绑别名-"+className + "-onReceiveCommandResult ->" + "解绑成功");
                    // Clearing the flag makes the next onReceiveClientId ask the SDK to bind
                    // again.
                    App.putString("bindalias_status", "");
                    break;
                case 30001:
                case 30002:
                case 30003:
                case 30004:
                case 30005:
                case 30006:
                case 30007:
                case 30008:
                    LogUtils.logException("个推-解绑别名-"+className + "-onReceiveCommandResult ->" + "解绑失败", null);
                    break;
            }
        }

    }
}
