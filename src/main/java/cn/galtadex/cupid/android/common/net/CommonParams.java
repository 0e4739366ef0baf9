/*
 * Builds the per-request map of device, app version, channel, timestamp and, when present, session
 * fields that HttpClient signs and sends as headers.
 */
package cn.galtadex.cupid.android.common.net;

import android.os.Build;
import android.text.TextUtils;

import cn.galtadex.cupid.android.module.account.AccountManager;
import cn.galtadex.cupid.android.utils.ChannelUtil;
import cn.galtadex.cupid.android.utils.DeviceIdUtil;

import java.util.HashMap;
import java.util.Map;

public class CommonParams {

    /**
     * Returns a new mutable map on each call, so HttpClient can add its sign entry without
     * touching other requests; token and uid are left out, not sent empty, when the account has
     * none.
     */
    static Map<String, String> build() {
        Map<String, String> params = new HashMap<>();
        params.put("appVersion", String.valueOf(121));
        params.put("model", Build.MODEL);
        params.put("os", "Android");
        params.put("osVersion", Build.VERSION.RELEASE);
        params.put("imei", DeviceIdUtil.getDeviceId());
        params.put("timestamp", String.valueOf(System.currentTimeMillis()));
        params.put("from", ChannelUtil.getChannelName());
        params.put("caller", "dollunion");
        String token = AccountManager.getToken();
        if (!TextUtils.isEmpty(token)) {
            params.put("token", token);
        }
        String uid = AccountManager.getUid();
        if (!TextUtils.isEmpty(uid)) {
            params.put("uid", uid);
        }
        return params;
    }
}
