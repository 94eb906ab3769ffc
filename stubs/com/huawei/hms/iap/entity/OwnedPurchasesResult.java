// Stand-in for Huawei Mobile Services IAP (not served here; see README): owned purchases, and
// their signatures at the same indexes.
package com.huawei.hms.iap.entity;

import java.util.List;

/**
 * No continuation token here, unlike HMS, which pages results.
 */
public class OwnedPurchasesResult {
    private final List<String> inAppPurchaseDataList;
    private final List<String> inAppSignature;

    public OwnedPurchasesResult(List<String> inAppPurchaseDataList, List<String> inAppSignature) {
        this.inAppPurchaseDataList = inAppPurchaseDataList;
        this.inAppSignature = inAppSignature;
    }

    public List<String> getInAppPurchaseDataList() {
        return inAppPurchaseDataList;
    }

    public List<String> getInAppSignature() {
        return inAppSignature;
    }
}
