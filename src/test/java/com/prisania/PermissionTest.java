/*
 * Robolectric tests for the permission and storage helpers. Runtime requests go through the
 * permission fragment and are answered by hand. The rationale flag set on the shadow package
 * manager decides whether a denial is remembered as permanent.
 */
package com.prisania;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;

import com.prisania.applinker.StorageHelper;
import com.prisania.permissionhelper.PermissionHelper;
import com.prisania.permissionhelper.PermissionReceiver;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PermissionTest extends GameTestBase {
    private static final String CAMERA = Manifest.permission.CAMERA;
    private static final String READ = Manifest.permission.READ_EXTERNAL_STORAGE;
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    private final List<String> heard = new ArrayList<>();
    /**
     * Records each result as permission=granted, in the order heard.
     */
    private final PermissionReceiver receiver = (permission, granted) -> heard.add(permission + "=" + granted);

    /** Requests CAMERA through the helper and answers as the user would. */
    private void requestAndAnswer(boolean granted, boolean showRationale) {
        PermissionHelper.requestPermission(CAMERA, receiver);
        idle();
        if (granted) {
            // The answer only reports the result; granting in the shadow app is what makes
            // hasPermission true afterwards.
            shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        }
        // Set before answering, since the fragment reads the rationale flag when the result
        // arrives.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, showRationale);
        answerPermissionRequest(CAMERA, granted);
    }

    @Test
    public void requestHandsTheResultToTheReceiverAndRemovesTheFragment() {
        assertFalse(PermissionHelper.hasPermission(CAMERA));
        requestAndAnswer(true, false);

        assertEquals(List.of(CAMERA + "=true"), heard);
        assertTrue(PermissionHelper.hasPermission(CAMERA));
        // The fragment removed itself after reporting.
        assertEquals(0, activity.getFragmentManager().getFragments().size());
    }

    @Test
    public void denialWithDontAskAgainStopsFurtherRequests() {
        assertTrue(PermissionHelper.canRequestPermission(CAMERA));
        // Denied with no rationale left, so the fragment stores the flag that blocks further
        // requests.
        requestAndAnswer(false, false);

        assertEquals(List.of(CAMERA + "=false"), heard);
        assertFalse(PermissionHelper.canRequestPermission(CAMERA));
    }

    @Test
    public void plainDenialStillAllowsRequests() {
        assertTrue(PermissionHelper.canRequestPermission(CAMERA));
        // Denied while a rationale would still be shown, so nothing is stored and requests stay
        // possible.
        requestAndAnswer(false, true);

        assertEquals(List.of(CAMERA + "=false"), heard);
        assertTrue(PermissionHelper.canRequestPermission(CAMERA));
    }

    @Test
    public void grantedPermissionCanNotBeRequested() {
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        // A permission already held cannot be requested, even with no flag stored.
        assertFalse(PermissionHelper.canRequestPermission(CAMERA));
    }

    @Test
    public void showAppSettingsOpensThisAppsDetails() {
        PermissionHelper.showAppSettings();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.getAction());
        // The settings intent targets this app through a package: URI.
        assertEquals(Uri.parse("package:" + activity.getPackageName()), started.getData());
    }

    @Test
    public void storageStateNeedsMountAndBothPermissions() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(activity.getApplication()).grantPermissions(WRITE);
        assertTrue(StorageHelper.isExternalStorageMounted());
        // WRITE alone is not enough; both storage permissions are needed.
        assertFalse(StorageHelper.isExternalStoragePermissionGranted());
        assertFalse(StorageHelper.isExternalStorageWritable());

        shadowOf(activity.getApplication()).grantPermissions(READ);
        assertTrue(StorageHelper.isExternalStorageWritable());

        // Unmounting makes storage unwritable even with both permissions.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertFalse(StorageHelper.isExternalStorageMounted());
        assertFalse(StorageHelper.isExternalStorageWritable());
    }

    @Test
    public void storageRequestAsksForReadAndWrite() {
        // No rationale flag is set yet, so nothing needs showing.
        assertFalse(StorageHelper.shouldShowExternalStoragePermissionRationale());
        // A rationale for READ alone is enough to make the helper return true.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(READ, true);
        assertTrue(StorageHelper.shouldShowExternalStoragePermissionRationale());

        StorageHelper.requestExternalStoragePermission();
        // Both permissions go in one request, WRITE first.
        assertArrayEquals(new String[]{WRITE, READ}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void storagePathIsCreatedUnderExternalStorage() {
        File expected = new File(Environment.getExternalStorageDirectory(), "PrisaNia");
        // The path is the PrisaNia folder under external storage, and asking for it creates the
        // folder.
        assertEquals(expected.getPath(), StorageHelper.getExternalStoragePath());
        assertTrue(expected.isDirectory());
    }
}
