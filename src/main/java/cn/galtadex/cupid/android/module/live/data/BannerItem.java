package cn.galtadex.cupid.android.module.live.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * banner信息
 */
public class BannerItem implements Serializable{
    /**
     * 图片地址
     */
    @SerializedName("src")
    public String src;

    /**
     * banner简介
     */
    @SerializedName("desc")
    public String desc;

    /**
     * 跳转链接
     */
    @SerializedName("href")
    public String href;
}
