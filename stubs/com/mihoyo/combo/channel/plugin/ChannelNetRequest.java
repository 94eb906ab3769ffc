// Stand-in for the game's host SDK (not served here; see README): its calls to the game's login and
// order server and to its log server. Each answer is computed from the request; failNext is the
// test control that makes the server refuse its next verify.
package com.mihoyo.combo.channel.plugin;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ChannelNetRequest {
    private static String nextFailure;

    public static void failNext(String msg) {
        nextFailure = msg;
    }

    public static void comboLoginVerify(JSONObject verifyData, ComboVerifyCallBack callBack) {
        String failure = takeFailure();
        if (failure == null && !(verifyData.has("playerId") && verifyData.has("playerSSign") && verifyData.has("ts"))) {
            failure = "playerId, playerSSign or ts is missing";
        }
        if (failure != null) {
            callBack.onFailed(400, failure);
            return;
        }
        callBack.onSuccess(new ComboLoginVerifyEntity(verifyData));
    }

    public static void iapVerify(String data, String signature, IapVerifyCallback callback) {
        String failure = takeFailure();
        String txid = null;
        try {
            txid = new JSONObject(data).getString("payOrderId");
        } catch (JSONException e) {
            failure = "purchase data is not valid: " + e.getMessage();
        }
        if (failure == null && TextUtils.isEmpty(signature)) {
            failure = "signature is missing";
        }
        if (failure != null) {
            callback.onFailed(400, failure);
            return;
        }
        callback.onSuccess(new IapVerifyEntity(Collections.singletonList(txid)));
    }

    public static void kibanaDataReport(Map<String, Object> data) {
        ChannelLog.i("kibana report: " + new JSONObject(data));
    }

    private static String takeFailure() {
        String failure = nextFailure;
        nextFailure = null;
        return failure;
    }

    public interface ComboVerifyCallBack {
        void onSuccess(ComboLoginVerifyEntity entity);

        void onFailed(int code, String msg);

        void onCanceled();
    }

    public interface IapVerifyCallback {
        void onSuccess(IapVerifyEntity entity);

        void onFailed(int code, String msg);
    }

    /**
     * The verified login: the player's verify data, as the server accepted it.
     */
    public static class ComboLoginVerifyEntity {
        private final JSONObject data;

        ComboLoginVerifyEntity(JSONObject data) {
            this.data = data;
        }

        @Override
        public String toString() {
            return data.toString();
        }
    }

    public static class IapVerifyEntity {
        private final List<String> txids;

        IapVerifyEntity(List<String> txids) {
            this.txids = txids;
        }

        public List<String> getTxids() {
            return txids;
        }
    }
}
