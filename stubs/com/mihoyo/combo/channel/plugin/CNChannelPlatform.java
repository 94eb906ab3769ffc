// Stand-in for the game's host SDK (not served here; see README): the base class of a channel plug-in.
package com.mihoyo.combo.channel.plugin;

import android.app.Application;
import android.content.Intent;

import org.json.JSONObject;

public abstract class CNChannelPlatform {

    public void onAppCreate(Application app) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public abstract void channelRealInit(InitCallBack callback);

    public abstract void channelLogin(ILoginCallBack callback);

    public abstract void channelPay(Integer amount, String gameProductId, String productName, String productDesc, String expend, String orderId, String currency, String foreignSerial, String encodeOrder, IPayCallBack callback);

    public abstract void channelGameEnter();

    public abstract void getChannelAddictionData(IAntiAddictionCallback callback);

    public interface InitCallBack {
        void callInitResult(int code, String msg);
    }

    public interface IExitGameCallBack {
        void callExitResult(int code, String msg);
    }

    public interface ILoginCallBack {
        void onSuccess(String msg, ChannelNetRequest.ComboLoginVerifyEntity entity);

        void onFailed(int code, String msg);
    }

    public interface IPayCallBack {
        void callPayResult(int code, String msg);
    }

    public interface IAntiAddictionCallback {
        void onSuccess(JSONObject data);
    }

    public interface ILogoutCallBack {
    }

    public interface IChannelNotifyCallBack {
    }
}
