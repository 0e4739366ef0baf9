/*
 * Adds gutters around room cells in a two-column grid, and treats a banner header at position 0
 * and the slot after the last row specially.
 */
package cn.galtadex.cupid.android.module.live.room;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpacingDecoration extends RecyclerView.ItemDecoration {
    private int spacing;
    private RoomAdapter adapter;

    public SpacingDecoration(int spacing, RoomAdapter adapter) {
        this.spacing = spacing;
        this.adapter = adapter;
    }


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int spanCount = 2;
        // itemCount equals the adapter position just past the last room, and that position gets no
        // spacing.
        int itemCount = adapter.getData().size() + (adapter.hasBanner() ? 1 : 0);
        int column = 0;
        if (adapter.hasBanner()) {
            // The header shifts rows by one. With spacing 20 and a banner, position 3 gives column
            // 0 (left 20, right 10, top 20), and position 4 gives column 1 (left 10, right 20).
            column = (position - 1) % spanCount;
        } else {
            column = position % spanCount;
        }
        outRect.top = spacing;
        if (column == 1) {
            outRect.left = spacing / 2;
            outRect.right = spacing;
        } else if (column == 0) {
            outRect.left = spacing;
            outRect.right = spacing / 2;
        }
        // With a banner, position 0 gives column -1, so it gets its spacing only from this branch:
        // no top gap and full spacing on both sides.
        if (position == 0 && adapter.hasBanner()) {
            outRect.top = 0;
            outRect.left = spacing;
            outRect.right = spacing;
        } else if (position == itemCount) {
            outRect.left = 0;
            outRect.right = 0;
            outRect.top = 0;
        } else if ((position == 0 || position == 1) && !adapter.hasBanner()) {
            outRect.top = 0;
        }
    }
}
