/*
 * One item kind for the adapter: its layout, which items it claims, and how to bind them.
 */
package cn.galtadex.cupid.android.common.control.adapter.delegate;

public interface ItemViewDelegate<T> {

    int getItemViewLayoutId();

    boolean isForViewType(T item, int position);

    void convert(ViewHolder holder, T t, int position);

}
