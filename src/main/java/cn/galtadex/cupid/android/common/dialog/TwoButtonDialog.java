/*
 * Shows a title, either text content or custom views, and a left and a right button. Button clicks
 * go through an optional listener that returns whether the dialog should close. Button visibility
 * is fixed in the constructor. Clicks reach the listener as index 0 or 1. setContent swaps any
 * custom views for text.
 */
package cn.galtadex.cupid.android.common.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.galtadex.cupid.android.R;

/**
 * A dialog with up to two buttons. The listener decides whether a click closes it.
 */
public class TwoButtonDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Looked up once in the constructor. They are package-private, so other classes in this
     * package can reach them directly.
     */
    TextView titleView;
    TextView contentTextView;
    Button leftButton;
    Button rightButton;
    FrameLayout customContainer;

    /**
     * Null until setButtonClickListener is called. It can be replaced or cleared at any time, and
     * each click reads the current one.
     */
    private OnButtonClickListener listener;

    public TwoButtonDialog(Context context, boolean hideLeft, boolean hideRight) {
        // BaseDialog has already inflated and set the content view, so findViewById works here.
        super(context);
        // Not cancelable: back and outside touches do nothing, so only the buttons close it.
        this.setCancelable(false);
        titleView = (TextView) findViewById(R.id.tv_title);
        contentTextView = (TextView) findViewById(R.id.tv_content);
        customContainer = (FrameLayout) findViewById(R.id.fl_custom_content);
        leftButton = (Button) findViewById(R.id.btn_left);
        rightButton = (Button) findViewById(R.id.btn_right);

        // GONE rather than INVISIBLE, so a hidden button leaves no empty slot.
        leftButton.setVisibility(hideLeft ? View.GONE : View.VISIBLE);
        leftButton.setOnClickListener(this);
        rightButton.setVisibility(hideRight ? View.GONE : View.VISIBLE);
        rightButton.setOnClickListener(this);

        // With both buttons hidden, tapping the content is the only way to close the dialog.
        if (hideLeft && hideRight) {
            // This dismiss skips the listener, which hears nothing of it.
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }

    public void setButtonClickListener(OnButtonClickListener l) {
        listener = l;
    }

    @Override
    public void setTitle(int resId) {
        // Unlike the CharSequence overload, this does not change the title's visibility.
        titleView.setText(resId);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Null or empty hides the title, and any other text shows it. For example, setTitle("")
        // after setTitle("Tip") hides the title again.
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }
    }

    public void setContent(String content) {
        // Multi-line text is left-aligned. The gravity stays left-aligned for later calls.
        if(content != null && content.indexOf('\n') != -1) {
            contentTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        }
        // A null content shows an empty text view instead of hiding it.
        contentTextView.setText(content);
        contentTextView.setVisibility(View.VISIBLE);
        // Text content and custom views are exclusive, so any custom views are cleared.
        customContainer.removeAllViews();
    }

    @Override
    protected View createContentView() {

        // This runs from BaseDialog's field initializer, before this class's fields are set. It
        // may rely only on getContext and getLayoutId.
        return LayoutInflater.from(getContext()).inflate(getLayoutId(), null);
    }

    @Override
    public void onClick(View v) {
        // Clicks from any other view are ignored.
        switch (v.getId()) {
            case R.id.btn_left:
                // 0 means the left button and 1 the right button.
                if (dispatchClick(0))
                    dismiss();
                break;
            case R.id.btn_right:
                if (dispatchClick(1))
                    dismiss();
                break;
        }
    }

    /**
     * An override must return a layout that contains the five ids the constructor looks up.
     * Otherwise findViewById returns null and the constructor throws. It also runs before subclass
     * fields are set, so it can only return a fixed value.
     */
    protected int getLayoutId() {
        return R.layout.dialog_alert;
    }

    private boolean dispatchClick(int which) {
        // With no listener, every button click closes the dialog.
        if (listener == null)
            return true;
        // True closes the dialog and false keeps it open.
        return listener.onClick(which);
    }

    /**
     * Return true to have the dialog dismissed after the click.
     */
    public static interface OnButtonClickListener {
        public boolean onClick(int which);
    }
}
