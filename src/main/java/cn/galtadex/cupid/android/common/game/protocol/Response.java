package cn.galtadex.cupid.android.common.game.protocol;

import com.b.b.a.c_2;

public class Response<T> {
    @c_2(a = "code")
    public int code;

    @c_2(a = "data")
    public T data;

    public boolean isSuccess() {
        // A code that is never set stays 0 and therefore also counts as success.
        return code == 0;
    }
}
