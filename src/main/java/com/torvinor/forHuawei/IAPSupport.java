/*
 * Verifies store signatures and builds the purchase request that the payment flow sends to the IAP
 * client. doCheck is self-contained: it decodes the key, verifies the signature and logs any
 * failure, so its callers only ever see true or false. createGetBuyIntentWithPriceReq only copies
 * its arguments into a consumable price request and does no checking of its own.
 */
package com.torvinor.forHuawei;

import android.util.Base64;

import com.huawei.hms.iap.entity.PurchaseIntentWithPriceReq;
import com.mihoyo.combo.channel.plugin.ChannelLog;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

public class IAPSupport {
    /**
     * priceType: 0: consumable; 1: non-consumable; 2: auto-renewable subscription
     */
    static final int PRICE_TYPE_CONSUMABLE = 0;

    /**
     * Checks the Base64 SHA256WithRSA signature of content against the Base64 X.509 RSA public key.
     * Any bad input gives false.
     */
    public static boolean doCheck(String content, String sign, String publicKey) {
        // Every failure lands in the one catch and gives false: malformed Base64, a key that is
        // not X.509 RSA, or a signature of the wrong size. The result therefore cannot tell a bad
        // key from a forged signature; only the log shows why.
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PublicKey pubKey = keyFactory.generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            Signature signature = Signature.getInstance("SHA256WithRSA");
            signature.initVerify(pubKey);
            // The signature covers these exact UTF-8 bytes, so the string must be passed exactly
            // as the store returned it; re-serialising the JSON would change the bytes and fail
            // the check.
            signature.update(content.getBytes(StandardCharsets.UTF_8));
            return signature.verify(Base64.decode(sign, Base64.DEFAULT));
        } catch (Exception e) {
            ChannelLog.e("doCheck failed", e);
            return false;
        }
    }

    /**
     * A consumable purchase at the game's price. extReserved returns in the purchase data as its
     * developer payload.
     */
    public static PurchaseIntentWithPriceReq createGetBuyIntentWithPriceReq(String extReserved, String productName, String productId, String amount) {
        PurchaseIntentWithPriceReq req = new PurchaseIntentWithPriceReq();
        req.setPriceType(PRICE_TYPE_CONSUMABLE);
        req.setProductId(productId);
        req.setProductName(productName);
        // The amount is passed through as the string given, with no parsing or currency handling
        // here, so a value such as "6.00" reaches the store unchanged.
        req.setAmount(amount);
        req.setDeveloperPayload(extReserved);
        return req;
    }
}
