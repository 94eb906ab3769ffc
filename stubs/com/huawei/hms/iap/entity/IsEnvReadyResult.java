// Stand-in for Huawei Mobile Services IAP (not served here; see README).
package com.huawei.hms.iap.entity;

public class IsEnvReadyResult {
}
