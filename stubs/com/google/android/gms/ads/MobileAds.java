// Stand-in for Google Mobile Ads' set-up, which is not served here: there is no ad service to
// reach, so initializing does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String applicationId) {
    }
}
