package cn.galtadex.cupid.android.module.live.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * SpecialStage
 * 特殊分场
 */
public class SpecialStage implements Serializable{
    /** 分场ID */
    @SerializedName("id")
    public String id;
    /** 名称 */
    @SerializedName("name")
   	public String name;
    /** 跳转链接 */
    @SerializedName("href")
   	public String href;
}
