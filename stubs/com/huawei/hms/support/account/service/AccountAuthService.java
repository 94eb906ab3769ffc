// Stand-in for Huawei Mobile Services account sign-in (not served here; see README): silent
// sign-in knows only the account that signed in before; the sign-in screen offers the device's.
package com.huawei.hms.support.account.service;

import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.HmsStandIn;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.account.AccountAuthManager;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.api.client.Status;

public class AccountAuthService {

    public Task<AuthAccount> silentSignIn() {
        if (HmsStandIn.signedIn == null) {
            return Task.failure(new ApiException(new Status(2002, "sign in required", null)));
        }
        return Task.success(HmsStandIn.signedIn);
    }

    public Intent getSignInIntent() {
        // The account comes preset here; HMS lets the user sign in on its screen.
        return new Intent("com.huawei.hms.account.SIGN_IN").putExtra(AccountAuthManager.EXTRA_OPEN_ID, HmsStandIn.deviceAccountId);
    }
}
