// Stand-in for the ad SDK's entry point, which no registry here serves: initializes nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    /**
     * Does nothing, unlike the SDK.
     */
    public static void initialize(Context context) {
    }
}
