/*
 * Runs one remote play round for the room passed in the intent. startConnection registers with
 * SocketManager, connects or logs in as needed, and then requests a round id. The server's game
 * messages then move the round from waiting to begun to over. Touches on four side buttons become
 * per-side states that are sent as move requests, and the down button or the round countdown sends
 * the final command. The outcome opens either a result dialog or an 8-second retry window. gameId
 * and the started, over and won flags hold the round state, resetState clears them, and
 * loadingController counts pending work to show or hide the waiting view.
 */
package cn.galtadex.cupid.android.module.play.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.galtadex.cupid.android.R;
import cn.galtadex.cupid.android.common.ActivityStack;
import cn.galtadex.cupid.android.common.CommonUtils;
import cn.galtadex.cupid.android.common.LiveVideoManager;
import cn.galtadex.cupid.android.common.base.BaseTitleActivity;
import cn.galtadex.cupid.android.common.dialog.SelectDialog;
import cn.galtadex.cupid.android.common.dialog.TwoButtonDialog;
import cn.galtadex.cupid.android.common.control.AgoraVideoView;
import cn.galtadex.cupid.android.common.socket.OnMessage;
import cn.galtadex.cupid.android.common.socket.SocketManager;
import cn.galtadex.cupid.android.common.socket.StatusListener;
import cn.galtadex.cupid.android.common.inject.BindView;
import cn.galtadex.cupid.android.common.inject.OnClick;
import cn.galtadex.cupid.android.common.inject.ViewInjector;
import cn.galtadex.cupid.android.common.net.HttpClient;
import cn.galtadex.cupid.android.common.net.RequestResult;
import cn.galtadex.cupid.android.common.net.ResponseCallback;
import cn.galtadex.cupid.android.module.live.activity.LiveRoomActivity;
import cn.galtadex.cupid.android.module.live.data.RoomBaseInfo;
import cn.galtadex.cupid.android.module.live.view.TipView;
import cn.galtadex.cupid.android.module.play.PlayApi;
import cn.galtadex.cupid.android.module.play.PlayCommands;
import cn.galtadex.cupid.android.module.play.gameover.GameOverDialog;
import cn.galtadex.cupid.android.module.play.message.GameOverResponse;
import cn.galtadex.cupid.android.module.play.message.MoveRequest;
import cn.galtadex.cupid.android.module.play.message.ShareInfo;
import cn.galtadex.cupid.android.module.play.view.CountdownView;
import cn.galtadex.cupid.android.utils.BusyCounter;
import cn.galtadex.cupid.android.utils.DialogUtil;
import cn.galtadex.cupid.android.utils.LeakFreeHandler;
import cn.galtadex.cupid.android.utils.LogUtils;
import cn.galtadex.cupid.android.utils.NetworkUtils;
import cn.galtadex.cupid.android.utils.ToastUtils;
import cn.galtadex.cupid.android.utils.callback.ResultCallback;
import cn.galtadex.cupid.android.utils.callback.ValueCallback;
import cn.galtadex.cupid.android.utils.callback.SelectCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewInjector.inject in onCreate fills the views marked with BindView and also supplies the
 * layout, so none of them can be used before that call.
 */
@BindView(R.layout.activity_play)
public class PlayActivity extends BaseTitleActivity {

    /**
     * Shows the seconds left in the retry window; it is visible only between enterRetryState and
     * exitRetryState.
     */
    @BindView(R.id.tv_again_time)
    TextView againTimeView;

    @BindView(R.id.video_view_container)
    private FrameLayout videoContainer;

    @BindView(R.id.view_waiting)
    private View resultWaitingView;

    @BindView(R.id.view_countdown)
    private CountdownView countdownView;

    @BindView(R.id.btn_down)
    ImageButton downButton;

    @BindView(R.id.tv_gamefailed)
    TipView gameFailedView;

    /**
     * Read from the "roomData" intent extra; its roomId goes into every game request and its play
     * time sets the round countdown.
     */
    private RoomBaseInfo roomData;
    /**
     * Id of the running round. Empty or null means no round, which blocks moves, the down command
     * and matching of game messages; resetState clears it.
     */
    private String gameId;
    /**
     * Copy of the last round id that resetState does not clear, so the appeal, share and leave
     * paths can still refer to a finished round.
     */
    private String reportGameId;
    /**
     * gameStarted and gameOver make the begin and end handlers fire at most once per round, even
     * if the server repeats a flag.
     */
    private boolean gameStarted;
    private boolean gameOver;
    private boolean won;

    private SelectDialog reportDialog;
    private GameOverDialog resultDialog;

    /**
     * Uptime in milliseconds when the retry window opened; each tick measures from it rather than
     * counting ticks.
     */
    private long startTime;
    private boolean countingDown;

    /**
     * countdownTimer drives the retry window ticks, while handler holds only the start timeout, so
     * resetState and onGameBegin clear handler without touching the retry ticks.
     */
    private LeakFreeHandler countdownTimer = new LeakFreeHandler();
    private Handler handler = new Handler();

    /**
     * Turns a busy count into the waiting view: busy shows it and idle hides it. Increments come
     * from startConnection and the video load; decrements come from the start outcome and the
     * video callbacks.
     */
    private BusyCounter loadingController =
            new BusyCounter(new ValueCallback<Boolean>() {
                @Override
                public void onResult(Boolean busy) {
                    if (busy) {
                        showWaiting();
                    } else {
                        hideWaiting();
                    }
                }
            });

    /**
     * Press state per side button keyed by view id: 1 pressed, 0 released, and -1 for sides other
     * than the one last touched. initSideStates fills it before any touch.
     */
    SparseArray<Byte> sideStates = new SparseArray<>(4);

    /**
     * Shared by all four side buttons. Movement events are dropped, so only changes are sent. Any
     * other action sends the current states, and down, up or cancel first update the touched side.
     * Returning true keeps the button receiving the rest of the gesture.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (TextUtils.isEmpty(gameId)) {
                ToastUtils.showToast("游戏还未启动");
            } else if (event.getAction() != MotionEvent.ACTION_MOVE) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        setSideState(v.getId(), true);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        setSideState(v.getId(), false);
                        break;
                }

                // The move is sent without waiting for the reply; the callback only logs it.
                PlayCommands.sendMove(buildRequest(), new ValueCallback<Boolean>() {
                    @Override
                    public void onResult(Boolean success) {
                        LogUtils.logMessage("GAME-operation success:" + success);
                    }
                });
            }

            return true;
        }
    };

    /**
     * Sets up the screen and starts the connection last, so the side listeners, countdown and
     * video are in place before any game message can arrive.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ViewInjector.inject(this));

        setTitleIcon(R.drawable.galtadex_logo);

        Intent intent =  getIntent();
        // roomData must be present, since it is dereferenced below without a check.
        roomData = (RoomBaseInfo) intent.getSerializableExtra("roomData");

        initSideStates();

        findViewById(R.id.left_s).setOnTouchListener(touchListener);
        findViewById(R.id.right_s).setOnTouchListener(touchListener);
        findViewById(R.id.top_s).setOnTouchListener(touchListener);
        findViewById(R.id.bottom_s).setOnTouchListener(touchListener);

        countdownView.setSeconds(roomData.getPlayTime());
        // When the round time runs out, the down command is sent automatically, as if the button
        // were pressed.
        countdownView.setListener(new CountdownView.CountdownFinishListener() {
            @Override
            public void onFinish() {
                down();
            }
        });

        // Tried now for an already loaded video; if no view is attached yet, onRoomLoaded tries
        // again.
        addControlView();

        LiveVideoManager.getInstance().setAudioMuted(true);
        LiveVideoManager.getInstance().showFirstCamera();

        if (!LiveVideoManager.getInstance().hasVideoView()) {
            // Two, because both onRoomLoaded and onLoadingFinished decrement. The waiting view stays
            // up until both have fired and the start path has balanced its own increment.
            loadingController.add(2);
            LiveVideoManager.getInstance().setListener(new LiveVideoManager.LiveRoomListener() {
                @Override
                public void onRoomLoaded() {
                    loadingController.decrement();
                    addControlView();
                }

                @Override
                public void onLoadingFinished() {
                    loadingController.decrement();
                }

                @Override
                public void onNetworkQuality(int progress, int current, int total) {

                }
            });
        }

        startConnection();
    }

    /**
     * attachBackground may return null when no video is ready, and then nothing is added.
     */
    private void addControlView() {
        AgoraVideoView view = LiveVideoManager.getInstance().attachBackground();
        if (view != null) {
            videoContainer.addView(view);
        }
    }

    /**
     * Every side starts at 0, so the first request built carries defined values for all four.
     */
    private void initSideStates() {
        sideStates.put(R.id.left_s, (byte)0);
        sideStates.put(R.id.top_s, (byte)0);
        sideStates.put(R.id.right_s, (byte)0);
        sideStates.put(R.id.bottom_s, (byte)0);
    }
    /**
     * Rewrites every entry: the touched id gets 1 or 0 and all others get -1. Example: pressing
     * top gives left -1, top 1, right -1, bottom -1, and releasing it gives -1, 0, -1, -1. An id
     * not in the map leaves all four at -1.
     */
    private void setSideState(int viewId, boolean down){
       for (int i =0; i<sideStates.size(); i++) {
           byte b = -1;
          if (sideStates.keyAt(i) == viewId) {
              b = (byte)(down ? 1 : 0);
          }
           sideStates.put(sideStates.keyAt(i), b);
       }
    }

    /**
     * When isFirstCameraShown is false the four states are sent rotated by one place. The order
     * becomes top, right, bottom, left instead of left, top, right, bottom. Any change to the side
     * order must keep both branches in step.
     */
    private MoveRequest.MoveBody buildRequest() {
        // Example with top pressed: the first branch sends -1, 1, -1, -1 and the rotated branch
        // sends 1, -1, -1, -1.
        MoveRequest.MoveBody body = new MoveRequest.MoveBody(roomData.roomId, gameId);

        if (LiveVideoManager.getInstance().isFirstCameraShown()) {
            body.setDirections(sideStates.get(R.id.left_s),
                    sideStates.get(R.id.top_s),
                    sideStates.get(R.id.right_s),
                    sideStates.get(R.id.bottom_s));
        } else {
            body.setDirections(sideStates.get(R.id.top_s),
                    sideStates.get(R.id.right_s),
                    sideStates.get(R.id.bottom_s),
                    sideStates.get(R.id.left_s));
        }

        return body;
    }

    /**
     * The handler is registered before any connect or login so status callbacks reach this
     * activity. If already logged in, the game starts here. Otherwise startGame runs later from
     * onLoginSuccess; while connecting the status callbacks drive the flow. Every path counts
     * once, which the game's begin or failure releases.
     */
    private void startConnection() {
        SocketManager.getInstance().registerHandler(this);
        loadingController.increment();
        if (!SocketManager.getInstance().isLoggedIn()) {
            // A failed login is tried again; isDisconnected is false for it.
            if(SocketManager.getInstance().isDisconnected() || SocketManager.getInstance().isLoginFailed()) {
                if (SocketManager.getInstance().isLoginFailed()) {
                    SocketManager.getInstance().login();
                } else {
                    SocketManager.getInstance().connect();
                }
            }
        } else {
            startGame();
        }
    }

    /**
     * Ends the current round locally. It clears the round flags, hides the waiting view, stops the
     * round countdown and the start timeout, and unregisters from the socket, so a later
     * startConnection must register again. failTime 1 keeps the appeal button for a lost round;
     * other values hide it.
     */
    private void resetState(int failTime) {
        gameId = null;
        gameStarted = false;
        gameOver = false;
        won = false;
        resultWaitingView.setVisibility(View.GONE);

        countdownView.reset();

        // Cancels a pending 15-second start timeout so it cannot fail a round that has already
        // ended.
        handler.removeCallbacksAndMessages(null);

        // 当前的Activity前面是直播间，则不断开连接。如果否则则断开连接。
        if (!ActivityStack.isPreviousActivity(LiveRoomActivity.class)) {
            SocketManager.getInstance().disconnect();
        }

        SocketManager.getInstance().unregisterHandler(this);

        if (failTime != 1) {
            hideRightButton();
        }
    }

    @Override
    protected void onRightClick() {
        // Needs a round id from onStarted; reportGameId outlives resetState, so a finished round
        // can still be appealed.
        if (!TextUtils.isEmpty(reportGameId)) {
            List<String> sources = new ArrayList<>(3);
            sources.add("机器未启动");
            sources.add("娃娃出货未识别");
            sources.add("机器故障");

            reportDialog = SelectDialog.showSelector("申诉原因", sources, new SelectCallback<SelectDialog, Integer, String>() {
                @Override
                public void onSelect(SelectDialog dialog, Integer position, String s) {
                    // A negative position is skipped; otherwise the chosen reason text is sent
                    // together with the round id.
                    if (position >= 0) {
                        PlayApi.createAppeal(reportGameId, s, new ResponseCallback<Void>() {
                            @Override
                            public void onError(HttpClient caller, RequestResult result) {
                                ToastUtils.showToast(result.toString());
                            }

                            @Override
                            public void onSuccess(HttpClient caller, Void data) {
                                ToastUtils.showToast("申诉成功");
                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LiveVideoManager.getInstance().startMusic();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LiveVideoManager.getInstance().stopMusic();
    }

    /**
     * The dialogs are dismissed before the state reset so none of them outlives the activity.
     */
    @Override
    protected void onDestroy() {
        if (reportDialog != null && reportDialog.isShowing()) {
            reportDialog.dismiss();
            reportDialog = null;
        }

        if (resultDialog != null && resultDialog.isShowing()) {
            resultDialog.dismiss();
            resultDialog = null;
        }

        resetState(0);
        // A running "again" countdown ends with the screen.
        countdownTimer.removeCallbacks(null);

        super.onDestroy();
    }

    /**
     * A disconnect ends the screen only while a round id exists; before that it is only logged.
     */
    @StatusListener(statuses = 4)
    private void onDisConnected(int status) {
        LogUtils.logMessage("GAME-onDisConnected");
        if (!TextUtils.isEmpty(gameId)) {
            resetState(0);
            ToastUtils.showToast("网络连接失败");
            finish();
        }
    }

    @StatusListener(statuses = 0)
    private void onConnecting(int status) {
        LogUtils.logMessage("GAME-onConnecting");
    }

    @StatusListener(statuses = 1)
    private void onConnected(int status) {
        LogUtils.logMessage("GAME-onConnected");
    }

    /**
     * A successful login, whether started by startConnection or by a retry, leads straight to the
     * game request.
     */
    @StatusListener(statuses = 2)
    private void onLoginSuccess(int status) {
        LogUtils.logMessage("GAME-onLoginSuccess");
        startGame();
    }

    /**
     * Reported as start failure 1, which balances the increment made in startConnection.
     */
    @StatusListener(statuses = 3)
    private void onLoginFailed(int status) {
        LogUtils.logMessage("GAME-onLoginFailed");
        onStartFailed(1);
    }

    /**
     * Messages for other rounds, or ones arriving after resetState cleared gameId, are ignored.
     */
    @OnMessage(value = GameOverResponse.class)
    private void onGetGameCallbackMsg(GameOverResponse message) {
        if (!TextUtils.isEmpty(gameId)
                && gameId.equals(message.getResult().gameId)) {
            LogUtils.logMessage("GAME-onGetGameCallbackMsg started:" + message.getResult().start +
                    " over:" + message.getResult().over
                    + " win:" + message.getResult().win);
            // The start flag counts only once; it releases the waiting state and starts the round
            // clock.
            if (!gameStarted && message.getResult().start == 1) {
                gameStarted = true;
                onGameBegin();
            }

            // The win is recorded first, so a message that ends the game with a win shows it.
            if (gameId != null && message.getResult().win == 1) {
                markWon();
            }

            // onGameOver calls resetState, which clears gameId, so later messages for this round
            // no longer pass the first check.
            if (!gameOver && message.getResult().over == 1) {
                gameOver = true;
                onGameOver();
            }
        }
    }

    /**
     * If requestGameId returns false, the request was not sent and the start fails with code 3.
     * Otherwise the callback picks a path: a non-empty id starts the round, code 1013 takes the
     * recharge path, 1011 or 1012 the in-progress path, and anything else is failure 2. Results
     * that arrive once isAvailable() is false are dropped.
     */
    private void startGame() {
        boolean start = PlayCommands.requestGameId(roomData.roomId, new ResultCallback<Integer, String>() {
            @Override
            public void onResult(Integer code, String s) {
                if (isAvailable()) {
                    if (!TextUtils.isEmpty(s)) {
                        onStarted(s);
                    } else if (code == 1013) {
                        onCoinNotEnough();
                    } else if (code == 1011 || code == 1012) {
                        onGameInProgress();
                    } else {
                        onStartFailed(2);
                    }
                }
            }
        });

        if (!start) {
            onStartFailed(3);
        }
    }

    /**
     * The waiting view stays up here. onGameBegin releases it when the server reports the start;
     * otherwise the timeout does.
     */
    private void onStarted(String result) {
        LogUtils.logMessage("GAME-onStarted-" + result);
        gameId = result;
        reportGameId = result;
        setRightText("申诉");
        // Fails the start if the game has not begun within 15 seconds
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onStartFailed(4);
            }
        }, 15000);
    }

    /**
     * Each start outcome path decrements once, to balance the increment in startConnection, before
     * resetting.
     */
    private void onGameInProgress() {
        loadingController.decrement();
        resetState(0);
        ToastUtils.showToast("正在游戏中，请稍后重试");
        finish();
    }

    private void onCoinNotEnough() {
        LogUtils.logMessage("GAME-onStartFailedCoinNotEnough");
        loadingController.decrement();
        resetState(0);
        ToastUtils.showToast("余币不足，请充值");
        // CLEAR_TOP with SINGLE_TOP returns to an existing room screen if one is on the stack,
        // passing it the recharge flag.
        Intent intent = new Intent(this, LiveRoomActivity.class);
        intent.putExtra("recharge", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * The code only reaches the log: 1 login failed, 2 unrecognised server reply, 3 request not
     * sent, 4 no start within 15 seconds.
     */
    private void onStartFailed(int code) {
        LogUtils.logMessage("GAME-onStartFailed-" + code);
        loadingController.decrement();
        resetState(0);
        // Any button closes the screen.
        DialogUtil.showAlertWithListener("提示", "启动失败，请稍候重试",
                new TwoButtonDialog.OnButtonClickListener() {
                    @Override
                    public boolean onClick(int buttonIndex) {
                        finish();
                        return true;
                    }
                });
    }

    /**
     * Clearing handler cancels the 15-second start timeout posted in onStarted.
     */
    private void onGameBegin() {
        handler.removeCallbacksAndMessages(null);
        LogUtils.logMessage("GAME-onGameStated");
        loadingController.decrement();
        countdownView.start();
    }

    /**
     * A win ends on the result dialog with the appeal button hidden. A loss opens the 8-second
     * retry window and keeps the appeal button through resetState(1).
     */
    private void onGameOver() {
        LogUtils.logMessage("GAME-onGameOver");
        if (won) {
            showResultDialog();
            resetState(0);
        } else {
            enterRetryState();
            resetState(1);
        }
    }

    private void markWon() {
        won = true;
    }

    /**
     * Close and timeout leave the room, share goes through the share request, and replay starts a
     * new round on this screen through startConnection.
     */
    private void showResultDialog() {
        resultDialog = new GameOverDialog(this, roomData);
        resultDialog.setListener(new GameOverDialog.Listener() {
            @Override
            public void onClose() {
                leaveGame();
            }

            @Override
            public void onTimeout() {
                leaveGame();
            }

            @Override
            public void onShare() {
                onResultConfirmed();
            }

            @Override
            public void onReplay() {
                startConnection();
            }
        });
        resultDialog.show();
    }

    private void startCountdown() {
        startTime = SystemClock.uptimeMillis();
        tickCountdown();
    }

    /**
     * Recomputes elapsed whole seconds from startTime on each tick, clamped to 8. Example: 3.4 s
     * after the start the offset is 3 and the label reads (5s); at 8 s or later it reads (0s) and
     * leaveGame runs. Ticks after exitRetryState do nothing because countingDown is false.
     */
    private void tickCountdown() {
        if (countingDown) {
            long offset = (SystemClock.uptimeMillis() - startTime) / 1000;
            if (offset > 8) {
                offset = 8;
            }

            againTimeView.setText(String.format("(%ds)", 8 - offset));
            if (offset == 8) {
                leaveGame();
            } else {
                countdownTimer.removeCallbacks(null);
                countdownTimer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tickCountdown();
                    }
                }, 1000);
            }
        }
    }

    /**
     * Clearing countingDown makes any pending tick do nothing and turns the down button back into
     * the catch action.
     */
    private void exitRetryState() {
        countdownTimer.removeCallbacks(null);
        countingDown = false;
        againTimeView.setText("");
        againTimeView.setVisibility(View.GONE);
        downButton.setImageResource(R.drawable.btn_catch);
    }

    /**
     * countingDown is set before the ticks start, because tickCountdown does nothing without it,
     * and the play-again image marks that down() will now start a new round.
     */
    private void enterRetryState() {
        gameFailedView.show();
        countingDown = true;
        againTimeView.setText("");
        againTimeView.setVisibility(View.VISIBLE);
        downButton.setImageResource(R.drawable.btn_again_play);
        startCountdown();
    }

    /**
     * Asks before leaving. Button index 1 tells the server to end a running round and closes the
     * screen; any other index only closes the dialog.
     */
    @Override
    protected void onBack() {
        DialogUtil.showNonCancelableAlertWithListener("提示", "确认离开", new TwoButtonDialog.OnButtonClickListener() {
            @Override
            public boolean onClick(int buttonIndex) {
                if (buttonIndex == 1) {
                    if (!TextUtils.isEmpty(gameId)) {
                        PlayApi.finishGame(roomData.roomId, gameId, null);
                    }
                    finish();
                }
                return true;
            }
        });
    }

    private void onResultConfirmed() {
        shareResult();
    }

    /**
     * Without network it only shows a toast and stays on the screen. Otherwise each server outcome
     * ends by finishing the screen, on success after the image is downloaded and shared.
     */
    private void shareResult() {

        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.showToast(getString(R.string.error_unnet));
            return;
        }

        showLoadingDialog("");

        PlayApi.getShareInfo("1", reportGameId, new ResponseCallback<ShareInfo>() {
            @Override
            public void onError(HttpClient caller, RequestResult result) {
                PlayActivity.this.dismissLoadingDialog();
                if (result != null) {
                    ToastUtils.showToast(result.message);
                }
                PlayActivity.this.finish();
            }

            @Override
            public void onSuccess(HttpClient caller, ShareInfo data) {
                if (data != null) {
                    CommonUtils.downloadImageAndShare(PlayActivity.this, data, false, new ValueCallback<Void>() {
                        @Override
                        public void onResult(Void data) {
                            PlayActivity.this.finish();
                        }
                    });

                } else {
                    PlayActivity.this.dismissLoadingDialog();
                    PlayActivity.this.finish();
                }
            }
        });
    }

    /**
     * Works in three modes. During the retry window it starts a new round, and with no round it
     * warns. During a round it sends a move with down set to 1, shows the waiting view if the send
     * was accepted, and stops the round countdown either way.
     */
    @OnClick(R.id.btn_down)
    private void down() {
        if (countingDown) {
            exitRetryState();
            startConnection();
        } else if (TextUtils.isEmpty(gameId)) {
            ToastUtils.showToast("游戏还未启动");
        } else {
            MoveRequest.MoveBody body = new MoveRequest.MoveBody(roomData.roomId, gameId);
            body.down = 1;

            boolean result = PlayCommands.sendMove(body, new ValueCallback<Boolean>() {

                @Override
                public void onResult(Boolean success) {
                    LogUtils.logMessage("GAME-down success:" + success);
                    if (success) {

                    }
                }
            });

            if (!result) {
                ToastUtils.showToast("操作失败");
            } else {
                resultWaitingView.setVisibility(View.VISIBLE);
            }

            countdownView.stop();
        }
    }

    @OnClick(R.id.btn_camera)
    private void switchCamera(){
        LiveVideoManager.getInstance().switchCamera();
    }

    /**
     * Uses reportGameId, so a round already cleared by resetState is still reported as finished;
     * if no round was ever started it just closes.
     */
    private void leaveGame() {
        if (!TextUtils.isEmpty(reportGameId)) {
            PlayApi.finishGame(roomData.roomId, reportGameId, null);
        }
        finish();
    }
}
