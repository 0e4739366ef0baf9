/*
 * Error details passed to ResponseCallback.onError: status tells which stage failed, and code and
 * message are filled for HTTP and server errors.
 */
package cn.galtadex.cupid.android.common.net;

public class RequestResult {
    // 0: 网络错误, 1: HTTP 状态错误, 2: 解析错误, 4: 已取消, 5: 服务器返回错误码
    public int status;
    public int code;
    public String message;

    public boolean isServerError() {
        return status == 5;
    }

    @Override
    public String toString() {
        if (isServerError()) {
            return message;
        } else if (status == 4) {
            return "";
        } else {
            return "网络请求失败, 请稍候重试!";
        }
    }
}
