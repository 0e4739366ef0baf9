package cn.galtadex.cupid.android.module.live.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 图片URL列表
 */
public class PicUrlList {
    /**
     * 图片地址列表
     */
    @SerializedName("picUrls")
    public List<String> picUrls;
}
