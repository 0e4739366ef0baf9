/*
 * RecyclerView holder that inflates an item layout and caches child views by id, so each lookup
 * searches the view tree only once.
 */
package cn.galtadex.cupid.android.common.control.adapter.delegate;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ViewHolder extends RecyclerView.ViewHolder{

    private SparseArray<View> views;
    private View itemView;
    private Context context;

    public ViewHolder(Context context,View itemView) {
        super(itemView);
        this.context=context;
        this.itemView=itemView;
        views=new SparseArray<>();
    }

    public static ViewHolder create(Context context, ViewGroup parent, int layoutId) {
        // Inflates with attachToRoot false: the parent supplies layout params and RecyclerView
        // attaches the view itself.
        View view = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new ViewHolder(context, view);
    }

    public <T extends View> T findView(int viewId) {
        View view = views.get(viewId);
        // A stored null reads the same as a missing id, so an id that is not in the layout is
        // searched again on each call.
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        // The cast is unchecked; a wrong target type fails at the caller with a
        // ClassCastException.
        return (T) view;
    }

    public View getItemView() {
        return itemView;
    }
}
