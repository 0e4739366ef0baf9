/*
 * Picks one push service for the device by reading system build properties, then sends
 * registration, unregistration, server alias binding and pass-through message handling to that
 * service's SDK. getInstance lazily builds the single instance, and its constructor runs
 * detectVendor, so vendor stays fixed for the process unless a caller assigns the public field.
 * bindAlias and unbindAlias send a vendor code plus an identifier through AccountApi.
 * handlePassThrough flattens a JSON message into a key map and opens a screen from its action and
 * target, or posts a sticky EventBus event on the Huawei path when no activity is running.
 */
package cn.galtadex.cupid.android.common.push;

import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;

import cn.galtadex.cupid.android.App;
import cn.galtadex.cupid.android.common.ActivityStack;
import cn.galtadex.cupid.android.common.CommonUtils;
import cn.galtadex.cupid.android.common.model.ResponseBox;
import cn.galtadex.cupid.android.common.net.HttpClient;
import cn.galtadex.cupid.android.common.net.RequestResult;
import cn.galtadex.cupid.android.common.net.ResponseCallback;
import cn.galtadex.cupid.android.module.account.AccountApi;
import cn.galtadex.cupid.android.module.account.AccountManager;
import cn.galtadex.cupid.android.module.common.activity.WebDetailActivity;
import cn.galtadex.cupid.android.module.live.activity.LiveRoomActivity;
import cn.galtadex.cupid.android.module.live.activity.LiveRoomListActivity;
import cn.galtadex.cupid.android.utils.DeviceIdUtil;
import cn.galtadex.cupid.android.utils.LogUtils;

import com.igexin.sdk.PushManager;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 推送渠道
 */
public class PushChannelManager {

    private static PushChannelManager instance;
    /**
     * Starts as Other and is overwritten in the constructor. registerPush, unregisterPush,
     * getVendorCode and handlePassThrough all branch on it.
     */
    public PushVendor vendor = PushVendor.Other;

    private PushChannelManager() {
        vendor = detectVendor();
    }

    /**
     * The first call also performs vendor detection, which reads build.prop from the system root
     * directory.
     */
    public static PushChannelManager getInstance() {
        if (instance == null) {
            instance = new PushChannelManager();
        }

        return instance;
    }

    /**
     * Loads build.prop into a Properties object and checks the Xiaomi keys before the Huawei keys,
     * so a file carrying both sets reports XiaoMi. The manufacturer lookup defaults to a single
     * space, so a missing property compares unequal instead of calling equalsIgnoreCase on null.
     * An IOException skips both checks and yields Other.
     */
    public PushVendor detectVendor() {

        try {
            Properties prop = new Properties();
            FileInputStream in = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
            prop.load(in);
            in.close();

            //检测小米
            if (prop.getProperty("ro.miui.ui.version.code", null) != null
                    || prop.getProperty("ro.miui.ui.version.name", null) != null
                    || prop.getProperty("ro.miui.internal.storage", null) != null) {
                LogUtils.logMessage("系统-小米系统");
                return PushVendor.XiaoMi;
            }
            //检测华为
            if (prop.getProperty("ro.build.hw_emui_api_level", null) != null
                    || prop.getProperty("ro.build.version.emui", null) != null
                    || prop.getProperty("ro.confg.hw_systemversion", null) != null
                    || prop.getProperty("ro.product.manufacturer", " ").equalsIgnoreCase("Huawei")) {
                LogUtils.logMessage("系统-华为系统");
                return PushVendor.HuaWei;
            }
        } catch (IOException e) {
        }

        LogUtils.logMessage("系统-其他系统");
        return PushVendor.Other;
    }

    /**
     * Returns without registering when the app is not in the foreground; exactly one SDK is
     * started, chosen by vendor.
     */
    public void registerPush() {

        if (!CommonUtils.isAppInForeground(App.getInstance())) {
            return;
        }

        //注册个推
        if (vendor == PushVendor.Other) {
            // Getui is started with its service class first, then given the intent service that
            // receives its callbacks; both use the application context.
            PushManager.getInstance().initialize(App.getInstance(), GetuiPushService.class);
            PushManager.getInstance().registerPushIntentService(App.getInstance(), GetuiIntentService.class);
        }
        //注册小米
        else if (vendor == PushVendor.XiaoMi) {
            MiPushClient.registerPush(App.getInstance(), "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
        }
        //注册华为
        else if (vendor == PushVendor.HuaWei) {
            HuaweiPushManager.getInstance().connect();
        }
    }

    /**
     * Stops whichever SDK registerPush would have started. Unlike registerPush, it has no
     * foreground check.
     */
    public void unregisterPush() {
        if (vendor == PushVendor.Other) {
            PushManager.getInstance().stopService(App.getInstance());
        } else if (vendor == PushVendor.XiaoMi) {
            MiPushClient.unregisterPush(App.getInstance());
        } else if (vendor == PushVendor.HuaWei) {
            HuaweiPushManager.getInstance().disconnect();
        }
    }

    /**
     * An empty or null alias is replaced with the device id before the request. Only success
     * writes "2" under bindalias_status; failure just logs and leaves that stored value untouched.
     * The type guard only fails when vendor is null.
     */
    public void bindAlias(String alias) {
        String type = getVendorCode();
        if (!TextUtils.isEmpty(type)) {
            if (TextUtils.isEmpty(alias)) {
                alias = DeviceIdUtil.getDeviceId();
            }
            AccountApi.bindPushAlias(type, alias, new ResponseCallback<Void>() {

                @Override
                public void onError(HttpClient client, RequestResult result) {
                    LogUtils.logException("绑定用户推送-失败", null);
                }

                @Override
                public void onSuccess(HttpClient client, Void data) {
                    LogUtils.logMessage("绑定用户推送-成功");
                    App.putString("bindalias_status", "2");
                }
            });
        }
    }

    /**
     * Maps vendor to the code string sent to the server: Other gives "2", XiaoMi "3", HuaWei "4".
     * A null vendor yields null, which makes bindAlias and unbindAlias skip their requests.
     */
    private String getVendorCode() {
        String type = null;
        if (vendor == PushVendor.Other) {
            type = "2";
        } else if (vendor == PushVendor.XiaoMi) {
            type = "3";
        } else if (vendor == PushVendor.HuaWei) {
            type = "4";
        }

        return type;
    }

    /**
     * Huawei sends the saved push_token, or an empty string if none was saved. The other vendors
     * send the device id, which matches what bindAlias sent only when it was called with an empty
     * alias.
     */
    public void unbindAlias() {
        String type = getVendorCode();
        if (!TextUtils.isEmpty(type)) {
            String token = null;
            if(vendor == PushVendor.HuaWei) {
                token = App.getString("push_token","");
            } else {
                token = DeviceIdUtil.getDeviceId();
            }
            AccountApi.unbindPushAlias(type, token, new ResponseCallback<Void>() {

                @Override
                public void onError(HttpClient client, RequestResult result) {
                    LogUtils.logException("解绑用户推送-失败", null);
                }

                @Override
                public void onSuccess(HttpClient client, Void data) {
                    LogUtils.logMessage("解绑用户推送-成功");
                }
            });
        }
    }

    /**
     * Does nothing for empty messages or when no user is logged in. Huawei payloads are a JSON
     * array of objects whose keys merge into one map, with later duplicates overwriting earlier
     * ones; for example [{"action":"page"},{"target":"roomListPage"}] gives action page and target
     * roomListPage. Other vendors send one object, which is copied only if it has an action key. A
     * parse error is logged, and keys copied before the failure are kept.
     */
    public void handlePassThrough(String msg) {
        if (!TextUtils.isEmpty(msg) && AccountManager.isLoggedIn()) {
            LogUtils.logMessage("推送透传内容—" + msg);

            String action = null;
            String target = null;
            Map<String, String> tempMap = new HashMap<>();
            try {
                if (vendor == PushVendor.HuaWei) {
                    JSONArray jsonArray = new JSONArray(msg);
                    int count = jsonArray.length();
                    for (int i = 0; i < count; i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        Iterator<String> iterator = jsonObject.keys();
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            tempMap.put(key, jsonObject.getString(key));
                        }
                    }
                } else {
                    JSONObject jsonObject = new JSONObject(msg);
                    if (jsonObject.has("action")) {
                        Iterator<String> iterator = jsonObject.keys();
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            tempMap.put(key, jsonObject.getString(key));
                        }
                    }
                }
            } catch (Exception e) {
                LogUtils.logException("推送透传内容-解析透传内容-e>", e);
            }

            if (tempMap.containsKey("action")) {
                action = tempMap.get("action");
            }
            if (tempMap.containsKey("target")) {
                target = tempMap.get("target");
            }

            // Both values must be non-empty. Any action other than page or url, and any page
            // target that is neither the list nor a room, is ignored.
            if (!TextUtils.isEmpty(action) && !TextUtils.isEmpty(target)) {
                if (action.equals("page")) {
                    if (target.equals("roomListPage")) {
                        LogUtils.logMessage("推送-点击通知-打开娃娃列表");
                        // CLEAR_TASK with NEW_TASK replaces the whole task with the room list.
                        ActivityStack.startActivity(LiveRoomListActivity.class,
                                Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    } else if (target.startsWith("roomPage")) {
                        // roomId comes from the map that CommonUtils.parseQueryParams returns for
                        // the target, so it is null when that map has no roomId key.
                        Map<String, String> paramMap = CommonUtils.parseQueryParams(target);
                        String roomId = paramMap.get("roomId");
                        LogUtils.logMessage("推送-点击通知-打开娃娃直播-" + roomId);
                        // With Huawei and an empty ActivityStack, the room id is posted as a
                        // sticky ResponseBox(2, roomId) instead of starting an activity, so a
                        // subscriber that registers later still receives it. Otherwise the room
                        // opens with NEW_TASK and CLEAR_TOP.
                        if (vendor == PushVendor.HuaWei && ActivityStack.getActivityCount() == 0) {
                            EventBus.getDefault().postSticky(new ResponseBox(2, roomId));
                        } else {
                            ActivityStack.startActivity(LiveRoomActivity.class,
                                    Intent.FLAG_ACTIVITY_NEW_TASK
                                            | Intent.FLAG_ACTIVITY_CLEAR_TOP,
                                    "roomId", roomId);
                        }
                    }
                } else if (action.equals("url")) {
                    LogUtils.logMessage("推送-点击通知-打开网页-" + target);
                    // Same rule as the room case: with Huawei and no running activity, the url
                    // goes out as a sticky ResponseBox(1, target); otherwise WebDetailActivity
                    // opens it.
                    if (vendor == PushVendor.HuaWei && ActivityStack.getActivityCount() == 0) {
                        EventBus.getDefault().postSticky(new ResponseBox(1, target));
                    } else {
                        ActivityStack.startActivity(WebDetailActivity.class,
                                "url", target);
                    }
                }
            }
        }
    }

    public enum PushVendor {
        XiaoMi,
        HuaWei,
        Other
    }
}
