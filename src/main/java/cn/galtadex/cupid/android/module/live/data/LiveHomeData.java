/*
 * Gson-mapped payload for the live home page: banners, latest win records, special stage entries
 * and a list of room summaries, plus a hasMore flag read alongside that list.
 */
package cn.galtadex.cupid.android.module.live.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 直播首页数据
 */
public class LiveHomeData implements Serializable {

    /** banner列表 */
    @SerializedName("banners")
   	public List<BannerItem> banners;

    /** 最新中奖记录 */
    @SerializedName("lastWinRecord")
    public List<WinRecord> lastWinRecord;

    @SerializedName("specialStageList")
    public List<SpecialStage> specialStageList;

    @SerializedName("hasMore")
    public boolean hasMore;
    @SerializedName("list")
    public List<RoomSummary> list;
}
