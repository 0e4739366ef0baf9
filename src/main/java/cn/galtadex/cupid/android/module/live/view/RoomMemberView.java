/*
 * Shows a room's member avatars in a grid of at most three columns, sized to fit, plus a member
 * count. setDynamicData hands the avatar URL list to a private MemberAdapter. The adapter inflates
 * one item layout per avatar and passes each URL with a user placeholder to ImageLoader.
 */
package cn.galtadex.cupid.android.module.live.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galtadex.cupid.android.R;
import cn.galtadex.cupid.android.common.control.SimpleListAdapter;
import cn.galtadex.cupid.android.common.inject.BindView;
import cn.galtadex.cupid.android.common.inject.ViewInjector;
import cn.galtadex.cupid.android.module.live.data.RoomDynamicInfo;
import cn.galtadex.cupid.android.utils.ImageLoader;
import cn.galtadex.cupid.android.utils.ScreenUtils;

import com.makeramen.roundedimageview.RoundedImageView;

/**
 * 房间成员列表视图
 */
@BindView(value = R.layout.view_room_member)
public class RoomMemberView extends LinearLayout {
    /** 成员列表 */
    @BindView(value = R.id.gv_members)
    private GridView memberGrid;
    /** 成员数量 */
    @BindView(value = R.id.tv_member_count)
    private TextView memberCountText;

    private RoomDynamicInfo dynamicInfo;
    private MemberAdapter memberAdapter = new MemberAdapter();

    public RoomMemberView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // memberGrid is never assigned in this class except through its @BindView annotation, so
        // this inflate call must come before the grid is touched.
        ViewInjector.inflate(this, this, true);

        memberAdapter = new MemberAdapter();
        memberGrid.setAdapter(memberAdapter);
    }

    public void setDynamicData(RoomDynamicInfo dynamicInfo) {
        // A null argument is ignored and the previous data stays shown. A non-null argument must
        // have non-null picUrls.
        if (dynamicInfo != null) {
            this.dynamicInfo = dynamicInfo;
            // The column count is the URL count capped at 3, and each column is 38 dp wide.
            // Examples: 5 URLs give 3 columns and 114 dp; 2 URLs give 2 columns and 76 dp.
            int columnNum = dynamicInfo.picUrls.size() <= 3 ? dynamicInfo.picUrls.size() : 3;
            int width = columnNum * 38;
            memberGrid.setNumColumns(columnNum);
            ScreenUtils.setViewWidth(memberGrid, ScreenUtils.dp2px(width));
            memberAdapter.setItems(dynamicInfo.picUrls);
            memberCountText.setText(String.format("%d人", dynamicInfo.memberCount));
        }
    }

    private class MemberAdapter extends SimpleListAdapter<String> {

        @Override
        protected View createView(String item) {
            // Inflated without a parent, so the inflater does not apply the item root's layout
            // params. The item itself is used only later, in bindView.
            View contentView = LayoutInflater.from(getContext()).inflate(R.layout.item_live_room_member, null);
            ViewHolder holder = new ViewHolder();
            // The holder is stored as the tag, and bindView reads it back.
            holder.avatarView = (RoundedImageView) contentView.findViewById(R.id.head_view);
            contentView.setTag(holder);
            return contentView;
        }

        @Override
        protected void bindView(View view, String item) {
            ViewHolder holder = (ViewHolder) view.getTag();
            // item is the avatar URL. Each bind reloads the image, so reused views always show
            // their current item.
            ImageLoader.loadImage(holder.avatarView, item, R.drawable.placeholder_user);
        }
    }

    /**
     * Caches the avatar view so bindView avoids a findViewById on every bind.
     */
    private static class ViewHolder {
        RoundedImageView avatarView;
    }
}
