// Stand-in for Huawei Mobile Services (not served here; see README): the one process-wide state
// behind the HMS stand-in classes, and the controls that tests and the example use.
package com.huawei.hms;

import android.content.Intent;
import android.util.Base64;

import com.huawei.hms.common.ApiException;
import com.huawei.hms.jos.games.player.PlayerRoleInfo;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.api.client.Status;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public final class HmsStandIn {
    /**
     * HMS signs payment data, purchases and players with this pair; a developer sets its public
     * half as the game's IAP public key.
     */
    private static final KeyPair STORE_KEYS = newKeyPair();
    private static final Map<String, Status> failures = new HashMap<>();

    public static boolean ready;
    public static long readySince;
    public static boolean floatWindowShown;
    /** The account that the device's sign-in screen offers. */
    public static String deviceAccountId;
    public static AuthAccount signedIn;
    public static boolean recordRealName;
    public static boolean recordAdult;
    /** Minutes played today; null counts them from init. */
    public static Integer recordMinutes;
    public static PlayerRoleInfo savedRole;
    public static long storeVersionCode;
    public static boolean paying;
    /** The purchases paid and not yet consumed, by purchase token. */
    public static final Map<String, Purchase> owned = new LinkedHashMap<>();

    static {
        reset();
    }

    public static void reset() {
        failures.clear();
        ready = false;
        floatWindowShown = false;
        deviceAccountId = UUID.randomUUID().toString();
        signedIn = null;
        recordRealName = true;
        recordAdult = true;
        recordMinutes = null;
        savedRole = null;
        storeVersionCode = 0;
        paying = false;
        owned.clear();
    }

    /**
     * Test control: the next call of the named API fails with this status code.
     */
    public static void failNext(String api, int statusCode, Intent resolution) {
        failures.put(api, new Status(statusCode, api + " failed", resolution));
    }

    /**
     * Test control: the cashier's next result is a payment.
     */
    public static void payNext() {
        paying = true;
    }

    /**
     * Test control: the player's anti-addiction record.
     */
    public static void setPlayerRecord(boolean realName, boolean adult, int minutes) {
        recordRealName = realName;
        recordAdult = adult;
        recordMinutes = minutes;
    }

    /**
     * Test control: the version code of the app that the store holds.
     */
    public static void setStoreVersionCode(long versionCode) {
        storeVersionCode = versionCode;
    }

    public static String storePublicKey() {
        return Base64.encodeToString(STORE_KEYS.getPublic().getEncoded(), Base64.NO_WRAP);
    }

    public static Status takeFailure(String api) {
        return failures.remove(api);
    }

    /**
     * A game service call fails when it was told to, before init succeeds, and with no account.
     */
    public static ApiException gameCallFailure(String api) {
        Status failure = takeFailure(api);
        if (failure == null && !ready) {
            failure = new Status(7018, "HMS init has not succeeded", null);
        }
        if (failure == null && signedIn == null) {
            failure = new Status(2002, "no account is signed in", null);
        }
        return failure == null ? null : new ApiException(failure);
    }

    public static String sign(String data) {
        try {
            Signature signer = Signature.getInstance("SHA256WithRSA");
            signer.initSign(STORE_KEYS.getPrivate());
            signer.update(data.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static KeyPair newKeyPair() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            return generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public record Purchase(String productId, int priceType, String data, String signature) {
    }
}
