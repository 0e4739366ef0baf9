/*
 * Stand-in for DanmakuFlameMaster's IDisplayer: the style constant the app names. Not the real
 * library.
 */
package master.flame.danmaku.danmaku.model;

public interface IDisplayer {
    /** Text drawn with an outline. */
    int DANMAKU_STYLE_STROKEN = 2;
}
