/*
 * Root of the app configuration as mapped by Gson: update details, feature switches nested under
 * infos, and win texts.
 */
package cn.galtadex.cupid.android.module.common.config;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AppConfig implements Serializable {
    @SerializedName("version")
    public VersionInfo version;
    @SerializedName(value = "infos")
    public SwitchContainer infos;
    @SerializedName(value = "winShowDesc")
    public WinDescription winShowDesc;
}
