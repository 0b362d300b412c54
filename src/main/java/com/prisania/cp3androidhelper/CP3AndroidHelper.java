/*
 * Reports whether a package is installed by asking the PackageManager for its info. A missing
 * package and any other failure both return false, and each is logged with its own message.
 */
package com.prisania.cp3androidhelper;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class CP3AndroidHelper {
    public static boolean IsAppInstalled(String packagename) {
        Activity currentActivity = UnityPlayer.currentActivity;
        PackageManager pm = currentActivity.getPackageManager();

        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);

            return true;
        } catch (NameNotFoundException e) {
            Log.e("Exception", "Package name " + packagename + " is not installed.");
        } catch (Exception e) {
            Log.e("Exception", "Could not verify if app " + packagename + " is installed.");
        }

        return false;
    }
}
