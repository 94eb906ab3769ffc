// Stand-in for Huawei Mobile Services game services (not served here; see README): the float window.
package com.huawei.hms.jos.games.buoy;

import android.util.Log;

import com.huawei.hms.HmsStandIn;

public class BuoyClient {

    public void showFloatWindow() {
        // Sets a flag only; draws no window.
        HmsStandIn.floatWindowShown = true;
        Log.i("HMS", "float window shown");
    }

    public void hideFloatWindow() {
        HmsStandIn.floatWindowShown = false;
        Log.i("HMS", "float window hidden");
    }
}
