/*
 * Shows a paged, vertical list of recent winners for one room, whose id comes from the roomId
 * intent extra. The adapter asks LiveApi for pages of 20 records and passes each result to
 * PagedAdapter through onDataLoaded or onLoadError. Each PlayerInfo is bound into a row built by
 * CatchRecordItemHolder. A row with a game video URL shows a video icon and opens
 * PlayVideoActivity when tapped.
 */
package cn.galtadex.cupid.android.module.live.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galtadex.cupid.android.R;
import cn.galtadex.cupid.android.common.ActivityStack;
import cn.galtadex.cupid.android.common.base.BaseTitleActivity;
import cn.galtadex.cupid.android.common.control.GaltadexRecyclerView;
import cn.galtadex.cupid.android.common.control.PagedAdapter;
import cn.galtadex.cupid.android.common.inject.BindView;
import cn.galtadex.cupid.android.common.inject.ViewInjector;
import cn.galtadex.cupid.android.common.net.HttpClient;
import cn.galtadex.cupid.android.common.net.RequestResult;
import cn.galtadex.cupid.android.common.net.ResponseCallback;
import cn.galtadex.cupid.android.module.live.LiveApi;
import cn.galtadex.cupid.android.module.live.data.PagedPlayerList;
import cn.galtadex.cupid.android.module.live.data.PlayerInfo;
import cn.galtadex.cupid.android.utils.ImageLoader;

import java.util.ArrayList;

@BindView(R.layout.activity_catch_records)
public class CatchRecordsActivity extends BaseTitleActivity
{
	@BindView(R.id.recycler_view)
	private GaltadexRecyclerView recyclerView;

	private CatchRecordsAdapter adapter;

	private String roomId;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(ViewInjector.inject(this));
		setTitle("最近抓中记录");

		// roomId is read before the adapter is created, because every page request in loadData
		// sends it.
		roomId = getIntent().getStringExtra("roomId");

		LinearLayoutManager llm = new LinearLayoutManager(getCurrentContext());
		llm.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.getRecyclerView().setLayoutManager(llm);
		adapter = new CatchRecordsAdapter();
		recyclerView.setAdapter(adapter);
		recyclerView.refreshData();
	}

	@BindView(R.layout.item_catchrecords)
	private class CatchRecordItemHolder
	{
		@BindView(R.id.iv_image)
		ImageView ivImage;

		@BindView(R.id.tv_name)
		TextView tvName;

		@BindView(R.id.tv_time)
		TextView tvTime;

		@BindView(R.id.iv_video)
		ImageView ivVideo;

		View itemView;

		/**
		 * Inflates the row layout through ViewInjector and stores the holder as the view's tag.
		 * bindItem reads the holder back with getTag, so it reaches the child views without
		 * looking them up again.
		 */
		CatchRecordItemHolder()
		{
			itemView = ViewInjector.inject(this);
			itemView.setTag(this);
		}
	}

	private class CatchRecordsAdapter extends PagedAdapter<PlayerInfo>
	{
		/**
		 * Holds only the latest page request, so cancelRequests can cancel only that one.
		 */
		HttpClient<PagedPlayerList> request;

		@Override
		protected View createItemView(int viewType)
		{
			CatchRecordItemHolder holder = new CatchRecordItemHolder();
			return holder.itemView;
		}

		@Override
		protected void bindItem(final PlayerInfo item, View itemView)
		{
			CatchRecordItemHolder holder = (CatchRecordItemHolder) itemView.getTag();
			ImageLoader.loadImage(holder.ivImage, item.headImgUrl, R.drawable.placeholder_user);
			holder.tvName.setText(item.nickName);
			holder.tvTime.setText(item.timeDesc);
			// The video icon and the click handler below test the same gameVideoUrl, so only rows
			// that show the icon react to a tap.
			holder.ivVideo.setVisibility(TextUtils.isEmpty(item.gameVideoUrl) ? View.GONE : View.VISIBLE);
			itemView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if(!TextUtils.isEmpty(item.gameVideoUrl))
					{
						ActivityStack.startActivity(PlayVideoActivity.class, "data", item);
					}
				}
			});
		}

		@Override
		protected void loadData(final int page)
		{
			// The page size 20 is passed here and again to onDataLoaded, so both values must
			// change together.
			request = LiveApi.fetchWinHistory(roomId, page, 20, new ResponseCallback<PagedPlayerList>()
			{
				@Override
				public void onError(HttpClient request, RequestResult result)
				{
					onLoadError(result);
				}

				@Override
				public void onSuccess(HttpClient request, PagedPlayerList response)
				{
					// A null list is replaced with an empty one, so onDataLoaded always receives a
					// list; hasMore is passed on from the response as given.
					if(response.list == null)
					{
						response.list = new ArrayList<PlayerInfo>();
					}
					onDataLoaded(page, 20, response.hasMore, response.list);
				}
			});
		}

		@Override
		protected void cancelRequests()
		{
			if(request != null)
			{
				request.cancel();
			}
		}
	}
}
