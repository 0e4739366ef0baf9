/*
 * Gson-mapped boolean feature flags, including whether phone login is on; a key missing from the
 * JSON leaves its flag false.
 */
package cn.galtadex.cupid.android.module.common.config;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SwitchInfo implements Serializable {
    @SerializedName("invite")
    public boolean invite;
    /**
     * 是否开启手机登录
     */
    @SerializedName("phoneLogin")
    public boolean phoneLogin;
}
