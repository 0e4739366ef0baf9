package cn.galtadex.cupid.android.module.common;

import android.content.Intent;
import android.text.TextUtils;

import cn.galtadex.cupid.android.App;
import cn.galtadex.cupid.android.common.ActivityStack;
import cn.galtadex.cupid.android.common.CommonUtils;
import cn.galtadex.cupid.android.module.common.activity.SettingActivity;
import cn.galtadex.cupid.android.module.common.config.PayInfo;
import cn.galtadex.cupid.android.module.common.dialog.PayDialog;
import cn.galtadex.cupid.android.module.common.dialog.ShareDialog;
import cn.galtadex.cupid.android.module.common.view.WebDetailView;
import cn.galtadex.cupid.android.module.live.activity.LiveRoomActivity;
import cn.galtadex.cupid.android.module.play.message.ShareInfo;
import cn.galtadex.cupid.android.utils.LogUtils;
import cn.galtadex.cupid.android.utils.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;

/**
 * 类名: UrlActionHandler<br>
 * 关于: WebView执行动作处理器.负责解析协议，执行对应的操作。 <br>
 */
public class UrlActionHandler {
    private WebDetailView webView;
    /**
     * Created on first share and reused afterwards. dismissDialogs clears it only if it was
     * showing.
     */
    private ShareDialog shareDialog;
    private PayDialog payDialog;

    public UrlActionHandler(WebDetailView webView) {
        this.webView = webView;
    }

    /**
     * 处理url协议
     *
     * @return 是否处理了，true表示已处理，不再往下处理，false表示未处理，继续往下处理。
     */
    public boolean handleUrl(String url) {
        // Only this exact prefix is handled. Any other URL returns false so the web view loads it
        // normally.
        if (url.startsWith("karakuapp://?")) {
            LogUtils.logMessage("协议解析：" + url);
        } else {
            return false;
        }
        Map<String, String> params = CommonUtils.parseQueryParams(url);
        // Without an action key this stays empty, matches no ActionType, and the method ends by
        // returning false.
        String action = "";
        if (params.containsKey("action")) {
            action = params.get("action");
        }
        // Compares against ActionType.toString, which gives the wire string such as "closeWindow",
        // not the constant name. The match is case-sensitive.
        if (action.equals(ActionType.CLOSEWINDOW.toString())) {
            //关闭当前窗口
            webView.getBaseActivity().finish();
            return true;
        } else if (action.equals(ActionType.GOBACK.toString())) {
            //返回上一页
            webView.goBack();
            return true;
        } else if (action.equals(ActionType.REMOVEHISTORY.toString())) {
            //删除历史
            if (params.containsKey("count")) {
                // Example: count=2 with 5 history URLs removes the last two, leaving 3. Iterations
                // past an empty list remove nothing. A missing count still returns true.
                int count = Integer.parseInt(params.get("count"));
                if (webView.getHistoryUrls() != null) {
                    for (int i = 0; i < count; i++) {
                        if (webView.getHistoryUrls().size() > 0) {
                            webView.getHistoryUrls().remove(webView.getHistoryUrls().size() - 1);
                        }
                    }
                }
            }
            return true;
        } else if (action.equals(ActionType.ROOMPAGE.toString())) {//跳转到直播间
            String roomId = null;
            if (params.containsKey("roomId")) {
                roomId = params.get("roomId");
            }
            if (!TextUtils.isEmpty(roomId)) {
                // With CLEAR_TOP, if a LiveRoomActivity is already in the task, the activities
                // above it are closed and it receives the new roomId. An empty roomId opens
                // nothing but still counts as handled.
                ActivityStack.startActivity(LiveRoomActivity.class, Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, "roomId", roomId);
            }
            return true;
        } else if (action.equals(ActionType.SHAREWXMOMENTS.toString()) || action.equals(ActionType.SHAREWXFRIEND.toString())) {// 调用分享
            ShareInfo shareInfo = null;
            try {
                // Each present value is URL-decoded as UTF-8, and absent keys leave the field at
                // its default. shareInfo is assigned only after every decode has finished.
                ShareInfo decodedInfo = new ShareInfo();
                if (params.containsKey("title")) {
                    decodedInfo.title = URLDecoder.decode(params.get("title"), "utf-8");
                }
                if (params.containsKey("content")) {
                    decodedInfo.content = URLDecoder.decode(params.get("content"), "utf-8");
                }
                if (params.containsKey("url")) {
                    decodedInfo.shareUrl = URLDecoder.decode(params.get("url"), "utf-8");
                }
                if (params.containsKey("imgurl")) {
                    decodedInfo.imgUrl = URLDecoder.decode(params.get("imgurl"), "utf-8");
                }
                shareInfo = decodedInfo;
            } catch (UnsupportedEncodingException e) {
            }

            // Both share actions open the same dialog, where the user picks friend or moments.
            // Without WeChat only a toast appears, and the URL is still reported as handled.
            if (!App.getInstance().getWxApi().isWXAppInstalled()) {
                ToastUtils.showToast("请在安装微信后进行分享操作");
            } else {
                shareInfo.equals(ActionType.SHAREWXMOMENTS.toString());
                if (shareInfo != null) {
                    showShareDialog(shareInfo);
                }
            }
            return true;
        } else if (action.equals(ActionType.SETTING.toString())) {
            ActivityStack.startActivity(SettingActivity.class);
            return true;
        } else if (action.equals(ActionType.PAY.toString())) {//调到支付
            // Fields are parsed in this order. Example: with price=abc, coinCount and
            // giftCoinCount are kept, while price and every later field keep their defaults. The
            // dialog is still shown with those values.
            PayInfo payInfo = new PayInfo();
            try {
                if (params.containsKey("coinCount")) {
                    payInfo.coinCount = Integer.parseInt(params.get("coinCount"));
                }
                if (params.containsKey("giftCoinCount")) {
                    payInfo.giftCoinCount = Integer.parseInt(params.get("giftCoinCount"));
                }
                if (params.containsKey("price")) {
                    payInfo.price = Float.parseFloat(params.get("price"));
                }
                if (params.containsKey("orgPrice")) {
                    payInfo.orgPrice = Float.parseFloat(params.get("orgPrice"));
                }
                if (params.containsKey("remark")) {
                    payInfo.remark = URLDecoder.decode(params.get("remark"), "utf-8");
                }
                if (params.containsKey("productName")) {
                    payInfo.productName = URLDecoder.decode(params.get("productName"), "utf-8");
                }
                if (params.containsKey("orderType")) {
                    payInfo.orderType = Integer.parseInt(params.get("orderType"));
                }
                if (params.containsKey("roomId")) {
                    payInfo.roomId = Integer.parseInt(params.get("roomId"));
                }
                if (params.containsKey("productId")) {
                    payInfo.productId = Long.parseLong(params.get("productId"));
                }
            } catch (Exception e) {
                //参数格式错误时保留已解析的部分
            }
            showPayDialog(payInfo);
            return true;
        }


        // A karakuapp URL with an unrecognized action is left to the caller.
        return false;
    }

    /**
     * 显示分享对话框
     */
    private void showShareDialog(ShareInfo shareInfo) {
        if (shareDialog == null) {
            shareDialog = new ShareDialog(webView.getBaseActivity());
        }
        shareDialog.setShareInfo(shareInfo);
        shareDialog.show();
    }

    /**
     * 显示支付对话框
     */
    private void showPayDialog(PayInfo payInfo) {
        // The dialog is reused, so each bindPayInfo call replaces the previous order's details.
        if (payDialog == null) {
            payDialog = new PayDialog(webView.getBaseActivity());
        }
        payDialog.bindPayInfo(payInfo);
        payDialog.show();
    }

    /**
     * 关闭支付对话框
     */
    public void dismissPayDialog() {
        // Unlike dismissDialogs, this keeps the instance for the next payment.
        if (payDialog != null && payDialog.isShowing()) {
            payDialog.dismiss();
        }
    }

    /**
     * 关闭对话框
     */
    public void dismissDialogs() {
        // A dialog is set to null only if it was showing. A hidden one is kept and reused.
        if (shareDialog != null && shareDialog.isShowing()) {
            shareDialog.dismiss();
            shareDialog = null;
        }
        if (payDialog != null && payDialog.isShowing()) {
            payDialog.dismiss();
            payDialog = null;
        }
    }

    /**
     * 枚举: ActionType  <br>
     * 关于: 动作类型. <br>
     */
    private enum ActionType {
        /**
         * Each constant carries the exact string that must appear as the URL's action value.
         */
        CLOSEWINDOW("closeWindow"),//关闭窗口
        GOBACK("goBack"),//返回
        REMOVEHISTORY("removeHistory"),//删除历史页面
        ROOMPAGE("roomPage"),//跳转到直播页面
        SHAREWXMOMENTS("shareWxMoments"),//分享微信朋友圈
        SHAREWXFRIEND("shareWxFriend"),//分享微信好友
        SETTING("setting"),//跳转到设置页面
        PAY("pay");//支付

        ActionType(String action) {
            this.action = action;
        }

        String action;

        @Override
        public String toString() {
            return action;
        }
    }
}
