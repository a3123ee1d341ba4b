/*
 * Stand-in for Google Mobile Ads (not rebuilt): the members the game calls.
 */
package com.google.android.gms.ads;

public final class AdRequest {

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
