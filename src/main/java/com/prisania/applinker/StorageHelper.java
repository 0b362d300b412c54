/*
 * Wraps external storage checks for the Unity layer. The writable test combines the mount state
 * with the runtime read and write permissions. Other helpers report whether to explain the
 * permissions and then request them, and the path helper returns a PrisaNia folder under the
 * external storage root, creating it when absent.
 */
package com.prisania.applinker;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.File;

public class StorageHelper {

    /**
     * Checks if external storage is available for read and write
     */
    public static boolean isExternalStorageWritable() {
        boolean mounted = isExternalStorageMounted();

        // check permissions
        boolean permission = mounted && isExternalStoragePermissionGranted();

        return mounted && permission;
    }

    public static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static boolean isExternalStoragePermissionGranted() {
        // Before API 23 these permissions are granted at install time, so the SDK check
        // short-circuits to true and checkSelfPermission is reached only on API 23 and later.
        boolean writeGranted = Build.VERSION.SDK_INT < Build.VERSION_CODES.M || UnityPlayer.currentActivity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        boolean readGranted = Build.VERSION.SDK_INT < Build.VERSION_CODES.M || UnityPlayer.currentActivity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

        return writeGranted && readGranted;
    }

    // Whether a rationale should be shown before requesting permission
    public static boolean shouldShowExternalStoragePermissionRationale() {
        boolean showWrite = ActivityCompat.shouldShowRequestPermissionRationale(UnityPlayer.currentActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        boolean showRead = ActivityCompat.shouldShowRequestPermissionRationale(UnityPlayer.currentActivity, Manifest.permission.READ_EXTERNAL_STORAGE);

        Log.d("debug", "<debug> showWrite is " + showWrite + ", showRead is " + showRead);

        return showWrite || showRead;
    }

    // Requests permissions again
    public static void requestExternalStoragePermission() {
        Log.d("debug", "<debug> requestExternalStoragePermission " + UnityPlayer.currentActivity.getPackageName() );

        // The request is asynchronous: the user's answer reaches the activity's permission-result
        // callback with request code 0, not the caller of this method.
        ActivityCompat.requestPermissions(UnityPlayer.currentActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 0 /* permission request code */);
    }

    public static String getExternalStoragePath() {
        // location to place saved files
        File rootDirectory = new File(Environment.getExternalStorageDirectory() + "/PrisaNia");
        if (!rootDirectory.exists()) {
            // mkdir creates only this last directory and its result is not checked, so the path is
            // returned even if the folder could not be made.
            rootDirectory.mkdir();
        }

        return rootDirectory.getPath();
    }
}
