/*
 * The request starts from onCreate, so it fires as soon as the fragment is added. The answer
 * returns through onRequestPermissionsResult, which writes the preference before it calls the
 * receiver.
 */
package com.prisania.permissionhelper;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

/**
 * Requests one permission once added, hands the result to the receiver and removes itself. A
 * denial with "don't ask again" sets the key that canRequestPermission reads.
 */
@TargetApi(Build.VERSION_CODES.M)
public class PermissionFragment extends Fragment {
    private static final int REQUEST_CODE = 1;

    private final PermissionReceiver receiver;
    private final String permission;

    public PermissionFragment(final PermissionReceiver receiver, final String permission) {
        this.receiver = receiver;
        this.permission = permission;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestPermissions(new String[]{permission}, REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array counts as a denial.
        final boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        // After a denial, having no rationale left to show means the system will not ask again.
        if (!granted && !shouldShowRequestPermissionRationale(permission)) {
            // commit writes synchronously, so the flag is stored before the receiver runs and
            // might check it.
            getActivity().getSharedPreferences(permission, Context.MODE_PRIVATE).edit()
                    .putString(permission + "NeverShownAndDenied", "true").commit();
        }
        receiver.onPermissionResult(permission, granted);
        getFragmentManager().beginTransaction().remove(this).commit();
    }
}
