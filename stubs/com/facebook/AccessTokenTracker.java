/* Stand-in for the Facebook Android SDK (not rebuilt): the members the game calls. */
package com.facebook;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Trackers here start only on startTracking; the SDK's start when constructed.
 */
public abstract class AccessTokenTracker {
    private static final Set<AccessTokenTracker> tracking = new CopyOnWriteArraySet<AccessTokenTracker>();

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

    public void startTracking() {
        tracking.add(this);
    }

    public void stopTracking() {
        tracking.remove(this);
    }

    static void currentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
        for (AccessTokenTracker tracker : tracking) {
            tracker.onCurrentAccessTokenChanged(oldAccessToken, currentAccessToken);
        }
    }
}
