/*
 * Stand-in for an outside page-tracking (analytics) SDK's per-screen pause/resume hooks, which
 * BaseActivity calls from onPause and onResume. No registry serves that SDK, so this plain class
 * keeps the shrunk name the code uses. Nothing in the app depends on what they do; here they do
 * nothing. Not the real SDK.
 */
package com.f.a;

import android.content.Context;

public class b_2 {

    /** Page-tracking hook called from BaseActivity.onPause. */
    public static void a(Context context) {
    }

    /** Page-tracking hook called from BaseActivity.onResume. */
    public static void b(Context context) {
    }
}
