// Stand-in for Huawei's update SDK (not served here; see README): compares the app's version with
// the one that the store holds.
package com.huawei.hms.jos;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.huawei.hms.HmsStandIn;
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;

public class AppUpdateClient {
    private static final int STATUS_HAS_UPGRADE = 7;
    private static final int STATUS_NO_UPGRADE = 3;

    public void checkAppUpdate(Context context, CheckUpdateCallBack callBack) {
        long appVersion;
        try {
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            callBack.onUpdateStoreError(-1);
            return;
        }
        // The store version comes from HmsStandIn.storeVersionCode, not AppGallery; the market
        // callbacks never fire.
        boolean newer = HmsStandIn.storeVersionCode > appVersion;
        Intent intent = new Intent()
                .putExtra("status", newer ? STATUS_HAS_UPGRADE : STATUS_NO_UPGRADE)
                .putExtra("failcause", 0)
                .putExtra("failreason", "");
        if (newer) {
            intent.putExtra("updatesdk_update_info", new ApkUpgradeInfo(context.getPackageName(), HmsStandIn.storeVersionCode));
        }
        callBack.onUpdateInfo(intent);
    }

    public void showUpdateDialog(Context context, ApkUpgradeInfo info, boolean forceUpdate) {
        // Shows only text, without the store's download and install.
        new AlertDialog.Builder(context)
                .setTitle("Update available")
                .setMessage(info.toString())
                .setCancelable(!forceUpdate)
                .show();
    }
}
