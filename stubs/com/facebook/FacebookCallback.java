/* Stand-in for the Facebook Android SDK (not rebuilt): the members the game calls. */
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
