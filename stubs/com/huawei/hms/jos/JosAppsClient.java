// Stand-in for Huawei Mobile Services game services (not served here; see README): init makes the
// game services ready, after reading the AppGallery Connect config.
package com.huawei.hms.jos;

import android.util.Log;

import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.HmsStandIn;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.api.client.Status;

public class JosAppsClient {

    public Task<Void> init(AppParams params) {
        Status failure = HmsStandIn.takeFailure("init");
        if (failure != null) {
            return Task.failure(new ApiException(failure));
        }
        String config = AGConnectServicesConfig.read();
        Log.i("HMS", "init, AGConnect config: " + (config == null ? "none" : config.length() + " chars"));
        if (!HmsStandIn.ready) {
            HmsStandIn.ready = true;
            HmsStandIn.readySince = System.currentTimeMillis();
        }
        return Task.success(null);
    }
}
