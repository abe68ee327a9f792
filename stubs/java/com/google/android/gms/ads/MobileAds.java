/* Stand-in for Google Mobile Ads (play-services-ads, not served): only the members the app calls. No network; a load
 * reports loaded with an ad for the requested unit, a show reports shown and then dismissed. */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private static String appId;
    private static float appVolume = 1f;

    public static void initialize(Context context, String applicationId) {
        appId = applicationId;
    }

    public static void setAppVolume(float volume) {
        appVolume = volume;
    }
}
