/*
 * Stand-in for DanmakuFlameMaster's BaseDanmakuParser: gives a danmaku view its first comments, from
 * the subclass's parse(). Not the real library.
 */
package master.flame.danmaku.danmaku.parser;

import master.flame.danmaku.danmaku.model.IDanmakus;

public abstract class BaseDanmakuParser {
    private IDanmakus danmakus;

    protected abstract IDanmakus parse();

    /** The comments parse() gives, parsed once. */
    public IDanmakus getDanmakus() {
        if (danmakus == null) {
            danmakus = parse();
        }
        return danmakus;
    }
}
