// Stand-in for a start-up hook of the Unity runtime, which this project doesn't hold; it does
// nothing here.
package com.unity.pn;

import android.app.Activity;

public class f {
    public static void r(Activity activity) {
    }
}
