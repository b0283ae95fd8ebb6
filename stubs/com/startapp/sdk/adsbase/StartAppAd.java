package com.startapp.sdk.adsbase;

import android.content.Context;

import com.startapp.sdk.adsbase.adlisteners.AdEventListener;

/** Stand-in for the StartApp ad service, which is not served here: no ad is ever received, none is shown. */
public class StartAppAd extends Ad {

    public enum AdMode { REWARDED_VIDEO }

    public StartAppAd(Context context) {
    }

    public static void showAd(Context context) {
    }

    public void setVideoListener(VideoListener videoListener) {
    }

    public void loadAd(AdMode adMode, AdEventListener listener) {
        // Failure is reported within loadAd itself, not later, as a real network load would
        // report.
        listener.onFailedToReceiveAd(this);
    }

    public void showAd() {
    }
}
