/* Stand-in for Umeng analytics (not rebuilt): each call logs its event and values (tag "Umeng") as sent. */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

public class MobclickAgent {

    protected static void record(String event, Object... values) {
        Log.i("Umeng", event + " " + Arrays.toString(values));
    }

    public static void setDebugMode(boolean debugMode) {
        record("setDebugMode", debugMode);
    }

    public static void onResume(Context context) {
        record("onResume", context.getClass().getName());
    }

    public static void onPause(Context context) {
        record("onPause", context.getClass().getName());
    }
}
