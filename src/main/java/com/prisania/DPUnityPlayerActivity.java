/*
 * Captures a deep-link access point for the Unity game. Every VIEW intent that reaches the
 * activity is scanned for an accesspoint= value, whether it arrives at first launch or while the
 * activity is already running. A non-empty value is written into the player preferences store
 * under AccessPointKey.
 */
package com.prisania;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.unity.pn.f;
import com.unity3d.player.UnityPlayerActivity;

public class DPUnityPlayerActivity extends UnityPlayerActivity {
    private static final String AccessPointKey = "AccessPointKey";
    private static final String AccessPointParameter = "accesspoint=";

    @Override
    protected void onCreate(Bundle bundle) {
        f.r(this);
        super.onCreate(bundle);

        Intent intent = getIntent();
        Log.d(getClass().getName(), "onCreate " + intent.getAction() + " " + intent.getDataString());
        // The launch intent is handled here and later intents are handled in onNewIntent, so a
        // link is saved whether it starts the app or arrives afterwards.
        onDeeplink(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d(getClass().getName(), "onNewIntent " + intent.getAction() + " " + intent.getDataString());
        onDeeplink(intent);
    }

    private void onDeeplink(Intent intent) {
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            String dataString = intent.getDataString();

            Log.d(getClass().getName(), "onDeeplink " + dataString);

            if (dataString != null && dataString.contains(AccessPointParameter)) {
                // the text after the parameter name, up to the next parameter or fragment, is stored as the access point
                String accesspoint = dataString.substring(dataString.indexOf(AccessPointParameter) + AccessPointParameter.length(), dataString.length()).split("[&#]", 2)[0];
                // An empty value, as in ...?accesspoint=&x=1, splits to an empty string and is
                // only logged, which leaves any earlier stored access point in place.
                if (accesspoint.length() > 0) {
                    Log.d(getClass().getName(), "saving deep link data " + accesspoint);
                    SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(getApplicationContext().getPackageName() + ".v2.playerprefs", Context.MODE_PRIVATE).edit();
                    editor.putString(AccessPointKey, accesspoint);
                    // commit writes synchronously, so the value is on disk before onCreate or
                    // onNewIntent returns; a later link overwrites it.
                    editor.commit();
                } else {
                    Log.d(getClass().getName(), "Could not parse accesspoint " + dataString);
                }
            }
        }
    }
}
