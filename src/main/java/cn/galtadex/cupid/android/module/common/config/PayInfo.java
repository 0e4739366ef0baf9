package cn.galtadex.cupid.android.module.common.config;

import java.io.Serializable;

/**
 * Unset numeric fields default to zero, so the explicit 0 on offsetX changes nothing.
 */
public class PayInfo implements Serializable {
    public int offsetX = 0;
    public int offsetY;
    public int screenWidth;
    public int screenHeight;
    public float density;
    public float fontScale;
    public String deviceId;
    public String channel;
    public long timestamp;
}
