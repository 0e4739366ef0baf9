/*
 * Update details read from the config; forceUpdate is kept as a String rather than a boolean, so
 * callers must read its text.
 */
package cn.galtadex.cupid.android.module.common.config;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VersionInfo implements Serializable {
    @SerializedName(value = "forceUpdate")
    public String forceUpdate;
    @SerializedName(value = "latestUrl")
    public String latestUrl;
    @SerializedName(value = "updateDescribe")
    public String updateDescribe;
}
