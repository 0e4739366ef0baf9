/*
 * Builds a small centered progress dialog from the view_loadingdialog layout with an optional
 * message line. The static create methods set the style, dim, message, cancel behavior and size
 * before the dialog is shown. setSize edits the container's layout params in place, so the change
 * applies at the next layout pass.
 */
package cn.galtadex.cupid.android.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import cn.galtadex.cupid.android.R;

public class LoadingDialog extends Dialog implements View.OnClickListener {
    private TextView messageView;
    private ViewGroup container;

    public LoadingDialog(Context context, int theme) {
        super(context, theme);

        initView(context);
    }

    private void initView(Context context) {
        // Inflated without a parent, so the layout root's own size attributes are not applied.
        // setContentView then attaches the container with match-parent layout params, and setSize
        // later edits those params.
        container = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.view_loadingdialog, null);
        messageView = (TextView) container.findViewById(R.id.tv_msg);

        setContentView(container);
    }

    public TextView getMessageView() {
        return messageView;
    }

    public void setMessage(String message) {
        // A null or empty message clears the text and hides the view, so the line takes no space.
        if (TextUtils.isEmpty(message)) {
            messageView.setText("");
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setText(message);
            if (messageView.getVisibility() != View.VISIBLE) {
                messageView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * A zero width or height leaves that dimension unchanged. For example, setSize(0, 300) keeps
     * the width and sets the height to 300 pixels.
     */
    public void setSize(int width, int height) {
        ViewGroup.LayoutParams lp = container.getLayoutParams();
        if (width != 0) {
            lp.width = width;
        }
        if (height != 0) {
            lp.height = height;
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void show() {
        super.show();
    }

    public static LoadingDialog create(Context context, String message, boolean isCanCancel, DialogInterface.OnCancelListener cancelListener, int animResId, int style, int width, int height) {
        // A style of 0 selects the default LoadingDialog style.
        if (style == 0) {
            style = R.style.LoadingDialog;
        }
        LoadingDialog dialog = new LoadingDialog(context, style);
        dialog.setTitle("");

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        // dimAmount runs from 0 (no dimming) to 1 (fully dark), so 0.2 only lightly dims the
        // screen behind the dialog.
        lp.dimAmount = 0.2f;
        dialog.getWindow().setAttributes(lp);

        if (!TextUtils.isEmpty(message)) {
            dialog.setMessage(message);
        } else {
            dialog.getMessageView().setVisibility(View.GONE);
        }

        setCancelableCompat(dialog, isCanCancel);
        dialog.setOnCancelListener(cancelListener);
        if (width != 0 || height != 0)
            dialog.setSize(width, height);
        return dialog;
    }

    public static void setCancelableCompat(Dialog dialog, boolean cancelable) {
        dialog.setCancelable(cancelable);
        // A cancelable dialog also closes on an outside touch. When cancelable is false, only
        // setCancelable(false) is applied.
        if (cancelable) {
            dialog.setCanceledOnTouchOutside(true);
        }
    }

    public static LoadingDialog create(Context context, String message, boolean isCanCancel, DialogInterface.OnCancelListener cancelListener) {
        // The zeros select the default style and leave the size unchanged.
        return create(context, message, isCanCancel, cancelListener, 0, 0, 0, 0);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
