/*
 * Runs the live room screen, which shows the room's video, product, balance and price, member and
 * catch counts, danmaku comments and win notices, and starts a game or the recharge page. The room
 * arrives either as a RoomSummary extra, shown at once, or as a roomId that fetchRoomById resolves
 * first. Each onResume joins the room through loadRoomDetail and starts a heartbeat that polls
 * dynamic data every 5 seconds. loadingController counts pending work and drives the waiting view.
 * Socket messages for this room feed the danmaku and the win notices while the screen is resumed.
 */
package cn.galtadex.cupid.android.module.live.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galtadex.cupid.android.R;
import cn.galtadex.cupid.android.common.ActivityStack;
import cn.galtadex.cupid.android.common.LiveVideoManager;
import cn.galtadex.cupid.android.common.ServerConfig;
import cn.galtadex.cupid.android.common.base.BaseTitleActivity;
import cn.galtadex.cupid.android.common.control.AgoraVideoView;
import cn.galtadex.cupid.android.common.control.RoundHeadView;
import cn.galtadex.cupid.android.common.pay.PayEvent;
import cn.galtadex.cupid.android.common.socket.OnMessage;
import cn.galtadex.cupid.android.common.socket.SocketManager;
import cn.galtadex.cupid.android.common.game.message.GameResultResponse;
import cn.galtadex.cupid.android.common.game.message.RoomMessageResponse;
import cn.galtadex.cupid.android.common.game.message.RoomMessageSender;
import cn.galtadex.cupid.android.common.inject.BindView;
import cn.galtadex.cupid.android.common.inject.OnClick;
import cn.galtadex.cupid.android.common.inject.ViewInjector;
import cn.galtadex.cupid.android.common.net.HttpClient;
import cn.galtadex.cupid.android.common.net.RequestResult;
import cn.galtadex.cupid.android.common.net.ResponseCallback;
import cn.galtadex.cupid.android.module.common.ConfigCache;
import cn.galtadex.cupid.android.module.common.activity.LauncherActivity;
import cn.galtadex.cupid.android.module.common.activity.WebDetailActivity;
import cn.galtadex.cupid.android.module.live.LiveApi;
import cn.galtadex.cupid.android.module.live.data.PicUrlList;
import cn.galtadex.cupid.android.module.live.data.RoomDynamicInfo;
import cn.galtadex.cupid.android.module.live.data.RoomInfo;
import cn.galtadex.cupid.android.module.live.data.RoomSummary;
import cn.galtadex.cupid.android.module.live.dialog.CommentEditDialog;
import cn.galtadex.cupid.android.module.live.dialog.ProductInfoDialog;
import cn.galtadex.cupid.android.module.live.room.DanmakuController;
import cn.galtadex.cupid.android.module.live.view.RoomMemberView;
import cn.galtadex.cupid.android.module.live.view.TipView;
import cn.galtadex.cupid.android.module.play.activity.PlayActivity;
import cn.galtadex.cupid.android.utils.BusyCounter;
import cn.galtadex.cupid.android.utils.LogUtils;
import cn.galtadex.cupid.android.utils.NetworkUtils;
import cn.galtadex.cupid.android.utils.ScreenUtils;
import cn.galtadex.cupid.android.utils.ToastUtils;
import cn.galtadex.cupid.android.utils.callback.ValueCallback;

import master.flame.danmaku.ui.widget.DanmakuView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@BindView(R.layout.activity_live_room)
public class LiveRoomActivity extends BaseTitleActivity
{

	//直播控件
	@BindView(R.id.video_view_container)
	private FrameLayout videoContainer;

	//最上面的View
	@BindView(R.id.view_top_container)
	private View topContainer;

	@BindView(R.id.view_product)
	private LinearLayout productLayout;

	@BindView(R.id.head_view)
	private RoundHeadView headView;

	@BindView(R.id.member_view)
	private RoomMemberView memberView;

	@BindView(R.id.tv_catch_count)
	private TextView catchCountView;

	@BindView(R.id.tv_product_name)
	private TextView productNameView;

	@BindView(R.id.tv_balance_coin)
	private TextView balanceCoinView;

	@BindView(R.id.btn_invite)
	private View inviteButton;

	@BindView(R.id.btn_start)
	private Button startButton;

	@BindView(R.id.btn_showhide_danmaku)
	private ImageView danmakuToggle;

	@BindView(R.id.tv_notify)
	private TipView notifyTip;

	@BindView(R.id.tv_warning)
	private TipView warningTip;

	@BindView(R.id.dv_barrage)
	private DanmakuView danmakuView;

	//房间房间
	private RoomSummary roomItem;

	//房间详情
	private RoomInfo roomDetail;

	//房间信息
	private PicUrlList productInfo;

	//弹幕控制器
	private DanmakuController danmakuManager;

	//房间id
	private String roomId;

	/**
	 * Turns true after the first successful joinRoom. From then on setupRoom is not called again,
	 * and later empty join replies no longer close the screen.
	 */
	private boolean hasLoaded = false;

	//网络检测需要
	private Handler handler = new Handler();

	//加载控制
	private BusyCounter loadingController = new BusyCounter(new ValueCallback<Boolean>()
	{
		@Override
		public void onResult(Boolean result)
		{
			// The counter reports its busy state here: true shows the shared waiting view and
			// false hides it.
			if(result)
			{
				showWaiting();
			}
			else
			{
				hideWaiting();
			}
		}
	});

	/**
	 * This runnable is posted through handler, so the removeCallbacksAndMessages(null) call in
	 * onPause also drops a pending heartbeat.
	 */
	private Runnable heartbeatRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			sendHeartbeat();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(ViewInjector.inject(this));
		setTitleIcon(R.drawable.galtadex_logo);

		danmakuManager = new DanmakuController(this);
		danmakuManager.setDanmakuView(danmakuView);
		warningTip.setAutoClose(false);

		//传递的房间对象,都需要初始化roomId
		if(getIntent().hasExtra("roomItem"))
		{
			// A passed summary lets the head image, price and product name show before joinRoom
			// answers. refreshRoomInfo falls back to roomItem while roomDetail is still null.
			roomItem = (RoomSummary) getIntent().getSerializableExtra("roomItem");
			roomId = roomItem.roomId;

			refreshRoomInfo();
			refreshRoomItemInfo();
		}
		else if(getIntent().hasExtra("roomId"))
		{
			// With only an id, the summary is fetched first, while the code after this branch
			// already runs with the new roomId.
			roomId = getIntent().getStringExtra("roomId");
			fetchRoomById();
		}

		// Loads the product details quietly, with no waiting view and no callback, so a later
		// product tap can open the dialog from the cached productInfo.
		loadProductInfo(false, null);//加载房间信息
		// These two units are released by the decrement calls in onRoomLoaded and onLoadingFinished
		// below.
		loadingController.add(2);

		//开启视频网络监听
		LiveVideoManager.getInstance().setListener(new LiveVideoManager.LiveRoomListener()
		{
			@Override
			public void onRoomLoaded()
			{
				loadingController.decrement();
				// The video view is attached to the container once the video room has loaded, as
				// well as on each resume.
				attachForeground();
			}

			@Override
			public void onLoadingFinished()
			{
				loadingController.decrement();
			}

			@Override
			public void onNetworkQuality(int uid, final int index, final int state)
			{
				LogUtils.logMessage("网络检测-uid:" + uid + "," + index + "," + state);

				// Only uid 0 drives the warning: quality states 1 and 2 hide it and any other
				// state shows it. The change is posted through handler, so the tip is updated on
				// the thread that created the activity.
				if(uid == 0)
				{
					handler.post(new Runnable()
					{
						@Override
						public void run()
						{
							if(state == 1 || state == 2)
							{
								warningTip.hide();
							}
							else
							{
								warningTip.show();
							}
						}
					});
				}
			}
		});

		// The socket opens here and onDestroy disconnects it, but message handlers are registered
		// only between onResume and onPause.
		SocketManager.getInstance().connect();
	}

	private void fetchRoomById()
	{
		// With no network the screen closes at once. A failed fetch keeps the screen open and only
		// shows a toast.
		if(!NetworkUtils.isNetworkAvailable(this))
		{
			ToastUtils.showToast(getString(R.string.error_unnet));
			finish();
		}
		else
		{
			showWaiting();
			LiveApi.fetchRoomDetail(roomId, new ResponseCallback<RoomSummary>()
			{
				@Override
				public void onError(HttpClient request, RequestResult result)
				{
					hideWaiting();
					if(result != null)
					{
						ToastUtils.showToast(result.toString());
					}
				}

				@Override
				public void onSuccess(HttpClient request, RoomSummary response)
				{
					// The fetched summary fills the same fields that an intent-passed roomItem
					// would.
					hideWaiting();
					roomItem = response;

					refreshRoomInfo();
					refreshRoomItemInfo();
				}
			});
		}
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// The game screen returns here with recharge when the server answers that coins are short.
		if(intent.getBooleanExtra("recharge", false))
		{
			openRecharge();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		attachForeground();

		LiveVideoManager.getInstance().setAudioMuted(false);
		LiveVideoManager.getInstance().showFirstCamera();
		LiveVideoManager.getInstance().startMusic();

		//拉取房间数据
		loadRoomDetail();
		// Each resume joins the room again and restarts the heartbeat that onPause cancelled.
		scheduleHeartbeat();

		SocketManager.getInstance().registerHandler(this);
	}

	@Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
	public void onPayResultEvent(PayEvent payResultEvent)
	{
		// The sticky event is removed whatever its code, so it is not delivered again to a later
		// subscriber.
		if(payResultEvent.getCode() == 1)
		{
		}
		else if(payResultEvent.getCode() == -1)
		{
		}
		else if(payResultEvent.getCode() == 0)
		{

		}
		org.greenrobot.eventbus.EventBus.getDefault().removeStickyEvent(payResultEvent);
	}

	//还原agora
	private void attachForeground()
	{
		// Only a non-null view from LiveVideoManager is added to videoContainer.
		AgoraVideoView cacheView = LiveVideoManager.getInstance().attachForeground();
		if(cacheView != null)
		{
			videoContainer.addView(cacheView);
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Passing null removes every pending runnable on handler, which covers the queued
		// heartbeat and any queued network-warning update.
		handler.removeCallbacksAndMessages(null);
		SocketManager.getInstance().unregisterHandler(this);

		//停止音乐
		LiveVideoManager.getInstance().stopMusic();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		//断开连接
		SocketManager.getInstance().disconnect();
		LiveVideoManager.getInstance().release();

		//离开房间
		LiveApi.exitRoom(roomId, null);

		// The comment dialog is dismissed so that its window does not outlive the activity.
		if(commentDialog != null && commentDialog.isShowing())
		{
			commentDialog.dismiss();
		}

		danmakuManager.release();
	}

	private void loadRoomDetail()
	{
		// Each join adds one unit to loadingController, and each of the two callbacks releases it.
		loadingController.increment();
		LiveApi.joinRoom(roomId, new ResponseCallback<RoomInfo>()
		{
			@Override
			public void onError(HttpClient request, RequestResult result)
			{
				loadingController.decrement();
				ToastUtils.showToast(result.toString());
				finish();
			}

			@Override
			public void onSuccess(HttpClient request, RoomInfo data)
			{
				loadingController.decrement();
				if(data == null)
				{
					// An empty reply closes the screen only before the first load. After that the
					// reply is ignored and the previous roomDetail stays.
					if(!hasLoaded)
					{
						ToastUtils.showToast("数据加载失败，请稍候重试");
						finish();
					}
				}
				else
				{
					roomDetail = data;
					refreshRoomInfo();
					refreshDynamicInfo();

					if(!hasLoaded)
					{
						// Video setup runs only on the first successful join, even though joinRoom
						// repeats on every resume.
						LiveVideoManager.getInstance().setupRoom(roomDetail.baseInfo.roomId, roomDetail.baseInfo.getFirstUid(), roomDetail.baseInfo.getSecondUid());
						hasLoaded = true;
					}
				}
			}
		});
	}

	/**
	 * 心跳
	 */
	private void scheduleHeartbeat()
	{
		// Removing the runnable first keeps at most one heartbeat queued, so repeated calls do not
		// stack polls.
		handler.removeCallbacks(heartbeatRunnable);
		handler.postDelayed(heartbeatRunnable, 5000);
	}

	private void sendHeartbeat()
	{
		String signKey = "";
		// Each poll sends the signKey from the latest dynamic info once one has arrived.
		if(roomDetail != null && roomDetail.dynamicInfo != null)
		{
			signKey = roomDetail.dynamicInfo.signKey;
		}
		LiveApi.fetchDynamicData(roomId, signKey, new ResponseCallback<RoomDynamicInfo>()
		{
			@Override
			public void onError(HttpClient request, RequestResult result)
			{
				// After an error the next poll is scheduled unless the activity is paused.
				if(!paused)
				{
					scheduleHeartbeat();
				}
			}

			@Override
			public void onSuccess(HttpClient request, RoomDynamicInfo data)
			{
				// A reply is applied, and the next poll scheduled, only when both data and
				// roomDetail are present.
				if(data != null && roomDetail != null)
				{
					roomDetail.dynamicInfo = data;
					refreshDynamicInfo();
					if(!paused)
					{
						scheduleHeartbeat();
					}
				}
			}
		});
	}

	/**
	 * 加载房间信息
	 */
	private void loadProductInfo(final boolean showLoading, final ValueCallback<PicUrlList> callback)
	{
		// showLoading ties this request to the waiting view. The quiet call from onCreate skips
		// it.
		if(showLoading)
		{
			loadingController.increment();
		}

		LiveApi.fetchProduct(roomId, new ResponseCallback<PicUrlList>()
		{
			@Override
			public void onError(HttpClient request, RequestResult result)
			{
				if(showLoading)
				{
					loadingController.decrement();
				}
				// The error toast shows only for calls that pass a callback, so the quiet startup
				// load fails without a message.
				if(callback != null)
				{
					callback.onResult(null);
					ToastUtils.showToast(result.toString());
				}
			}

			@Override
			public void onSuccess(HttpClient request, PicUrlList data)
			{
				if(showLoading)
				{
					loadingController.decrement();
				}

				// The reply is cached for showProductInfo. A null reply leaves the cache null, so
				// the next tap fetches again.
				productInfo = data;

				if(callback != null)
				{
					callback.onResult(data);
				}
			}
		});
	}

	/**
	 * 刷新房间信息-从房间信息
	 */
	private void refreshRoomInfo()
	{
		LogUtils.logMessage("ROOM", "headView:" + headView);
		// roomDetail from joinRoom takes priority over roomItem. Until roomDetail arrives,
		// roomItem supplies only the head image and the price, and the balance and invite button
		// stay untouched.
		if(roomDetail != null && roomDetail.baseInfo != null)
		{
			String pic = roomDetail.baseInfo.getFirstProductPic();
			headView.loadHeadUrl(pic, R.drawable.toy_head_default);
			balanceCoinView.setText(String.valueOf(roomDetail.baseInfo.userBalanceCoin));

			// With a unitCoin of 10, for example, the button text reads "10币/次".
			startButton.setText(String.format("%d币/次", roomDetail.baseInfo.unitCoin));

			if(ConfigCache.isPayEnabled())
			{
				// The invite button shows only when pay is enabled and the balance is below
				// the price of one play.
				inviteButton.setVisibility(roomDetail.baseInfo.userBalanceCoin < roomDetail.baseInfo.unitCoin ? View.VISIBLE:View.GONE);
			}else{
				inviteButton.setVisibility(View.GONE);
			}
		}
		else if(roomItem != null)
		{
			String pic = "";
			if(roomItem.productPicUrls != null && roomItem.productPicUrls.size() > 0)
			{
				pic = roomItem.productPicUrls.get(0);
			}
			// The head view gets the first product picture, or an empty URL when the summary has
			// none, with no placeholder.
			headView.loadHeadUrl(pic, null);

			startButton.setText(String.format("%d币/次", roomItem.unitCoin));
		}
	}

	/**
	 * 刷新动态信息-从心跳信息
	 */
	private void refreshDynamicInfo()
	{
		if(roomDetail != null && roomDetail.dynamicInfo != null)
		{
			memberView.setDynamicData(roomDetail.dynamicInfo);
			// The catch-count text can change width, so the product layer is re-fitted after each
			// update.
			catchCountView.setText(String.format("已被抓获%d次", roomDetail.dynamicInfo.catchCount));

			adjustProductWidth();
		}
	}

	/**
	 * 刷新房间信息-从房间页面传递的信息
	 */
	private void refreshRoomItemInfo()
	{
		if(roomItem != null)
		{
			productNameView.setText(roomItem.productName); //商品名称
			adjustProductWidth();
		}
	}

	/**
	 * 调整商品层宽度
	 */
	private void adjustProductWidth()
	{
		// Posting waits until productLayout has been laid out, so the widths measured below are
		// current.
		productLayout.post(new Runnable()
		{
			@Override
			public void run()
			{
				int productWidth = ScreenUtils.getViewWidth(productLayout);
				int memberWidth = ScreenUtils.getViewWidth(memberView);
				// The product layer is capped to the space left beside the member view, minus a
				// 15dp gap. For example, a 1080px container, a 400px member view and 45px for 15dp
				// leave 635px. A 700px product layer is then cut to 635px, while a 500px layer
				// keeps its width.
				int spaceWidth = topContainer.getWidth() - memberWidth - ScreenUtils.dp2px(15.0F);
				int width = (productWidth <= spaceWidth) ? productWidth: spaceWidth;
				ScreenUtils.setViewWidth(productLayout, width);
			}
		});
	}

	//弹出商品信息
	@OnClick(R.id.view_product)
	private void showProductInfo()
	{
		// Uses the cached product info when present. Otherwise the product loads with the waiting
		// view, and the dialog opens only on a non-null result.
		if(productInfo != null)
		{
			ProductInfoDialog.show(productInfo);
		}
		else
		{
			loadProductInfo(true, new ValueCallback<PicUrlList>()
			{
				@Override
				public void onResult(PicUrlList result)
				{
					if(result != null)
					{
						ProductInfoDialog.show(result);
					}
				}
			});
		}
	}

	//切换摄像头
	@OnClick(R.id.btn_switch_camera)
	private void switchCamera()
	{
		LiveVideoManager.getInstance().switchCamera();
	}

	//最近抓取记录
	@OnClick(R.id.btn_catch_records)
	private void gotoCatchRecords()
	{
		// Passes roomId under the extra name that CatchRecordsActivity reads.
		ActivityStack.startActivity(CatchRecordsActivity.class, "roomId", roomId);
	}

	//买币
	@OnClick(R.id.btn_buycoin)
	private void buyCoin()
	{
		openRecharge();
	}

	//邀请赠币
	@OnClick(R.id.btn_invite)
	private void gotoInvite()
	{
		ActivityStack.startActivity(WebDetailActivity.class, "url", ServerConfig.inviteUrl, "title", "邀请赠币");
	}

	//开始游戏
	@OnClick(R.id.btn_start)
	private void startGame()
	{
		// Nothing happens until joinRoom has brought the room detail.
		if(roomDetail == null)
		{
			return;
		}
		// Same comparison as the invite button: when the balance is below the price, the
		// recharge page opens instead of a game.
		if(roomDetail.baseInfo.userBalanceCoin < roomDetail.baseInfo.unitCoin)
		{
			openRecharge();
		}
		else
		{
			// One loading unit covers the status check, and both callbacks release it.
			loadingController.increment();

			LiveApi.checkRoomStatus(roomId, new ResponseCallback<Integer>()
			{
				@Override
				public void onError(HttpClient request, RequestResult result)
				{
					loadingController.decrement();
					ToastUtils.showToast(result.toString());
				}

				@Override
				public void onSuccess(HttpClient request, Integer response)
				{
					loadingController.decrement();
					// A status of 1 only shows a toast and starts nothing. Any other value opens
					// PlayActivity with the room's base info.
					if(response == 1)
					{
						ToastUtils.showToast("正在游戏中，请稍后重试");
					}
					else
					{
						ActivityStack.startActivity(PlayActivity.class, "roomData", roomDetail.baseInfo);
					}
				}
			});
		}
	}

	//打开关闭弹幕
	@OnClick(R.id.btn_showhide_danmaku)
	private void showHideDanmaku()
	{
		// The toggle icon follows the controller's shown state after each switch.
		if(danmakuManager.isShown())
		{
			danmakuManager.hide();
			danmakuToggle.setImageResource(R.drawable.btn_close_danmaku);
			ToastUtils.showToast("关闭弹幕");
		}
		else
		{
			danmakuManager.show();
			danmakuToggle.setImageResource(R.drawable.btn_open_danmaku);
			ToastUtils.showToast("开启弹幕");
		}
	}

	//评论
	private CommentEditDialog commentDialog;

	@OnClick(R.id.btn_comment)
	private void showComment()
	{
		// The dialog is created once and reused, and its text is cleared only after a successful
		// send.
		if(commentDialog == null)
		{
			commentDialog = new CommentEditDialog(LiveRoomActivity.this, new ValueCallback<String>()
			{
				@Override
				public void onResult(String result)
				{
					showLoadingDialog("");

					boolean ret = RoomMessageSender.sendRoomMessage(roomId, result, new ValueCallback<Boolean>()
					{
						@Override
						public void onResult(Boolean result)
						{
							dismissLoadingDialog();
							if(!result)
							{
								ToastUtils.showToast(getString(R.string.send_failed));
							}
							else
							{
								commentDialog.clear();
							}
						}
					});

					// A false return is handled the same way as a failed callback: the loading
					// dialog closes and a send-failed toast shows.
					if(!ret)
					{
						dismissLoadingDialog();
						ToastUtils.showToast(getString(R.string.send_failed));
					}
				}
			});
		}

		commentDialog.show();
	}

	//打开充值
	private void openRecharge()
	{
		startActivity(new Intent(this, WebDetailActivity.class).putExtra("url", ServerConfig.chargeUrl).putExtra(
				"title", "充值"));
	}

	@Override
	protected void onBack()
	{
		// When this is the only activity on the stack, the launcher is started first, so backing
		// out lands on it.
		if(ActivityStack.getActivityCount() == 1)
		{
			ActivityStack.startActivity(LauncherActivity.class);
		}
		super.onBack();
	}

	//房间广播回调：弹幕
	@OnMessage(RoomMessageResponse.class)
	private void onCommentNotifyCallbackMsg(RoomMessageResponse msg)
	{
		// Broadcasts for other rooms are dropped by comparing the payload roomId with roomId.
		if(!TextUtils.isEmpty(roomId) && roomId.equals(msg.getPayload().roomId))
		{
			danmakuManager.sendDanmaku(msg.getPayload().content);
		}
	}

	//房间广播回调：游戏结束
	@OnMessage(GameResultResponse.class)
	private void onLiveNotifyCallbackMsg(GameResultResponse msg)
	{
		// Only results for this room whose payload win equals "1" show the notice.
		if(!TextUtils.isEmpty(roomId) && roomId.equals(msg.getPayload().roomId) && msg.getPayload().win != null && msg.getPayload().win.equals("1"))
		{
			showRoomNotify(msg.getPayload().userName, msg.getPayload().productName);
		}
	}

	/**
	 * 游戏结束提示
	 */
	private void showRoomNotify(String nickName, String productName)
	{
		// The spans assume the formatted notice starts with nickName and ends with productName.
		// The first nickName.length() characters get the prefix color, and the last
		// productName.length() characters get the suffix color.
		String tip = String.format(getString(R.string.room_notify), nickName, productName);
		SpannableString text = new SpannableString(tip);
		text.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.roomnotify_prefix)), 0, nickName.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		text.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.roomnotify_suffix)),
				tip.length() - productName.length(), tip.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		notifyTip.setText(text);
		notifyTip.show();
	}
}
