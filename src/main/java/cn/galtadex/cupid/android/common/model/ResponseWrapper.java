/*
 * Serializable pair of an integer code and an untyped data object, where only the code has a
 * getter.
 */
package cn.galtadex.cupid.android.common.model;

import java.io.Serializable;

public class ResponseWrapper implements Serializable {
    private int code;
    private Object data;

    public ResponseWrapper() {
    }

    public ResponseWrapper(int code, Object data) {
        this.code = code;
        this.data = data;
    }

    public int getCode() {
        return code;
    }
}
