// Stand-in for Huawei's update SDK (not served here; see README): the newer version that the store holds.
package com.huawei.updatesdk.service.appmgr.bean;

import java.io.Serializable;

public class ApkUpgradeInfo implements Serializable {
    private final String packageName;
    private final long versionCode;

    public ApkUpgradeInfo(String packageName, long versionCode) {
        this.packageName = packageName;
        this.versionCode = versionCode;
    }

    @Override
    public String toString() {
        return packageName + " version " + versionCode;
    }
}
