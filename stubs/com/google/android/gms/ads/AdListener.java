/*
 * Stand-in for Google Mobile Ads (an ad service, not rebuilt): only the members the game calls.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    /** The player closed the ad. */
    public void onAdClosed() {
    }
}
