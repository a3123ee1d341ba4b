/* Stand-in for the Facebook Android SDK (a sign-in service, not rebuilt): only the members the game calls. */
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {
    private final AccessToken accessToken;

    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }
}
