/* Stand-in for the Facebook Android SDK (not rebuilt): the members the game calls. */
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk {

    public static void sdkInitialize(Context applicationContext) {
        Log.i("FacebookSdk", "SDK initialized for " + applicationContext.getPackageName());
    }
}
