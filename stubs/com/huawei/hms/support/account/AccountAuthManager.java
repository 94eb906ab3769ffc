// Stand-in for Huawei Mobile Services account sign-in (not served here; see README).
package com.huawei.hms.support.account;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.HmsStandIn;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.account.service.AccountAuthService;

public class AccountAuthManager {
    public static final String EXTRA_OPEN_ID = "openId";

    public static AccountAuthService getService(Activity activity, AccountAuthParams params) {
        return new AccountAuthService();
    }

    /**
     * The sign-in screen's result signs its account in; a result without one is a cancel.
     */
    public static Task<AuthAccount> parseAuthResultFromIntent(Intent data) {
        String openId = data.getStringExtra(EXTRA_OPEN_ID);
        if (openId == null) {
            return Task.cancel();
        }
        HmsStandIn.signedIn = new AuthAccount(openId);
        return Task.success(HmsStandIn.signedIn);
    }
}
