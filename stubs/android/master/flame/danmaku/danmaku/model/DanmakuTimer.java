/*
 * Stand-in for DanmakuFlameMaster's DanmakuTimer: the type of DrawHandler.Callback.updateTimer's
 * argument. The stand-in view never sends timer updates. Not the real library.
 */
package master.flame.danmaku.danmaku.model;

public class DanmakuTimer {
}
