/*
 * Rate-limits input across the whole app through one static timestamp. A touch ACTION_DOWN or an
 * Enter-key ACTION_DOWN that arrives less than 500 ms after the last accepted one is flagged as a
 * duplicate; each accepted event resets the timestamp.
 */
package cn.galtadex.cupid.android.agora.ui;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

public class EventDebouncer {
    private static final org.slf4j.Logger log = org.slf4j.LoggerFactory.getLogger(EventDebouncer.class);

    // Time of the last accepted event, shared by touch and key events
    private static long lastEventTime = -1;

    // A down event within 500 ms of the last accepted one is reported as a duplicate
    static final boolean isDuplicateTouch(MotionEvent event, View view) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A rejected down leaves lastEventTime unchanged, so the window runs from the last
            // accepted event: accepted at 1000 ms, rejected at 1300, accepted at 1600 because 600
            // is not under 500. elapsedRealtime is monotonic, so wall-clock changes don't affect
            // it.
            if (lastEventTime != -1 && ((SystemClock.elapsedRealtime() - lastEventTime) < 500)) {
                log.warn("too many touch events " + view + " " + event.getAction());
                return true;
            } else {
                lastEventTime = SystemClock.elapsedRealtime();
            }
        }
        return false;

    }

    /**
     * Uses the same shared window as touches; keys other than Enter, and actions other than down,
     * never count.
     */
    static final boolean isDuplicateKey(KeyEvent event, View view) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                if (lastEventTime != -1 && ((SystemClock.elapsedRealtime() - lastEventTime) < 500)) {
                    log.warn("too many key events " + view + " " + event.getAction());
                    return true;
                } else {
                    lastEventTime = SystemClock.elapsedRealtime();
                }
            }
        }
        return false;

    }
}
