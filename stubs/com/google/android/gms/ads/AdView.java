/*
 * Stand-in for Google Mobile Ads (not rebuilt): the members the game calls.
 * The banner is a plain view of the banner size, 320x50, that loadAd fills with one solid colour.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;

public class AdView extends View {
    private String adUnitId;

    public AdView(Context context) {
        super(context);
        setMinimumWidth(320);
        setMinimumHeight(50);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest adRequest) {
        Log.i("Ads", "banner loaded for " + adUnitId);
        setBackgroundColor(0xFF1E88E5);
    }
}
