/*
 * Callback for an event on one item; GridVideoAdapter passes the cell's VideoStatus as event.
 */
package cn.galtadex.cupid.android.agora.openlive.ui;

import android.view.View;

public interface ItemEventHandler {
    void onItemEvent(View view, Object event);
}
