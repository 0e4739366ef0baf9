/*
 * A plain Serializable record of one order, with public fields and no methods, so it can travel
 * whole as a single Intent or Bundle extra.
 */
package cn.galtadex.cupid.android.module.common.config;

import java.io.Serializable;

/**
 * Unset numeric fields default to zero, so the explicit 0 on coinCount changes nothing.
 */
public class PayInfo implements Serializable {
    public int coinCount = 0;
    public int giftCoinCount;
    public int roomId;
    public int orderType;
    public float orgPrice;
    public float price;
    public String remark;
    public String productName;
    public long productId;
}
