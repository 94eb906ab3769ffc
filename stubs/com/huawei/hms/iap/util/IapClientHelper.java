// Stand-in for Huawei Mobile Services IAP (not served here; see README).
package com.huawei.hms.iap.util;

import android.content.Intent;

public class IapClientHelper {
    private static final int NO_RESULT = 1;

    /**
     * The return code that a screen of the store set on its result: 0 when the user agreed.
     */
    public static int parseRespCodeFromIntent(Intent data) {
        return data == null ? NO_RESULT : data.getIntExtra("returnCode", NO_RESULT);
    }
}
