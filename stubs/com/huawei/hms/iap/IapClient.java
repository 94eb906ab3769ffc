// Stand-in for Huawei Mobile Services IAP (not served here; see README): the store. It signs what
// it hands out with its own key; its cashier answers unpaid unless a test called HmsStandIn.payNext.
package com.huawei.hms.iap;

import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.HmsStandIn;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseIntentWithPriceReq;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class IapClient {
    private static final String EXTRA_ORDER = "order";

    /**
     * Here isEnvReady succeeds whatever the sign-in state, unless a failure was queued; the real
     * HMS IAP client also fails when no HUAWEI ID is signed in.
     */
    public Task<IsEnvReadyResult> isEnvReady() {
        Status failure = HmsStandIn.takeFailure("isEnvReady");
        return failure != null ? Task.failure(new IapApiException(failure)) : Task.success(new IsEnvReadyResult());
    }

    public Task<PurchaseIntentResult> createPurchaseIntentWithPrice(PurchaseIntentWithPriceReq req) {
        Status failure = HmsStandIn.takeFailure("createPurchaseIntentWithPrice");
        for (HmsStandIn.Purchase purchase : HmsStandIn.owned.values()) {
            if (failure == null && purchase.productId().equals(req.getProductId())) {
                failure = new Status(60051, "the product is owned and not consumed", null);
            }
        }
        if (failure != null) {
            return Task.failure(new IapApiException(failure));
        }
        HashMap<String, Object> order = new HashMap<>();
        order.put("productId", req.getProductId());
        order.put("productName", req.getProductName());
        order.put("price", req.getAmount());
        order.put("kind", req.getPriceType());
        order.put("developerPayload", req.getDeveloperPayload());
        order.put("orderId", UUID.randomUUID().toString());
        String paymentData = new JSONObject(order).toString();
        Intent cashier = new Intent("com.huawei.hms.iap.CASHIER").putExtra(EXTRA_ORDER, order);
        return Task.success(new PurchaseIntentResult(new Status(0, "success", cashier), paymentData, HmsStandIn.sign(paymentData)));
    }

    /**
     * The cashier's result: 0 with the signed purchase, which stays owned until consumed, or 60000.
     */
    public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
        @SuppressWarnings("unchecked")
        Map<String, Object> order = (Map<String, Object>) data.getSerializableExtra(EXTRA_ORDER);
        if (order == null || !HmsStandIn.paying) {
            return new PurchaseResultInfo(60000, null, null);
        }
        HmsStandIn.paying = false;
        Map<String, Object> purchase = new HashMap<>(order);
        String purchaseToken = UUID.randomUUID().toString();
        purchase.put("purchaseToken", purchaseToken);
        purchase.put("payOrderId", UUID.randomUUID().toString());
        purchase.put("purchaseTime", System.currentTimeMillis());
        String purchaseData = new JSONObject(purchase).toString();
        String signature = HmsStandIn.sign(purchaseData);
        HmsStandIn.owned.put(purchaseToken, new HmsStandIn.Purchase((String) order.get("productId"), (Integer) order.get("kind"), purchaseData, signature));
        return new PurchaseResultInfo(0, purchaseData, signature);
    }

    public Task<ConsumeOwnedPurchaseResult> consumeOwnedPurchase(ConsumeOwnedPurchaseReq req) {
        HmsStandIn.Purchase purchase = HmsStandIn.owned.remove(req.getPurchaseToken());
        if (purchase == null) {
            return Task.failure(new IapApiException(new Status(60052, "no owned purchase has this token", null)));
        }
        return Task.success(new ConsumeOwnedPurchaseResult(purchase.data()));
    }

    /**
     * Returns every matching purchase in one result and never reads a continuation token, whereas
     * the real client can split owned purchases across pages and hand back a token for the next
     * page.
     */
    public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
        List<String> data = new ArrayList<>();
        List<String> signatures = new ArrayList<>();
        for (HmsStandIn.Purchase purchase : HmsStandIn.owned.values()) {
            if (purchase.priceType() == req.getPriceType()) {
                data.add(purchase.data());
                signatures.add(purchase.signature());
            }
        }
        return Task.success(new OwnedPurchasesResult(data, signatures));
    }
}
