/*
 * Walks through every plugin once and prints each call with its result, so the output can be read
 * against what the other tests assert. The steps share state. The deep link starts the activity,
 * and the game installed in step 2 feeds the linking, store and launcher steps. The camera denial
 * in step 7 changes the canRequestPermission check that follows it.
 */
package com.prisania;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.prisania.applinker.AppLinker;
import com.prisania.applinker.StorageHelper;
import com.prisania.cp3androidhelper.CP3AndroidHelper;
import com.prisania.dpgooglebilling.DPGoogleBilling;
import com.prisania.dpmycenter.AboutAppReviewHelper;
import com.prisania.dpmycenter.utilities.applauncher.DPMyCenterUtils_AppLauncherHelperAndroid;
import com.prisania.dpmycenter.utilities.photosaving.DPMyCenterUtils_PhotoSavingHelperAndroid;
import com.prisania.dpnativeutility.DPBottomSheetFragment;
import com.prisania.dpnativeutility.DPNativeActionSheetAndroidActivity;
import com.prisania.permissionhelper.PermissionHelper;
import com.prisania.permissionhelper.PermissionReceiver;
import com.unity3d.player.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;

/**
 * Does the game's part under Robolectric: starts the game's activity with a deep link and calls
 * each plugin once, as the game's scripts do, printing what comes back. Run it with the command in
 * README.md; it is not part of the default test run.
 */
public class Example extends GameTestBase implements PermissionReceiver {
    /**
     * Installed in step 2 and used by the linking, store and launcher steps.
     */
    private static final String OTHER_GAME = "com.prisania.othergame";

    /**
     * Called by the permission fragment when step 7's request is answered.
     */
    @Override
    public void onPermissionResult(String permission, boolean granted) {
        System.out.println("  PermissionReceiver.onPermissionResult(" + permission + ", " + granted + ")");
    }

    private static void show(String call, Object result) {
        System.out.println(call + " -> " + result);
    }

    /**
     * Removes the started intent it returns, so each show reads a new start.
     */
    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void runGame() throws Exception {
        // Replaces the activity that GameTestBase started with one opened through the deep link.
        activity = Robolectric.buildActivity(DPUnityPlayerActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("prisania://open?accesspoint=garden"))).setup().get();
        // The deep link's accesspoint value, read back from the preferences file.
        show("1 start with prisania://open?accesspoint=garden: AccessPointKey",
                activity.getSharedPreferences(activity.getPackageName() + ".v2.playerprefs", Context.MODE_PRIVATE).getString("AccessPointKey", null));

        // Another of the studio's games on the device, with a launcher activity.
        installLaunchable(OTHER_GAME);

        // Both helpers check installation; one package is present and the other is not.
        show("2 AppLinker.isAppInstalled(" + OTHER_GAME + ")", AppLinker.isAppInstalled(OTHER_GAME));
        show("2 CP3AndroidHelper.IsAppInstalled(com.prisania.missing)", CP3AndroidHelper.IsAppInstalled("com.prisania.missing"));
        // With 30800 the started intent carries specialTargetSceneID; toUri(0) prints the intent
        // with its extras.
        show("3 AppLinker.tryOpenApp(" + OTHER_GAME + ", 7, 30800)", AppLinker.tryOpenApp(OTHER_GAME, 7, 30800));
        show("  started", nextStarted().toUri(0));
        // These read how this game was opened, not the game just started.
        show("4 AppLinker.getSourceGameID()", AppLinker.getSourceGameID());
        show("4 AppLinker.getTargetSceneID()", AppLinker.getTargetSceneID());
        // Clears the arrival state, so getSourceGameID goes back to -1.
        AppLinker.resetOpennedFromPortal();
        show("4 AppLinker.resetOpennedFromPortal(), then getSourceGameID()", AppLinker.getSourceGameID());
        AppLinker.openGooglePlayStore(OTHER_GAME);
        show("5 AppLinker.openGooglePlayStore(" + OTHER_GAME + "): started", nextStarted().getDataString());
        AppLinker.openAmazonStore(OTHER_GAME);
        show("5 AppLinker.openAmazonStore(" + OTHER_GAME + "): started", nextStarted().getDataString());
        // The package name is appended to the URL, and the intent is pinned to
        // com.android.vending.
        show("5 AboutAppReviewHelper.TryOpenAppPageInStore(market://details?id=, com.android.vending)",
                AboutAppReviewHelper.TryOpenAppPageInStore("market://details?id=", "com.android.vending"));
        show("  started", nextStarted().toUri(0));

        // No storage permission is granted here, so the permission check prints false, and so does
        // the writable check.
        show("6 StorageHelper.isExternalStorageMounted()", StorageHelper.isExternalStorageMounted());
        show("6 StorageHelper.isExternalStoragePermissionGranted()", StorageHelper.isExternalStoragePermissionGranted());
        show("6 StorageHelper.isExternalStorageWritable()", StorageHelper.isExternalStorageWritable());
        show("6 StorageHelper.shouldShowExternalStoragePermissionRationale()", StorageHelper.shouldShowExternalStoragePermissionRationale());
        StorageHelper.requestExternalStoragePermission();
        // The request asks for write and read together.
        show("6 StorageHelper.requestExternalStoragePermission(): asked for",
                String.join(", ", shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        // Also creates the PrisaNia folder under external storage.
        show("6 StorageHelper.getExternalStoragePath()", StorageHelper.getExternalStoragePath());

        String camera = Manifest.permission.CAMERA;
        show("7 PermissionHelper.hasPermission(CAMERA)", PermissionHelper.hasPermission(camera));
        show("7 PermissionHelper.canRequestPermission(CAMERA)", PermissionHelper.canRequestPermission(camera));
        System.out.println("7 PermissionHelper.requestPermission(CAMERA, receiver); the user denies and ticks \"don't ask again\"");
        // Adds the permission fragment; idle runs the transaction, so its onCreate starts the
        // request that the next call answers.
        PermissionHelper.requestPermission(camera, this);
        idle();
        // The rationale flag is false by default here, so the denial counts as "don't ask again"
        // and the next check prints false.
        answerPermissionRequest(camera, false);
        show("7 PermissionHelper.canRequestPermission(CAMERA)", PermissionHelper.canRequestPermission(camera));
        // Opens this app's details page in the system settings.
        PermissionHelper.showAppSettings();
        show("7 PermissionHelper.showAppSettings(): started", nextStarted().toUri(0));

        System.out.println("8 DPGoogleBilling.Initialize(configuration)");
        DPGoogleBilling.Initialize("{\"unityGameObjectName\":\"Billing\",\"initializeSuccessCallbackMethodName\":\"OnInitialized\","
                + "\"initializeFailedCallbackMethodName\":\"OnInitializeFailed\",\"purchaseSuccessCallbackMethodName\":\"OnPurchased\","
                + "\"purchaseFailedCallbackMethodName\":\"OnPurchaseFailed\",\"iapSkuProductsIds\":[\"gems\",\"coins\"],"
                + "\"subscriptionProductsIds\":[\"vip\"]}");
        idle();
        System.out.println("9 DPGoogleBilling.Purchase(gems)");
        // No payment is arranged, so this flow ends in the failure callback.
        DPGoogleBilling.Purchase("gems");
        idle();
        System.out.println("10 DPGoogleBilling.AcknowledgePurchase(gems): nothing unacknowledged is owned, so nothing is sent");
        DPGoogleBilling.AcknowledgePurchase("gems");
        idle();

        // Initialize takes the Unity object and the names of the success and failure methods.
        DPMyCenterUtils_AppLauncherHelperAndroid appLauncher = new DPMyCenterUtils_AppLauncherHelperAndroid();
        appLauncher.Initialize("Launcher", "OnLaunched", "OnLaunchFailed");
        System.out.println("11 LaunchApp(" + OTHER_GAME + ")");
        appLauncher.LaunchApp(OTHER_GAME);
        // The launcher started the installed game's launcher activity.
        show("  started", nextStarted().getComponent().flattenToShortString());

        File photo = new File(activity.getCacheDir(), "photo.png");
        // SaveImage copies these 4096 bytes into DCIM/Camera under the given name and asks the
        // media scanner to scan the copy.
        Files.write(photo.toPath(), new byte[4096]);
        DPMyCenterUtils_PhotoSavingHelperAndroid photoSaver = new DPMyCenterUtils_PhotoSavingHelperAndroid();
        photoSaver.Initialize("Photos", "OnSaved", "OnSaveFailed");
        System.out.println("12 SaveImage(" + photo + ", shot.png)");
        photoSaver.SaveImage(photo.getPath(), "shot.png");

        System.out.println("13 start DPNativeActionSheetAndroidActivity; the user taps the second option");
        DPNativeActionSheetAndroidActivity sheet = Robolectric.buildActivity(DPNativeActionSheetAndroidActivity.class,
                new Intent(activity, DPNativeActionSheetAndroidActivity.class)
                        .putExtra("titleText", "Share").putExtra("messageText", "Where to share your photo?")
                        .putExtra("cancelText", "Cancel").putExtra("actions", new String[]{"Mail", "Chat", "Photos"})
                        .putExtra("callbackObject", "Share").putExtra("callbackMethod", "OnAction")).setup().get();
        // Lets the sheet's fragment transaction run before its list is looked up.
        idle();
        ListView options = ((DPBottomSheetFragment) sheet.getSupportFragmentManager().findFragmentByTag(DPBottomSheetFragment.TAG))
                .getView().findViewById(R.id.listViewOptions);
        // Taps position 1, "Chat"; the sheet sends Share.OnAction(1) and finishes.
        options.performItemClick(options.getAdapter().getView(1, null, options), 1, 1);
        idle();
        show("  action sheet finishing", sheet.isFinishing());
    }
}
