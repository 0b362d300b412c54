package com.prisania.dpmycenter.utilities.applauncher

import android.content.Intent

import com.unity3d.player.UnityPlayer

/**
 * Holds the Unity receiver and callback names; all three stay empty until Initialize runs, so
 * callbacks before that target an empty object name.
 */
class DPMyCenterUtils_AppLauncherHelperAndroid {
    private var _unityGameObjName: String = ""
    private var _successMethodName: String = ""
    private var _failureMethodName: String = ""

    /**
     * Must be called before any other operation
     */
    fun Initialize(unityGameObjName: String, successMethodName: String, failureMethodName: String) {
        _unityGameObjName = unityGameObjName
        _successMethodName = successMethodName
        _failureMethodName = failureMethodName
    }

    /**
     * Checks if app is installed and launch it
     */
    fun LaunchApp(packageName: String) {
        val currentContext = UnityPlayer.currentActivity
        // Returns null when the package is not installed or has no launcher activity, which is
        // reported as failure.
        val launchIntent = currentContext.packageManager.getLaunchIntentForPackage(packageName)
        launchIntent?.addCategory(Intent.CATEGORY_LAUNCHER)

        if(launchIntent != null) {
            // Success is reported once startActivity returns, not after the other app is actually
            // shown.
            UnityPlayer.currentActivity.startActivity(launchIntent)
            CallBackToUnity(true)
        }
        else {
            CallBackToUnity(false)
        }
    }

    /**
     * This will call back to Unity to report success or failure
     */
    private fun CallBackToUnity(isSuccess: Boolean) {
        // Only one callback fires per launch attempt, always with an empty message.
        val methodName = if(isSuccess)  _successMethodName else _failureMethodName

        // Send message to Unity with the result
        UnityPlayer.UnitySendMessage(_unityGameObjName, methodName, "")
    }
}
