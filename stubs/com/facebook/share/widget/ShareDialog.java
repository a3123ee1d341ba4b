/* Stand-in for the Facebook Android SDK (not rebuilt): the members the game calls. */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.share.model.ShareFeedContent;

public class ShareDialog {
    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    /** Starts Facebook's screen for it with the content's fields. */
    public void show(ShareFeedContent content) {
        activity.startActivity(new Intent("com.facebook.SHARE").putExtras(content.fields));
    }
}
