/*
 * Shows TwoButtonDialog alerts on the activity at the top of ActivityStack. Every public method
 * passes fixed flags to showAlertDialog, which returns the shown dialog so callers can keep a
 * handle to it.
 */
package cn.galtadex.cupid.android.utils;

import android.app.Activity;
import android.app.Dialog;

import cn.galtadex.cupid.android.common.ActivityStack;
import cn.galtadex.cupid.android.common.dialog.TwoButtonDialog;

/**
 * dialog 工具类
 *
 */

public final class DialogUtil {

    /**
     * 显示提示框
     *
     * @param title   提示框标题
     * @param message 提示框内容
     */
    public static Dialog showAlert(String title, String message) {
        // Cancelable and dismissed by touches outside, with no button listener.
        return showAlertDialog(title, message, true, true, null);
    }

    /**
     * 显示提示框
     *
     * @param title   提示框标题
     * @param message 提示框内容
     */
    public static Dialog showNonCancelableAlert(String title, String message) {
        // Passes cancelable true and cancel-on-touch-outside false, with no listener.
        return showAlertDialog(title, message, true, false, null);
    }

    /**
     * 显示带按钮回调的提示框
     *
     * @param title    提示框标题
     * @param message  提示框内容
     * @param listener 按钮回调
     */
    public static Dialog showAlertWithListener(String title, String message,
                                               TwoButtonDialog.OnButtonClickListener listener) {
        // Same flags as showNonCancelableAlert, plus the given button listener.
        return showAlertDialog(title, message, true, false, listener);
    }

    /**
     * 显示带按钮回调的提示框
     *
     * @param title    提示框标题
     * @param message  提示框内容
     * @param listener 按钮回调
     */
    public static Dialog showNonCancelableAlertWithListener(String title, String message,
                                                            TwoButtonDialog.OnButtonClickListener listener) {
        // Both cancel flags are false, and the listener is passed through.
        return showAlertDialog(title, message, false, false, listener);
    }

    public static Dialog showAlertDialog(String title, String message,
                                          boolean cancelable, boolean cancelOnTouchOutside, TwoButtonDialog.OnButtonClickListener listener) {
        Activity activity = ActivityStack.getTopActivity();
        TwoButtonDialog dialog = null;
        // 没有前台 activity 时不显示
        if (activity != null) {
            dialog = new TwoButtonDialog(activity, cancelable, cancelOnTouchOutside);
            dialog.setButtonClickListener(listener);
            dialog.setTitle(title);
            dialog.setContent(message);
            dialog.show();
        }
        return dialog;
    }


}
