// Stand-in for Huawei Mobile Services game services (not served here; see README).
package com.huawei.hms.jos;

public interface AntiAddictionCallback {
    void onExit();
}
