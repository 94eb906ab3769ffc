// Stand-in for Huawei Mobile Services game services (not served here; see README).
package com.huawei.hms.jos;

import com.huawei.hms.support.account.request.AccountAuthParams;

public class AppParams {

    /**
     * Both arguments are dropped here.
     */
    public AppParams(AccountAuthParams params, AntiAddictionCallback callback) {
    }
}
