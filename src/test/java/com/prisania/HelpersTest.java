/*
 * Robolectric tests for the app launcher and photo saver plugins. Each reports success or failure
 * as a message to the Unity object and method set by Initialize.
 */
package com.prisania;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.prisania.dpmycenter.utilities.applauncher.DPMyCenterUtils_AppLauncherHelperAndroid;
import com.prisania.dpmycenter.utilities.photosaving.DPMyCenterUtils_PhotoSavingHelperAndroid;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;

public class HelpersTest extends GameTestBase {
    @Test
    public void launchAppStartsTheAppOrReportsFailure() {
        String pkg = "com.prisania.othergame";
        installLaunchable(pkg);
        DPMyCenterUtils_AppLauncherHelperAndroid launcher = new DPMyCenterUtils_AppLauncherHelperAndroid();
        // Messages go to Launcher.OnLaunched or Launcher.OnLaunchFailed.
        launcher.Initialize("Launcher", "OnLaunched", "OnLaunchFailed");

        launcher.LaunchApp(pkg);
        // The started intent names the installed package's launcher activity.
        assertEquals(pkg, shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
        // An uninstalled package sends the failure message, after the success from the first
        // launch.
        launcher.LaunchApp("com.prisania.missing");

        assertEquals(List.of("Launcher.OnLaunched()", "Launcher.OnLaunchFailed()"), UnityPlayer.sentMessages);
    }

    @Test
    public void saveImageCopiesIntoCameraFolderAndScansIt() throws Exception {
        byte[] bytes = new byte[5000];
        // A fixed seed gives varied but repeatable bytes, so the byte comparison shows a real
        // copy.
        new Random(1).nextBytes(bytes);
        File source = new File(activity.getCacheDir(), "source.png");
        Files.write(source.toPath(), bytes);
        DPMyCenterUtils_PhotoSavingHelperAndroid saver = new DPMyCenterUtils_PhotoSavingHelperAndroid();
        saver.Initialize("Photos", "OnSaved", "OnSaveFailed");

        // SaveImage works synchronously: the file, the broadcast and the message are all there
        // once it returns.
        saver.SaveImage(source.getPath(), "shot.png");

        // The copy lands in DCIM/Camera under the name passed to SaveImage.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera/shot.png");
        assertArrayEquals(bytes, Files.readAllBytes(saved.toPath()));
        // The first broadcast asks the media scanner to scan the copy.
        Intent scan = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(saved), scan.getData());
        assertEquals(List.of("Photos.OnSaved()"), UnityPlayer.sentMessages);
    }

    @Test
    public void saveImageReportsFailureWhenTheCopyCanNotBeWritten() throws Exception {
        File source = new File(activity.getCacheDir(), "source.png");
        Files.write(source.toPath(), new byte[]{1, 2, 3});
        // A directory already sits where the copy would go, so the write fails.
        File taken = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera/taken");
        assertTrue(taken.mkdirs());
        DPMyCenterUtils_PhotoSavingHelperAndroid saver = new DPMyCenterUtils_PhotoSavingHelperAndroid();
        saver.Initialize("Photos", "OnSaved", "OnSaveFailed");

        // The target name "taken" resolves to that directory.
        saver.SaveImage(source.getPath(), "taken");

        assertEquals(List.of("Photos.OnSaveFailed()"), UnityPlayer.sentMessages);
    }
}
