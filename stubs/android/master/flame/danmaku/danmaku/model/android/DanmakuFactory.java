/*
 * Stand-in for DanmakuFlameMaster's danmaku factory (DanmakuContext.mDanmakuFactory): makes empty
 * comments of a type. Not the real library.
 */
package master.flame.danmaku.danmaku.model.android;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public class DanmakuFactory {

    public BaseDanmaku createDanmaku(int type) {
        return new BaseDanmaku(type);
    }
}
