package cn.galtadex.cupid.android.module.live.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 声网UID信息
 */
public class AgoraUidInfo implements Serializable {
    /**
     * uid
     */
    @SerializedName("uid")
    public int uid;
    /**
     * 方向
     */
    @SerializedName("direction")
    public int direction;
}
