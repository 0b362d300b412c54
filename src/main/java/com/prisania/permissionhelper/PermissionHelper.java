/*
 * Wraps permission handling for the current Unity activity: checking a permission, opening the
 * app's system settings page, starting a request through PermissionFragment, and deciding whether
 * a request is still worth making. canRequestPermission keeps its flags in a SharedPreferences
 * file named after the permission. It marks the first request there and honours a
 * NeverShownAndDenied flag read from the same file, so its result depends on earlier calls.
 */
package com.prisania.permissionhelper;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class PermissionHelper {

    public static void showAppSettings() {
        // Targets this app's own details screen through a package URI, where the user can change
        // its permissions by hand.
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", UnityPlayer.currentActivity.getPackageName(), null);
        intent.setData(uri);
        UnityPlayer.currentActivity.startActivity(intent);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static boolean hasPermission(final String permission) {
        // Below Android 6 the check goes through PackageManager for this package, and from Android
        // 6 on it asks the activity directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // all permissions granted at installation for older APIs
            PackageManager pm = UnityPlayer.currentActivity.getPackageManager();
            return (pm.checkPermission(permission, UnityPlayer.currentActivity.getPackageName()) == PackageManager.PERMISSION_GRANTED);
        }

        return (UnityPlayer.currentActivity.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * On Android 6 and up a PermissionFragment is added with container id 0, so it has no view;
     * below Android 6 this method does nothing with receiver.
     */
    public static void requestPermission(final String permission, final PermissionReceiver receiver) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionFragment frag = new PermissionFragment(receiver, permission);
            UnityPlayer.currentActivity.getFragmentManager().beginTransaction().add(0, frag).commit();
        }
    }
    
    /**
     * Returns true when a request may still show a prompt: the first time the permission is
     * missing, or on later calls while it is still missing and the never-show flag is unset.
     * Returns false once the permission is granted, after the flag is set, and always below
     * Android 6.
     */
    public static boolean canRequestPermission(final String permission)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            final SharedPreferences sharedPreference = UnityPlayer.currentActivity.getSharedPreferences(permission, Context.MODE_PRIVATE);
            final SharedPreferences.Editor editor = sharedPreference.edit();
            String firstTime = sharedPreference.getString(permission + "FirstTime", null);
            String neverShow = sharedPreference.getString(permission + "NeverShownAndDenied", null);
            
            if (firstTime == null )
            {
                // Logged for diagnostics only; the rationale result does not affect the return
                // value.
                Log.d("PermissionHelper", "shouldShowRequestPermissionRationale: " + UnityPlayer.currentActivity.shouldShowRequestPermissionRationale(permission));
                
                // When the permission is already granted, FirstTime is not written, so a later
                // call still takes this first-time branch.
                if (hasPermission(permission))
                {
                    Log.d("PermissionHelper", "Can't request permission already has permission " + permission);
                    return false;
                }
                else
                {
                    editor.putString(permission + "FirstTime", "true");
                    // Apply/commit the changes.
                    editor.commit();
                    return true;
                }
            }
            else
            {
                // On this Android 6+ path this is the same check hasPermission would make.
                if (UnityPlayer.currentActivity.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED)
                {
                    Log.d("PermissionHelper", permission + " Permission is granted");
                    return false;
                }
                else
                {
                    // PermissionFragment sets this key after a denial with "don't ask again".
                    if (neverShow == null)
                    {
                        Log.d("PermissionHelper", "Not toggle never shown and denied option " + permission);
                        return true;
                    }
                    else
                    {
                        Log.d("PermissionHelper", "Toggle never shown and denied option " + permission);
                        return false;
                    }
                }
            }
        }
        else
        {
            Log.d("PermissionHelper", "Version less than Android 6");
            return false;
        }
    }
}
