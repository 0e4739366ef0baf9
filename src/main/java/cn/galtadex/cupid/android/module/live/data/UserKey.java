/*
 * Gson-mapped pair of a numeric uid and a string key.
 */
package cn.galtadex.cupid.android.module.live.data;

import com.google.gson.annotations.SerializedName;

/**
 * UserKey
 * 用户Key
 */
public class UserKey {
    @SerializedName("uid")
    public int uid;
    @SerializedName("key")
    public String key;
}
