/*
 * Modal dialog shown when a game ends, with the product picture and name and buttons to share,
 * replay or close. Once created, it counts down eight seconds on the replay button; if no button
 * is pressed in time it dismisses itself and calls onTimeout. Each way out tells the listener,
 * clears the handler and sets closed, which stops any tick still queued from acting.
 */
package cn.galtadex.cupid.android.module.play.gameover;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galtadex.cupid.android.R;
import cn.galtadex.cupid.android.common.dialog.BaseDialog;
import cn.galtadex.cupid.android.common.inject.BindView;
import cn.galtadex.cupid.android.common.inject.OnClick;
import cn.galtadex.cupid.android.common.inject.ViewInjector;
import cn.galtadex.cupid.android.module.live.data.RoomBaseInfo;
import cn.galtadex.cupid.android.utils.AnimationHelper;
import cn.galtadex.cupid.android.utils.ImageLoader;
import cn.galtadex.cupid.android.utils.LeakFreeHandler;

@BindView(R.layout.dialog_game_over)
public class GameOverDialog extends BaseDialog {

  @BindView(R.id.iv_image)
  private ImageView coverImage;
  @BindView(R.id.tv_content)
  private TextView contentText;
  @BindView(R.id.btn_right)
  private Button rightButton;

  private RoomBaseInfo gameInfo;

  private Listener listener;

  /**
   * Starts true and becomes false only in onCreate; while it is true, updateCountdown does
   * nothing.
   */
  private boolean closed = true;

  private long openTime;

  private LeakFreeHandler countdownHandler = new LeakFreeHandler();

  public interface Listener {
    void onClose();

    void onReplay();

    void onShare();

    void onTimeout();
  }

  public GameOverDialog(Context context, RoomBaseInfo gameInfo) {
    super(context);
    // Not cancelable, so the dialog is left through a button or the timeout.
    setCancelable(false);
    this.gameInfo = gameInfo;
    // Runs in the constructor, so the bound views must already exist once super returns.
    bindData();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The countdown starts only when the dialog is first created, not at construction.
    AnimationHelper.showWithAnimation(contentView, 1, null);
    closed = false;
    startCountdown();
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    super.onDismiss(dialog);
    countdownHandler.removeCallbacks(null);
  }

  @Override
  public void onCancel(DialogInterface dialog) {
    super.onCancel(dialog);
    countdownHandler.removeCallbacks(null);
  }

  @Override
  protected View createContentView() {
    return ViewInjector.inject(this);
  }

  @OnClick(R.id.btn_left)
  private void onLeftClick() {
    if (listener != null) {
      listener.onShare();
    }
    countdownHandler.removeCallbacks(null);
    closed = true;
    dismiss();
  }

  @OnClick(R.id.btn_right)
  private void onRightClick() {
    if (listener != null) {
      listener.onReplay();
    }
    countdownHandler.removeCallbacks(null);
    closed = true;
    dismiss();
  }

  @OnClick(R.id.btn_close)
  private void close() {
    if (listener != null) {
      listener.onClose();
    }
    countdownHandler.removeCallbacks(null);
    closed = true;
    dismiss();
  }

  public void setListener(Listener listener) {
    this.listener = listener;
  }

  /**
   * 绑定数据
   */
  private void bindData() {
    // Initial label; the first countdown tick replaces it.
    rightButton.setText("再玩一局(10)");
    contentText.setText(gameInfo.productName);
    ImageLoader.loadImage(coverImage, gameInfo.getFirstProductPic(), null);
  }


  /**
   * 开始倒计时
   */
  private void startCountdown() {
    openTime = SystemClock.uptimeMillis();
    updateCountdown();
  }

  /**
   * 更新倒计时
   */
  private void updateCountdown() {
    if (!closed) {

      // Whole seconds since opening, on the uptime clock; for example, 3500 ms gives 3 and the
      // button shows 5.
      long past = (SystemClock.uptimeMillis() - openTime) / 1000;

      // A late tick cannot push the shown count below zero.
      if (past > 8) {
        past = 8;
      }
      rightButton.setText(String.format("再玩一局(%d)", 8 - past));
      // On reaching 8 the dialog dismisses first and then reports onTimeout. closed stops any
      // further ticks.
      if (past == 8) {
        closed = true;
        if (isShowing()) {
          dismiss();
        }
        if (listener != null) {
          listener.onTimeout();
        }
      } else {
        countdownHandler.removeCallbacks(null);
        // Each tick schedules the next one a second later until the count reaches 8.
        countdownHandler.postDelayed(new Runnable() {
          @Override
          public void run() {
            updateCountdown();
          }
        }, 1000);
      }
    }
  }
}
