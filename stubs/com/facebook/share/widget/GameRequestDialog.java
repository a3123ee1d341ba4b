/* Stand-in for the Facebook Android SDK (not rebuilt): the members the game calls. */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.share.model.GameRequestContent;

public class GameRequestDialog {
    private final Activity activity;

    public GameRequestDialog(Activity activity) {
        this.activity = activity;
    }

    /** Starts Facebook's screen for it with the content's fields. */
    public void show(GameRequestContent content) {
        activity.startActivity(new Intent("com.facebook.GAME_REQUEST").putExtras(content.fields));
    }
}
