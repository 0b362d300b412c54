/*
 * Robolectric tests for cross-app linking. They cover deep links that save an access point into
 * the activity's preferences, launching another installed game with portal extras, and reading how
 * this game itself arrived. They also cover opening store pages, including when no activity can
 * handle the intent.
 */
package com.prisania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.prisania.applinker.AppLinker;
import com.prisania.cp3androidhelper.CP3AndroidHelper;
import com.prisania.dpmycenter.AboutAppReviewHelper;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AppLinkerTest extends GameTestBase {
    /**
     * Installed per test through installLaunchable; the missing package is never installed.
     */
    private static final String OTHER = "com.prisania.othergame";

    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void deepLinkSavesTheAccessPoint() {
        // The value of the accesspoint query parameter is what gets stored.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("prisania://open?accesspoint=garden"));
        Robolectric.buildActivity(DPUnityPlayerActivity.class, link).setup();
        assertEquals("garden", accessPoint());

        // A link delivered to an already running activity through newIntent overwrites the saved
        // value.
        Robolectric.buildActivity(DPUnityPlayerActivity.class).setup()
                .newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("prisania://open?accesspoint=lake")));
        assertEquals("lake", accessPoint());
    }

    @Test
    public void emptyAccessPointSavesNothing() {
        // An empty value stores nothing, so the key stays absent.
        Robolectric.buildActivity(DPUnityPlayerActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("prisania://open?accesspoint="))).setup();
        assertNull(accessPoint());
    }

    private String accessPoint() {
        // Reads straight from the preferences file that the deep link is saved into.
        return activity.getSharedPreferences(activity.getPackageName() + ".v2.playerprefs", Context.MODE_PRIVATE)
                .getString("AccessPointKey", null);
    }

    @Test
    public void installedCheck() {
        installLaunchable(OTHER);
        assertTrue(AppLinker.isAppInstalled(OTHER));
        assertTrue(CP3AndroidHelper.IsAppInstalled(OTHER));
        assertFalse(AppLinker.isAppInstalled("com.prisania.missing"));
        assertFalse(CP3AndroidHelper.IsAppInstalled("com.prisania.missing"));
    }

    @Test
    public void tryOpenAppStartsTheAppWithPortalExtras() {
        installLaunchable(OTHER);
        // Extras are keyed with the target package name as prefix: 7 goes into usedPortal and 12
        // into targetSceneID.
        assertTrue(AppLinker.tryOpenApp(OTHER, 7, 12));
        Intent intent = started();
        assertEquals(OTHER, intent.getComponent().getPackageName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals(7, intent.getIntExtra(OTHER + ".usedPortal", -1));
        assertEquals(12, intent.getIntExtra(OTHER + ".targetSceneID", 0));

        // With 30800 the ID goes under specialTargetSceneID and the plain key is left out, so the
        // key chosen depends on the ID's value.
        assertTrue(AppLinker.tryOpenApp(OTHER, 7, 30800));
        intent = started();
        assertEquals(30800, intent.getIntExtra(OTHER + ".specialTargetSceneID", 0));
        assertFalse(intent.hasExtra(OTHER + ".targetSceneID"));

        assertFalse(AppLinker.tryOpenApp("com.prisania.missing", 7, 12));
    }

    @Test
    public void arrivingThroughAPortalAndReset() {
        // These are the values when the game was not opened through a portal.
        assertEquals(-1, AppLinker.getSourceGameID());
        assertEquals(0, AppLinker.getTargetSceneID());

        String pkg = activity.getPackageName();
        // An arrival carries this game's own package name as prefix, the same scheme tryOpenApp
        // writes for the other game.
        Robolectric.buildActivity(DPUnityPlayerActivity.class, new Intent()
                .putExtra(pkg + ".usedPortal", 7).putExtra(pkg + ".specialTargetSceneID", 30900)).setup();
        assertEquals(7, AppLinker.getSourceGameID());
        assertEquals(30900, AppLinker.getTargetSceneID());

        AppLinker.resetOpennedFromPortal();
        assertEquals(-1, AppLinker.getSourceGameID());
        assertEquals(0, AppLinker.getTargetSceneID());
    }

    @Test
    public void storePagesAreOpened() {
        AppLinker.openGooglePlayStore(OTHER);
        Intent intent = started();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("market://details?id=" + OTHER), intent.getData());

        AppLinker.openAmazonStore(OTHER);
        assertEquals(Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=" + OTHER), started().getData());

        // From here on only intents that resolve to an activity start, so the call must start
        // nothing without throwing.
        shadowOf(activity.getApplication()).checkActivities(true);
        AppLinker.openGooglePlayStore(OTHER);
        assertNull(started());
    }

    @Test
    public void reviewPageIsPinnedToTheStoreWhenGiven() {
        String url = "https://play.google.com/store/apps/details?id=";
        // An empty package leaves the intent unpinned, and this game's package name is appended to
        // the URL.
        assertTrue(AboutAppReviewHelper.TryOpenAppPageInStore(url, ""));
        Intent intent = started();
        assertEquals(Uri.parse(url + activity.getPackageName()), intent.getData());
        assertNull(intent.getPackage());

        assertTrue(AboutAppReviewHelper.TryOpenAppPageInStore(url, "com.android.vending"));
        assertEquals("com.android.vending", started().getPackage());
    }

    @Test
    public void reviewPageFailsWhenNothingCanOpenIt() {
        shadowOf(activity.getApplication()).checkActivities(true);
        // Returns false when no installed activity can take the intent.
        assertFalse(AboutAppReviewHelper.TryOpenAppPageInStore("https://store/details?id=", "com.prisania.nostore"));
    }
}
