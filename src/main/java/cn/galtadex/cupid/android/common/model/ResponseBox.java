/*
 * Serializable pair of an integer code and an untyped data object, set only by the two-argument
 * constructor and read through getters.
 */
package cn.galtadex.cupid.android.common.model;

import java.io.Serializable;

public class ResponseBox implements Serializable {
    private int code;
    private Object data;

    public ResponseBox() {
    }

    public ResponseBox(int code, Object data) {
        this.code = code;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public Object getData() {
        return data;
    }
}
