/*
 * Launches other installed apps with portal extras, and reads those extras back when this app was
 * itself launched that way. Every extra key is the package name plus a fixed suffix. The sender
 * prefixes keys with the package it opens, and the receiver reads them with its own package name,
 * so both sides build the same keys. Store pages go through the same private startActivity helper,
 * which returns false when no activity can handle the intent.
 */
package com.prisania.applinker;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class AppLinker
{
	private static String SpecialTargetSceneIDString = ".specialTargetSceneID";

	private static String TargetSceneIDString = ".targetSceneID";

	private static String UsedPortalString = ".usedPortal";

	public static boolean isAppInstalled(String packagename)
	{
		Activity currentActivity = UnityPlayer.currentActivity;
		PackageManager pm = currentActivity.getPackageManager();

		try
		{
			// getPackageInfo throws NameNotFoundException for a package that is not installed, and
			// that case quietly becomes false; any other failure is logged and also yields false.
			pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);

			return true;
		}
		catch (NameNotFoundException ignored)
		{

		}
		catch (Exception e)
		{
			Log.e("Exception", "Could not verify if app " + packagename + " is installed.");
		}

		return false;
	}

	public static boolean tryOpenApp(String packagename, int sourceGameId, int targetSceneId)
	{
		Activity currentActivity = UnityPlayer.currentActivity;
		PackageManager pm = currentActivity.getPackageManager();
		Intent intent = pm.getLaunchIntentForPackage(packagename);

		// no launch intent when the app is not installed
		if (intent == null)
			return false;

		intent.putExtra(packagename + UsedPortalString, sourceGameId);

		// Only scene IDs 30800 and 30900 go under the special key; getTargetSceneID reads the
		// normal key first and falls back to this one.
		if (targetSceneId == 30800 || targetSceneId == 30900)
			intent.putExtra(packagename + SpecialTargetSceneIDString, targetSceneId);
		else
			intent.putExtra(packagename + TargetSceneIDString, targetSceneId);

		return startActivity(intent);
	}

	public static int getSourceGameID()
	{
		Activity currentActivity = UnityPlayer.currentActivity;
		Intent intent = currentActivity.getIntent();
		String packagename = currentActivity.getPackageName();

		// -1 means the app was not opened through a portal.
		return intent.getIntExtra(packagename + UsedPortalString, -1);
	}

	public static int getTargetSceneID()
	{
		Activity currentActivity = UnityPlayer.currentActivity;
		Intent intent = currentActivity.getIntent();
		String packagename = currentActivity.getPackageName();

		int sceneID = intent.getIntExtra(packagename + TargetSceneIDString, 0);

		// For a launch with scene 30800 the normal key is absent and yields 0, so the special
		// key's 30800 is returned; with neither key present the result is 0.
		if (sceneID <= 0)
			sceneID = intent.getIntExtra(packagename + SpecialTargetSceneIDString, 0);

		return sceneID;
	}

	/**
	 * Clears the portal and both scene extras, so getTargetSceneID returns 0 afterwards.
	 */
	public static void resetOpennedFromPortal()
	{
		Activity currentActivity = UnityPlayer.currentActivity;
		Intent intent = currentActivity.getIntent();
		String packagename = currentActivity.getPackageName();

		// These writes change the intent object the activity holds, so later calls to the getters
		// read the reset values.
		intent.putExtra(packagename + UsedPortalString, -1);
		intent.putExtra(packagename + TargetSceneIDString, 0);
		intent.putExtra(packagename + SpecialTargetSceneIDString, 0);
	}

	public static void openGooglePlayStore(String _package)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW);

		intent.setData(Uri.parse("market://details?id=" + _package));

		startActivity(intent);
	}

	public static void openAmazonStore(String _package)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=" + _package));
		startActivity(intent);
	}

	private static boolean startActivity(Intent intent)
	{
		if (intent != null)
		{
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			try
			{
				UnityPlayer.currentActivity.startActivity(intent);

				return true;
			}
			catch (ActivityNotFoundException ignored)
			{

			}
		}

		return false;

	}
}
