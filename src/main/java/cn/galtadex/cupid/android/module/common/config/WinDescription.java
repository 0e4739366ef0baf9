/*
 * Two text fields from the win section of the config, mapped by Gson.
 */
package cn.galtadex.cupid.android.module.common.config;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class WinDescription implements Serializable {
    @SerializedName("winResult")
    public String winResult;
    @SerializedName("winReason")
    public String winReason;
}
