/*
 * Stand-in for DanmakuFlameMaster's IDanmakuView: what the app drives a danmaku (scrolling comment)
 * view through. The stand-in DanmakuView implements it. Not the real library.
 */
package master.flame.danmaku.controller;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public interface IDanmakuView {
    void setCallback(DrawHandler.Callback callback);

    void prepare(BaseDanmakuParser parser, DanmakuContext context);

    void start();

    void enableDanmakuDrawingCache(boolean enable);

    void show();

    void hide();

    void release();

    long getCurrentTime();

    void addDanmaku(BaseDanmaku item);
}
