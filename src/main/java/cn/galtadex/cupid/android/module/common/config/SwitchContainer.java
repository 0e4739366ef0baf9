/*
 * Gson wrapper whose only job is to nest the feature switches under the JSON key switchInfo.
 */
package cn.galtadex.cupid.android.module.common.config;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 开关选项
 */
public class SwitchContainer implements Serializable {
    @SerializedName("switchInfo")
    public SwitchInfo switchInfo;
}
