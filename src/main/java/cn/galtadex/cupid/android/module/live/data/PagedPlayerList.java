package cn.galtadex.cupid.android.module.live.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 分页的玩家列表
 */
public class PagedPlayerList{
    /**
     * 是否还有下一页
     */
    @SerializedName("hasMore")
    public boolean hasMore;
    /**
     * 玩家列表
     */
    @SerializedName("list")
    public List<PlayerInfo> list;
}
