// Stand-in for Huawei Mobile Services IAP (not served here; see README).
package com.huawei.hms.iap;

import android.app.Activity;

public class Iap {

    public static IapClient getIapClient(Activity activity) {
        return new IapClient();
    }
}
