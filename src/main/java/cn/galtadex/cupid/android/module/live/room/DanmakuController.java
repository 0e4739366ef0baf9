/*
 * Drives a scrolling-comment overlay through the danmaku library. The constructor converts sizes
 * to pixels and builds a shared style context. setDanmakuView then prepares the view with an empty
 * parser and starts it once the view reports it is prepared. sendDanmaku queues live comments at
 * the view's current time. Until a view is attached, or after release, show, hide and sendDanmaku
 * leave the view untouched.
 */
package cn.galtadex.cupid.android.module.live.room;

import android.content.Context;
import android.graphics.Color;

import cn.galtadex.cupid.android.R;
import cn.galtadex.cupid.android.utils.ScreenUtils;

import java.util.HashMap;

import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.IDisplayer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public class DanmakuController {

    private IDanmakuView danmakuView;
    /**
     * These start as sp and dp values; the constructor replaces them with pixel sizes before any
     * comment is built.
     */
    private float textSize = 12;
    /**
     * Records the last show or hide call, even when no view was attached.
     */
    private boolean visible;
    private int padding = 5;
    private DanmakuContext danmakuContext;
    private Context context;

    public DanmakuController(Context context) {
        this.context = context;
        padding = ScreenUtils.dp2px(padding);
        textSize = ScreenUtils.sp2px(textSize);
        initDanmakuContext();
    }

    public void setDanmakuView(IDanmakuView danmakuView) {
        this.danmakuView = danmakuView;
        prepareDanmaku();
    }

    private void initDanmakuContext() {
        int maxLines = 4;
        HashMap<Integer, Integer> maxLinesPair = new HashMap<>();
        maxLinesPair.put(BaseDanmaku.TYPE_SCROLL_RL, maxLines); // 滚动弹幕最大显示4行
        HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<>();
        // Scrolling and top-fixed comments are kept from overlapping one another.
        overlappingEnablePair.put(BaseDanmaku.TYPE_SCROLL_RL, true);
        overlappingEnablePair.put(BaseDanmaku.TYPE_FIX_TOP, true);
        // 设置弹幕样式
        danmakuContext = DanmakuContext.create();
        // Stroked text of width 4, no merging of identical comments, scrolling at 1.5 times the
        // default speed and text scaled by 1.2.
        danmakuContext.setDanmakuStyle(IDisplayer.DANMAKU_STYLE_STROKEN, 4).setDuplicateMergingEnabled(false)
                .setScrollSpeedFactor(1.5f).setScaleTextSize(1.2f)
                .setMaximumLines(maxLinesPair)
                .preventOverlapping(overlappingEnablePair);
    }

    private void prepareDanmaku() {
        if (danmakuView != null) {
            danmakuView.setCallback(new master.flame.danmaku.controller.DrawHandler.Callback() {
                @Override
                public void updateTimer(DanmakuTimer timer) {
                }

                @Override
                public void drawingFinished() {
                }

                @Override
                public void danmakuShown(BaseDanmaku danmaku) {
                }

                @Override
                public void prepared() {
                    // Playback begins only after the view reports it is prepared.
                    danmakuView.start();
                }
            });
        }
        danmakuView.prepare(new BaseDanmakuParser() {
            @Override
            protected IDanmakus parse() {
                // The parser yields an empty set, so the view starts with no comments and every
                // comment shown arrives through addDanmaku.
                return createDanmakus();
            }

            protected Danmakus createDanmakus() {
                return new Danmakus();
            }
        }, danmakuContext);
        danmakuView.enableDanmakuDrawingCache(true);
        show();
    }

    public void hide() {
        if (danmakuView != null) {
            danmakuView.hide();
        }
        visible = false;
    }

    public void show() {
        if (danmakuView != null) {
            danmakuView.show();
        }
        visible = true;
    }

    public boolean isShown() {
        return visible;
    }

    public void release() {
        if (danmakuView != null) {
            danmakuView.release();
            // Dropping the reference makes later show, hide and send calls no-ops until
            // setDanmakuView is called again.
            danmakuView = null;
        }
    }

    public void sendDanmaku(String content) {
        addDanmaku(content, 0);
    }

    private void addDanmaku(String content, int time) {
        // Each comment scrolls from right to left; nothing is added when the factory returns null
        // or no view is set.
        BaseDanmaku danmaku = danmakuContext.mDanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
        if (danmaku == null || danmakuView == null) {
            return;
        }
        danmaku.text = content;
        danmaku.padding = padding;
        danmaku.priority = 0;
        danmaku.isLive = true;
        danmaku.textShadowColor = Color.WHITE;
        // time is an offset in seconds from the view's current time: 0 shows the comment now, 3
        // schedules it 3000 ms later; sendDanmaku always passes 0.
        danmaku.setTime(danmakuView.getCurrentTime() + (time * 1000L));
        danmaku.textSize = textSize;
        danmaku.textColor = context.getResources().getColor(R.color.c3);
        danmakuView.addDanmaku(danmaku);
    }
}
