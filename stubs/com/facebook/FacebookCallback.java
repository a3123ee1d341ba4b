/* Stand-in for the Facebook Android SDK (a sign-in service, not rebuilt): only the members the game calls. */
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
