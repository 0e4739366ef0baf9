/*
 * RecyclerView subclass with the three standard view constructors and no layout or drawing logic
 * of its own; it only keeps an ItemEventHandler set by the caller and a GridVideoAdapter reference
 * returned by getGridVideoAdapter.
 */
package cn.galtadex.cupid.android.agora.openlive.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class GridVideoViewContainer extends RecyclerView {

    public GridVideoViewContainer(Context context) {
        super(context);
    }

    public GridVideoViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridVideoViewContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private ItemEventHandler itemEventHandler;

    public void setItemEventHandler(ItemEventHandler eventHandler) {
        itemEventHandler = eventHandler;
    }

    private GridVideoAdapter adapter;

    public GridVideoAdapter getGridVideoAdapter() {
        return this.adapter;
    }

}
