/*
 * Stand-in for DanmakuFlameMaster's IDanmakus: a collection of comments. Not the real library.
 */
package master.flame.danmaku.danmaku.model;

import java.util.List;

public interface IDanmakus {
    void addItem(BaseDanmaku item);

    void clear();

    int size();

    /** A copy of the comments, in the order they were added. */
    List<BaseDanmaku> getItems();
}
