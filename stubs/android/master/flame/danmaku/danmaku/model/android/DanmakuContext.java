/*
 * Stand-in for DanmakuFlameMaster's DanmakuContext: the settings a danmaku view draws with. The
 * stand-in view uses the text scale and the maximum lines per type; the stroke style, merging,
 * speed and overlap settings are accepted and have no effect on its plain drawing.
 * Not the real library.
 */
package master.flame.danmaku.danmaku.model.android;

import java.util.HashMap;
import java.util.Map;

public class DanmakuContext {
    public final DanmakuFactory mDanmakuFactory = new DanmakuFactory();

    private float scaleTextSize = 1f;
    private final Map<Integer, Integer> maximumLines = new HashMap<>();

    public static DanmakuContext create() {
        return new DanmakuContext();
    }

    public DanmakuContext setDanmakuStyle(int style, float... values) {
        return this;
    }

    public DanmakuContext setDuplicateMergingEnabled(boolean enabled) {
        return this;
    }

    public DanmakuContext setScrollSpeedFactor(float factor) {
        return this;
    }

    public DanmakuContext setScaleTextSize(float scale) {
        this.scaleTextSize = scale;
        return this;
    }

    /** Lines each comment type may use, by type; a type not named has no limit. */
    public DanmakuContext setMaximumLines(Map<Integer, Integer> linesByType) {
        maximumLines.clear();
        if (linesByType != null) {
            maximumLines.putAll(linesByType);
        }
        return this;
    }

    public DanmakuContext preventOverlapping(Map<Integer, Boolean> enabledByType) {
        return this;
    }

    public float getScaleTextSize() {
        return scaleTextSize;
    }

    /** The line limit for the type, 0 when it has none. */
    public int getMaximumLines(int type) {
        Integer lines = maximumLines.get(type);
        return lines != null ? lines : 0;
    }
}
