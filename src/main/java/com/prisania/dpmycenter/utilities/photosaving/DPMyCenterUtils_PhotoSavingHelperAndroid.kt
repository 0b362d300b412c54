package com.prisania.dpmycenter.utilities.photosaving

import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.util.Log

import com.unity3d.player.UnityPlayer

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.OutputStream

/**
 * Copies a file into DCIM/Camera and reports success or failure to Unity through UnitySendMessage.
 */
class DPMyCenterUtils_PhotoSavingHelperAndroid {
    private val _debugTag: String = "DPMyCenterUtils_PhotoSavingHelperAndroid"
    private val _cameraFolder: String = "/Camera/" // A generic subfolder in DCIM
    private val _byteArrayLength: Int = 2048 // How many bytes you want to read each time when byte copying
    private val _uselessResponseCode: String = "" // Empty message passed with the callbacks
    private var _unityGameObjName: String = ""
    private var _successMethodName: String = ""
    private var _failureMethodName: String = ""

    /**
     * This must be called before any other operation or the callbacks won't work
     */
    fun Initialize(unityGameObjName: String, successMethodName: String, failureMethodName: String) {
        _unityGameObjName = unityGameObjName
        _successMethodName = successMethodName
        _failureMethodName = failureMethodName
    }

    /**
     * This will copy the image into the DCIM camera folder and report the result to Unity
     */
    @Throws(FileNotFoundException::class)
    fun SaveImage(sourceFilePath:String, destinationFileName:String) {
        Log.d(_debugTag, "Source path is : $sourceFilePath")
        val sourceFile = File(sourceFilePath)
        // Opened before the try block, so a missing source file throws FileNotFoundException to
        // the caller and no failure callback is sent.
        val inputStream = FileInputStream(sourceFile)

        val dcimDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM
        )
        // The folder ends with a slash, so destinationFileName is appended directly; a name
        // containing slashes would point into subfolders.
        val extendedDirFullPath = dcimDir.absolutePath + _cameraFolder
        val extendedDirFile = File(extendedDirFullPath)

        if(!extendedDirFile.exists()) {
            Log.d(_debugTag, "Making camera directory")
            // The result of mkdirs is ignored; if creation fails, opening the output throws and
            // the failure callback is sent.
            extendedDirFile.mkdirs()
        }
        else {
            Log.d(_debugTag, "Directory already exists!")
        }

        val destinationFullPath = extendedDirFullPath + destinationFileName
        Log.d(_debugTag, "Destination path is : $destinationFullPath")
        val destinationFile = File(destinationFullPath)

        var output: OutputStream? = null
        try {
            // An existing file with the same name is overwritten.
            output = FileOutputStream(destinationFile)
            val buffer = ByteArray(_byteArrayLength)
            var read = inputStream.read(buffer)
            // read returns -1 at end of stream; a 5000 byte file is copied as 2048, 2048 and 904
            // byte chunks.
            while (read > 0) {
                output.write(buffer, 0, read)
                read = inputStream.read(buffer)
            }
            // Closed here on success; the finally block closes them when the copy throws.
            inputStream.close()
            output.close()

            // Broadcast so the media scanner indexes the new file
            val mediaScanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(destinationFile))
            UnityPlayer.currentActivity.sendBroadcast(mediaScanIntent)

            CallBackToUnity(true)
        }
        catch(ex:java.lang.Exception) {
            // Failure is reported before logging, so Unity gets the callback even if logging
            // throws.
            CallBackToUnity(false)
            Log.e(_debugTag, ex.stackTrace.toString())
            Log.e(_debugTag, ex.message.toString())
            Log.e(_debugTag, ex.cause.toString())
        }
        finally {
            inputStream.close()
            output?.close()
        }
    }

    /**
     * This will call back to Unity to report success or failure
     */
    private fun CallBackToUnity(isSuccess: Boolean) {
        val methodName = if(isSuccess)  _successMethodName else _failureMethodName

        // Send message to Unity with the result
        UnityPlayer.UnitySendMessage(_unityGameObjName, methodName, _uselessResponseCode)

    }
}
