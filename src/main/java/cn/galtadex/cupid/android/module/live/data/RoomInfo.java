/*
 * Gson-mapped room data made of a base part and a dynamic part. getStatusText maps status codes to
 * labels: 1 in game, 2 idle, 3 restocking, 4 offline. Any other code gives an empty string.
 */
package cn.galtadex.cupid.android.module.live.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 房间信息
 */
public class RoomInfo implements Serializable{
    /**
     * 基础信息
     */
    @SerializedName("baseInfo")
    public RoomBaseInfo baseInfo;

    /**
     * 动态信息
     */
    @SerializedName("dynamicInfo")
    public RoomDynamicInfo dynamicInfo;

    public static String getStatusText(int status) {
        String text = "";
        switch (status) {
            case 1:
                text = "游戏中";
                break;
            case 2:
                text = "空闲中";
                break;
            case 3:
                text = "补货中";
                break;
            case 4:
                text = "离线中";
                break;
        }
        return text;
    }
}
