/*
 * Builds a link post from its name, caption, description and link and shows it in the Facebook
 * share dialog over the given activity; the dialog's result is not observed here.
 */
package org.cocos2dx.lua;

import android.app.Activity;

import com.facebook.share.model.ShareFeedContent;
import com.facebook.share.widget.ShareDialog;

/**
 * Shares a link on Facebook through the SDK's share dialog.
 */
public class Sharing {

    public static void shareViaDialog(Activity activity, String name, String caption, String description, String link) {
        ShareFeedContent content = new ShareFeedContent.Builder()
                .setLinkName(name)
                .setLinkCaption(caption)
                .setLinkDescription(description)
                .setLink(link)
                .build();
        new ShareDialog(activity).show(content);
    }
}
