/*
 * Feeds a RecyclerView grid with live video. Each cell is a FrameLayout, and onBindViewHolder
 * moves into it the SurfaceView held by the matching VideoStatus in users, first detaching that
 * surface from any earlier parent. Each bind also installs a TouchGestureListener whose double tap
 * reports that cell's VideoStatus to itemEventHandler. getItemId derives the item id from the uid
 * and the surface's identity.
 */
package cn.galtadex.cupid.android.agora.openlive.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import cn.galtadex.cupid.android.R;
import cn.galtadex.cupid.android.agora.openlive.engine.VideoStatus;

import java.util.ArrayList;

public class GridVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final org.slf4j.Logger log = org.slf4j.LoggerFactory.getLogger(GridVideoAdapter.class);

    /**
     * Receives double-tap events; when it is null, taps are ignored.
     */
    protected ItemEventHandler itemEventHandler;

    protected LayoutInflater inflater;

    private ArrayList<VideoStatus> users = new ArrayList<>();
    protected Context context;


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = inflater.inflate(R.layout.video_view_container, viewGroup, false);
        // Each cell fills the space the grid gives it.
        v.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        v.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        return new VideoViewHolder(v);
    }


    /**
     * The parent must be a FrameLayout or the cast throws ClassCastException. A view can have only
     * one parent, so the later addView would throw IllegalStateException if this step were
     * skipped.
     */
    protected final void detachFromParent(SurfaceView surface) {
        ViewParent parent = surface.getParent();
        if (parent != null)
            ((FrameLayout) parent).removeView(surface);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int idx) {
        VideoViewHolder holder = (VideoViewHolder) viewHolder;
        final VideoStatus user = users.get(idx);

        log.debug("onBindViewHolder " + idx + " " + user + " " + holder + " " + holder.itemView);

        final FrameLayout videoContainer = (FrameLayout) holder.itemView;
        // A new listener replaces the previous one on every bind, so a recycled cell always
        // reports the user it was last bound to.
        videoContainer.setOnTouchListener(new TouchGestureListener(context) {
            @Override
            public void onDoubleTap(View view, MotionEvent ev) {
                if (itemEventHandler != null) {
                    itemEventHandler.onItemEvent(view, user);
                }
            }

            @Override
            public void onSingleTap() {

            }

        });

        // A cell gets the user's surface unless it already holds it; a recycled cell rebound to
        // another user drops the previous user's surface first.
        if (videoContainer.getChildCount() == 0 || videoContainer.getChildAt(0) != user.view) {
            SurfaceView surface = user.view;
            videoContainer.removeAllViews();
            detachFromParent(surface);
            videoContainer.addView(surface, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }


    }

    // At most four videos are shown in the grid
    @Override
    public int getItemCount() {
        int size = this.users.size();
        return (size < 4) ? size : 4;
    }

    // The id combines the user's uid with the identity of the surface
    @Override
    public long getItemId(int position) {
        // A user whose surface is gone makes this throw instead of returning an id. Example: uid 7
        // and identity hash 12345 give the string "712345", whose String.hashCode widened to long
        // is the id; a new surface for the same uid gives a different id.
        VideoStatus user = this.users.get(position);
        SurfaceView view = user.view;
        if (view == null) {
            throw new NullPointerException("SurfaceView destroyed for user " + user.uid + " " + user.status + " " + user.volume);
        }
        return (String.valueOf(user.uid) + System.identityHashCode(view)).hashCode();
    }
}
