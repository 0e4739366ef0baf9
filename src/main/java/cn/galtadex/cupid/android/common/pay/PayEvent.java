/*
 * Carries a payment outcome code (1, 0 or -1 in these classes) to EventBus subscribers.
 */
package cn.galtadex.cupid.android.common.pay;

import java.io.Serializable;

public class PayEvent implements Serializable {
    private int code;
    private Object data;

    public PayEvent() {
    }

    public PayEvent(int code, Object data) {
        this.code = code;
        this.data = data;
    }

    public int getCode() {
        return code;
    }
}
