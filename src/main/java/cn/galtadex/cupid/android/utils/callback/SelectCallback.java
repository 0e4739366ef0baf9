/*
 * call only forwards its three arguments to onSelect; because call is not final, a subclass can
 * also override it.
 */
package cn.galtadex.cupid.android.utils.callback;

/**
 * Selection result: the source (e.g. the dialog), the position and the selected item. The sender
 * calls call, and the receiver overrides onSelect.
 */
public abstract class SelectCallback<D, P, I> {

    public void call(D source, P position, I item) {
        onSelect(source, position, item);
    }

    public abstract void onSelect(D source, P position, I item);
}
