/*
 * Base adapter for a list view that builds item views with createView and fills them with
 * bindView. A recycled convertView skips creation but is rebound every time, and with no list set
 * the count is zero.
 */
package cn.galtadex.cupid.android.common.control;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class SimpleListAdapter<T> extends BaseAdapter {

    private List<T> items;

    /**
     * Keeps the given list itself and refreshes the view; later changes to that list need another
     * call or notifyDataSetChanged.
     */
    public void setItems(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = createView(items.get(position));
        }
        bindView(convertView, items.get(position));
        return convertView;
    }

    protected abstract View createView(T item);

    protected abstract void bindView(View view, T item);

}
