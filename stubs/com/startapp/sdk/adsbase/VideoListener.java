package com.startapp.sdk.adsbase;

/** Stand-in for StartApp's rewarded video listener (see StartAppAd). */
public interface VideoListener {
    void onVideoCompleted();
}
