/*
 * Walks through the app's screens from launch. It opens LauncherActivity, then repeatedly moves
 * the clock forward and opens each screen that gets started, printing each screen's class and
 * visible texts.
 */
package cn.galtadex.cupid.android;

import android.app.Activity;
import android.content.Intent;

import cn.galtadex.cupid.android.module.common.activity.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: launches the app from its launcher screen under Robolectric against stubs/server and
 * prints each screen it reaches. Run with `mvn -B -q test -Dtest=AppStart`.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Host host = new Host();
        System.out.println("stubs/server at " + host.server.baseUrl());
        Activity screen = host.open(LauncherActivity.class, new Intent(Intent.ACTION_MAIN));
        print(screen);
        // The splash waits 1.5 s after the version check, then opens the next screen.
        for (int i = 0; i < 20; i++) {
            // Twenty rounds of 100 ms move the clock 2 s, past the 1.5 s wait, and the 50 ms real
            // sleep each round gives work off the main thread time to finish.
            Host.advance(100);
            Thread.sleep(50);
            Intent next = Host.nextStarted();
            if (next != null) {
                // The started Intent names its screen by class name, and asSubclass fails here if
                // that class is not an Activity.
                screen = host.open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
                print(screen);
            }
        }
        host.close();
    }

    private static void print(Activity screen) {
        System.out.println("screen: " + screen.getClass().getSimpleName() + " "
                + Host.texts(screen.getWindow().getDecorView()));
    }
}
