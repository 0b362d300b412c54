/*
 * Opens a store page for the running app by appending its package name to a URL prefix and firing
 * a view intent, optionally limited to one handling app. The boolean result and a debug log report
 * whether an activity was started.
 */
package com.prisania.dpmycenter;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class AboutAppReviewHelper
{
    public static boolean TryOpenAppPageInStore(final String url, final String package_name)
    {
        final String package_id = UnityPlayer.currentActivity.getPackageName();
        
        // The package id is appended with no separator, so url must already end where the id
        // belongs.
        final Uri uri = Uri.parse(url + package_id);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        
        // A null or empty package_name leaves the intent open to any app that can handle the URI.
        if (!TextUtils.isEmpty(package_name))
        {
            intent.setPackage(package_name);
        }
        
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        
        // Any exception from startActivity, such as no app handling the URI, becomes false instead
        // of propagating.
        try
        {
            UnityPlayer.currentActivity.startActivity(intent);
            Log.d("DPMyCenter " + AboutAppReviewHelper.class.getSimpleName(), "Open Platform App Store Successful");
            
            return true;
        }
        catch (Exception ex)
        {
            Log.d("DPMyCenter " + AboutAppReviewHelper.class.getSimpleName(), "Open Platform App Store Failed " + ex.getMessage());
            return false;
        }
    }
}
