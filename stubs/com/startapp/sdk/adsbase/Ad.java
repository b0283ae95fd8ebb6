package com.startapp.sdk.adsbase;

/** Stand-in for a StartApp ad (see StartAppAd). */
public class Ad {
}
