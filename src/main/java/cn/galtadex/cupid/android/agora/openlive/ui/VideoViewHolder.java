/*
 * Holds only the inflated item view for GridVideoAdapter and adds no fields.
 */
package cn.galtadex.cupid.android.agora.openlive.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class VideoViewHolder extends RecyclerView.ViewHolder {

    public VideoViewHolder(View itemView) {
        super(itemView);
    }

}
