/*
 * PermissionFragment calls this once per request and passes the requested permission back.
 */
package com.prisania.permissionhelper;

/**
 * Implemented by the game to hear the result of PermissionHelper.requestPermission.
 */
public interface PermissionReceiver {
    void onPermissionResult(final String permission, final boolean granted);
}
