package org.cocos2dx.lua;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;

import java.util.Arrays;

/**
 * The game's view of the Facebook session: its access token and the permissions granted with it.
 */
public class FacebookLogin {

    /** Whether there is a current access token that has not expired. */
    public static boolean isAccessTokenValid() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null && !accessToken.isExpired();
    }

    public static boolean isPermissionGranted(FacebookLoginPermission permission) {
        return isAccessTokenValid() && AccessToken.getCurrentAccessToken().getPermissions().contains(permission.permission);
    }

    /** Asks Facebook's login for the permission; the answer comes to the login callback. */
    public static void requestPermission(FacebookLoginPermission permission, Activity activity) {
        LoginManager.getInstance().logInWithPublishPermissions(activity, Arrays.asList(permission.permission));
    }
}
