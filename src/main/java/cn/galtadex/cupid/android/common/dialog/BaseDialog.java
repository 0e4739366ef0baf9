/*
 * Gives full-screen dialogs a content view built by the subclass through createContentView. The
 * dialog registers itself as its own cancel and dismiss listener. It then passes each event on to
 * every non-null entry in its listener lists.
 */
package cn.galtadex.cupid.android.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import cn.galtadex.cupid.android.R;

import java.util.LinkedList;
import java.util.List;

public abstract class BaseDialog extends Dialog implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener {
    private List<OnCancelListener> cancelListeners = new LinkedList<OnCancelListener>();
    private List<OnDismissListener> dismissListeners = new LinkedList<OnDismissListener>();

    /**
     * This initializer runs after the Dialog constructor but before the constructor body below and
     * before any subclass field initializers. createContentView can therefore use getContext(),
     * but it cannot rely on subclass fields that have initializers.
     */
    public View contentView = createContentView();

    public BaseDialog(Context context) {
        super(context, R.style.EmptyDialog);
        contentView.setFitsSystemWindows(true);
        setContentView(contentView);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // A later call to setOnDismissListener or setOnCancelListener would replace this dialog as
        // the single listener and stop the fan-out below.
        setOnDismissListener(this);
        setOnCancelListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        for (OnDismissListener listener : dismissListeners)
            if (listener != null)
                listener.onDismiss(dialog);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        for (OnCancelListener listener : cancelListeners) {
            if (listener != null)
                listener.onCancel(dialog);
        }
    }

    protected abstract View createContentView();
}
