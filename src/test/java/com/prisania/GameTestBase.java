/*
 * Base for the Robolectric tests: each test gets a fresh game activity and an empty message log.
 * It also provides helpers to install a launchable app, answer a permission request and drain the
 * main looper.
 */
package com.prisania;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

/** Starts the game's activity, as the Unity player does, before each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
    protected Activity activity;

    @Before
    public void startGame() {
        // The message list is static and would otherwise carry over from the previous test.
        UnityPlayer.sentMessages.clear();
        activity = Robolectric.buildActivity(DPUnityPlayerActivity.class).setup().get();
    }

    /** Installs pkg with a launcher activity, so that it has a launch intent. */
    protected void installLaunchable(String pkg) {
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        // Repeat calls for the same package do not add a second activity.
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }

    /** Answers the permission request that the activity started, as the system's dialog does. */
    protected void answerPermissionRequest(String permission, boolean granted) {
        // requestPermissions starts the request as an activity for result. A result carrying these
        // extras makes the activity dispatch onRequestPermissionsResult.
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{permission})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS",
                        new int[]{granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        // Needs a request that is still waiting, and answers only one permission per call.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, answer);
        idle();
    }

    protected static void idle() {
        // Runs everything posted to the main looper, such as fragment transactions and callbacks
        // posted there.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
