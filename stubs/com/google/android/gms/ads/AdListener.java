/*
 * Stand-in for Google Mobile Ads (not rebuilt): the members the game calls.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }
}
