/*
 * Calls are ignored and isReady always returns false, unlike the real SDK.
 */
package com.unity3d.ads;

import android.app.Activity;

/** Stand-in for the Unity Ads service, which is not served here: no ad is ever ready, none is shown. */
public final class UnityAds {

    public enum FinishState { }

    public enum UnityAdsError { }

    private UnityAds() {
    }

    public static void addListener(IUnityAdsListener listener) {
    }

    public static void removeListener(IUnityAdsListener listener) {
    }

    public static void initialize(Activity activity, String gameId, boolean testMode) {
    }

    public static boolean isReady(String placementId) {
        return false;
    }

    public static void show(Activity activity, String placementId) {
    }
}
