package com.evretec.coyote;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad service, which this build does not include: it shows no ad and leaves the
 * ad area empty.
 */
final class AdLoader {

    private AdLoader() {
    }

    static void loadAds(Activity activity, LinearLayout adLayout) {
    }
}
