/*
 * Builds a payment result from a raw string map. Only the keys resultStatus, result and memo are
 * copied. Any other key is ignored, and a null map leaves all three fields null. memo is read only
 * by toString, which prints all three values between braces.
 */
package cn.galtadex.cupid.android.module.live.data;

import android.text.TextUtils;

import java.util.Map;

/**
 * PayResult
 * 支付结果
 */
public class PayResult {
    private String resultStatus;
    private String result;
    private String memo;

    /**
     * A key missing from the map leaves its field null. TextUtils.equals compares the keys by
     * content.
     */
    public PayResult(Map<String, String> rawResult) {
        if (rawResult != null) {
            for (String key : rawResult.keySet()) {
                if (TextUtils.equals(key, "resultStatus")) {
                    resultStatus = rawResult.get(key);
                } else if (TextUtils.equals(key, "result")) {
                    result = rawResult.get(key);
                } else if (TextUtils.equals(key, "memo")) {
                    memo = rawResult.get(key);
                }
            }
        }
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
