// Stand-in for Huawei Mobile Services IAP (not served here; see README): a purchase's data.
package com.huawei.hms.iap.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppPurchaseData {
    private final String purchaseToken;

    public InAppPurchaseData(String purchaseData) throws JSONException {
        // Reads only purchaseToken; HMS exposes the full record.
        purchaseToken = new JSONObject(purchaseData).getString("purchaseToken");
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
