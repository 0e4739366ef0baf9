package cn.galtadex.cupid.android.module.live.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 状态信息
 */
public class StatusInfo implements Serializable {
    /**
     * 状态
     */
    @SerializedName("status")
    public String status;
}
