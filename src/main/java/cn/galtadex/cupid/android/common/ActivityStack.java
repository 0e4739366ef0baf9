/*
 * Tracks the open screens in one static list, and every access to it locks on the class. It also
 * starts new screens from whichever screen is on top. The start helpers build an Intent for the
 * target class with the application as context, add flags or extras, and then go through start,
 * which needs App.getInstance to be set. The queries return copies or single elements, so callers
 * never hold the live list.
 */
package cn.galtadex.cupid.android.common;

import android.app.Activity;
import android.content.Intent;

import cn.galtadex.cupid.android.App;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The live screens, oldest first. BaseActivity adds a screen in onCreate and removes it in
 * onDestroy, so the last one is the screen on top.
 */
public class ActivityStack {

    /**
     * Insertion order is the stack order. The list holds strong references, so a screen stays
     * reachable until removeActivity runs for it.
     */
    private static final List<Activity> activities = new ArrayList<>();

    public static synchronized void addActivity(Activity activity) {
        // Adding the same screen twice keeps its first position instead of moving it to the top.
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public static synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * The most recently added screen, or null when there is none.
     */
    public static synchronized Activity getTopActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    public static synchronized int getActivityCount() {
        return activities.size();
    }

    /**
     * A copy of the screens, oldest first; its size is getActivityCount().
     */
    public static synchronized List<Activity> getActivities() {
        return new ArrayList<>(activities);
    }

    /**
     * True when the screen just below the top one is an instance of cls.
     */
    public static synchronized boolean isPreviousActivity(Class<?> cls) {
        int count = activities.size();
        // With one screen or none the answer is false. For example, with [Home, Room, Play] this
        // checks whether Room is an instance of cls.
        return count > 1 && cls.isInstance(activities.get(count - 2));
    }

    /**
     * Finishes every screen except the top one and keeps only the top one in the stack.
     */
    public static synchronized void finishOthersAndTrim() {
        // finish only requests the close. When onDestroy later calls removeActivity for those
        // screens, it finds nothing, because the list is cleared here first.
        Activity top = getTopActivity();
        for (Activity activity : activities) {
            if (activity != top) {
                activity.finish();
            }
        }
        activities.clear();
        if (top != null) {
            activities.add(top);
        }
    }

    public static void startActivity(Class<?> cls) {
        start(newIntent(cls));
    }

    public static void startActivity(Class<?> cls, int flags) {
        start(newIntent(cls).addFlags(flags));
    }

    public static void startActivity(Class<?> cls, int flags, String key, String value) {
        start(newIntent(cls).addFlags(flags).putExtra(key, value));
    }

    /**
     * One extra; a String value is read back with getStringExtra.
     */
    public static void startActivity(Class<?> cls, String key, Serializable value) {
        start(newIntent(cls).putExtra(key, value));
    }

    public static void startActivity(Class<?> cls, String key1, String value1, String key2, String value2) {
        start(newIntent(cls).putExtra(key1, value1).putExtra(key2, value2));
    }

    /**
     * The application context works for any target class. start adds NEW_TASK for the case where
     * no screen exists to launch from.
     */
    private static Intent newIntent(Class<?> cls) {
        return new Intent(App.getInstance(), cls);
    }

    /**
     * Starts from the top screen. With no screen (e.g. from a push receiver) it starts from the
     * application in a new task.
     */
    private static void start(Intent intent) {
        Activity top = getTopActivity();
        if (top != null) {
            top.startActivity(intent);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            App.getInstance().startActivity(intent);
        }
    }
}
