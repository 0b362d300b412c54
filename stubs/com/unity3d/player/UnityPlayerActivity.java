// Stand-in for the Unity runtime's UnityPlayerActivity, which this project doesn't hold: it makes
// itself UnityPlayer.currentActivity when it starts, as the Unity player does.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        UnityPlayer.currentActivity = this;
    }
}
