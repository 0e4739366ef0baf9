/*
 * Generic reply body in which code 0 means success and data holds the typed payload.
 */
package cn.galtadex.cupid.android.common.game.protocol;

import com.google.gson.annotations.SerializedName;

public class Response<T> {
    @SerializedName("code")
    public int code;

    @SerializedName("data")
    public T data;

    public boolean isSuccess() {
        return code == 0;
    }
}
