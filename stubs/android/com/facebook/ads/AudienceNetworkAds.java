// Stand-in for Meta's Audience Network SDK (an ad service, not rebuilt here): initialising does nothing.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    public static void initialize(Context context) {
    }
}
