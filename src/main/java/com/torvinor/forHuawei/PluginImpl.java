/*
 * Connects the game's channel hooks to Huawei Mobile Services: startup and anti-addiction
 * handling, an update check, account sign-in followed by player lookup and server-side login
 * checking, and in-app purchase creation, checking and consumption. One shared instance keeps the
 * callbacks passed into each entry point, and the asynchronous task listeners report later through
 * those fields, so a newer call replaces the callback that an older pending flow will answer.
 * Sign-in and payment screens are opened with request codes, and onActivityResult sends each code
 * back into its own flow. buoyClient stays null until an init succeeds, so onResume and onPause do
 * nothing before that.
 */
package com.torvinor.forHuawei;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.torvinor.module.platform.utils.PlatformTools;
import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.agconnect.config.LazyInputStream;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.api.HuaweiMobileServicesUtil;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.iap.util.IapClientHelper;
import com.huawei.hms.jos.AntiAddictionCallback;
import com.huawei.hms.jos.AppParams;
import com.huawei.hms.jos.AppUpdateClient;
import com.huawei.hms.jos.JosApps;
import com.huawei.hms.jos.JosAppsClient;
import com.huawei.hms.jos.games.Games;
import com.huawei.hms.jos.games.PlayersClient;
import com.huawei.hms.jos.games.buoy.BuoyClient;
import com.huawei.hms.jos.games.player.Player;
import com.huawei.hms.jos.games.player.PlayerExtraInfo;
import com.huawei.hms.jos.games.player.PlayerRoleInfo;
import com.huawei.hms.support.account.AccountAuthManager;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.request.AccountAuthParamsHelper;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.account.service.AccountAuthService;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.utils.ResourceLoaderUtil;
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;
import com.mihoyo.combo.account.LoginFlowTracker;
import com.mihoyo.combo.channel.plugin.AppConfig;
import com.mihoyo.combo.channel.plugin.CNChannelPlatform;
import com.mihoyo.combo.channel.plugin.ChannelLog;
import com.mihoyo.combo.channel.plugin.ChannelNetRequest;
import com.mihoyo.combo.channel.plugin.ComboConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only getInstance creates this class, through the holder class at the bottom. Most methods start
 * Task-based SDK calls and return at once, and their results come back later in listeners that
 * read the shared callback fields.
 */
public class PluginImpl extends CNChannelPlatform {
    /**
     * Filled once by the constructor from channel config and sent as "cpId" in the login
     * verification JSON built in currentPlayerInfo.
     */
    private String cpId = "";
    /**
     * Public key passed to IAPSupport.doCheck in dealPaySuccess, so every payment signature is
     * checked against this value.
     */
    private String gamePublicKey = "";
    /**
     * Request code for the interactive sign-in activity started by channelLogin; onActivityResult
     * routes it to handleSignInResult.
     */
    private final static int SIGN_IN_INTENT = 100;
    /**
     * Request code for the resolution that isEnvReady starts on status 60050.
     */
    private static final int IS_ENV_READY_VALUE = 300;
    /**
     * Request code for the payment screen started by dealPaySuccess; onActivityResult parses the
     * purchase result under this code.
     */
    private static final int PAY_VALUE = 400;
    /**
     * Request code for the sign-in or agreement resolution started by dealPayFailed on 60050 or
     * 60055.
     */
    private static final int AGREEMENT_VALUE = 500;
    /**
     * Fallback for integer intent extras that are missing, used in the update check and the
     * environment branch of onActivityResult.
     */
    private static final int DEFAULT_VALUE = 200;
    /**
     * Set only inside getChannelAddictionData, bound to the looper of the calling thread, and
     * never replaced once set. It stays null while every caller is on the main thread.
     */
    private Handler mAiHandler;


    /**
     * Created only in the success listeners of the two init paths. channelRealInit shows it at
     * once, while initWithOutCallBack only creates it and leaves showing to onResume.
     */
    private BuoyClient buoyClient;
    /**
     * Set by channelRealInit and answered from checkUpdate when no upgrade info comes back, or
     * with -114 on an init failure.
     */
    public InitCallBack initCallBack;

    /**
     * Called, when non-null, on the anti-addiction exit and the 7401 init failure paths; nothing
     * in this class assigns it.
     */
    public IExitGameCallBack exitGameCallBack;
    /**
     * Replaced on every channelLogin call. Each login outcome checks it for null before reporting,
     * so with no callback the result is dropped.
     */
    public ILoginCallBack loginCallBack;
    /**
     * Replaced on every channelPay call and read by the activity-result, environment, verification
     * and pay-failure paths, so results of an earlier pending purchase go to the latest callback.
     */
    public IPayCallBack payCallBack;

    public ILogoutCallBack logoutCallBack;

    public IChannelNotifyCallBack notifyCallBack;

    /**
     * Reads both channel values once, when the holder class first builds the instance, and logs
     * them.
     */
    private PluginImpl() {
        cpId = ComboConfig.getChannelValue("cp_id");
        gamePublicKey = ComboConfig.getChannelValue("v4pubkey");
        ChannelLog.d("cpid:" + cpId + "| gamePubKey:" + gamePublicKey);
    }

    /**
     * Gives the services config an extra source that reads agconnect-services.json from assets
     * when the stream is requested. An IOException is logged and null is returned instead of a
     * stream. Then the application is handed to the HMS utility before any other client is
     * created.
     */
    @Override
    public void onAppCreate(Application app) {
        super.onAppCreate(app);
        ChannelLog.d("onAppCreate");
        AGConnectServicesConfig config = AGConnectServicesConfig.fromContext(app);
        config.overlayWith(new LazyInputStream(app) {
            @Override
            public InputStream get(Context context) {
                ChannelLog.d("overlayWith");
                try {
                    return context.getAssets().open("agconnect-services.json");
                } catch (IOException e) {
                    ChannelLog.d("overlayWith error:" + e.getMessage());
                }
                return null;
            }
        });
        HuaweiMobileServicesUtil.setApplication(app);
    }

    /**
     * Starts the game service with the default game auth params and an anti-addiction exit hook.
     * On success it shows the floating buoy and runs checkUpdate, which is where the init callback
     * is finally answered. Status 7401 ends the process. 907135003 and -10 run this whole method
     * again with the same callback and log an error report each time. Other API statuses answer
     * -114 with the status. Any other exception is only reported to the flow tracker, and the
     * callback is never answered.
     */
    @Override
    public void channelRealInit(final InitCallBack callback) {
        initCallBack = callback;
        ChannelLog.d("gameInit");
        final AccountAuthParams authParams = AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM_GAME;
        JosAppsClient appsClient = JosApps.getJosAppsClient(AppConfig.gameActivity());

        // Gives the SDK resource loader the game activity as its context before init runs.
        ResourceLoaderUtil.setmContext(AppConfig.gameActivity());

        // The exit hook tells exitGameCallBack, when it is set, and then ends the process with
        // status 0.
        Task<Void> voidTask = appsClient.init(new AppParams(authParams, new AntiAddictionCallback() {
            @Override
            public void onExit() {
                ChannelLog.d("AntiAddictionCallback onExit");
                if (exitGameCallBack != null) {
                    exitGameCallBack.callExitResult(0, "huawei exit due to Anti");
                }
                System.exit(0);
            }
        }));
        voidTask.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                ChannelLog.d("gameInit onSuccess");
                buoyClient = Games.getBuoyClient(AppConfig.gameActivity());
                buoyClient.showFloatWindow();
                // The init result is not sent here; checkUpdate sends it, and only when no upgrade
                // info arrives.
                checkUpdate();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception exception) {
                ChannelLog.d("gameInit onFailure，exception:" + exception.getMessage());
                if (exception instanceof ApiException) {

                    ApiException apiException = (ApiException) exception;
                    int status = apiException.getStatusCode();
                    ChannelLog.d("gameInit onFailure，statusCode:" + status);
                    if (status == 7401) {
                        System.exit(0);
                        if (exitGameCallBack == null) {
                            return;
                        }
                        exitGameCallBack.callExitResult(0, "huawei exit due to not agree privacy");
                    } else if (status == 907135003 || status == -10) {
                        channelRealInit(callback);
                        LoginFlowTracker.INSTANCE.channelErrorReport(status, "hms core need update");
                    } else {
                        // Example: status 123 answers callInitResult(-114, "huawei init
                        // failed:123") and reports the same status to the tracker.
                        callback.callInitResult(-114, "huawei init failed:" + status);
                        LoginFlowTracker.INSTANCE.channelErrorReport(status, "huawei init failed");
                    }
                } else {
                    // Non-API failures reach only the tracker, under code -115 with the exception
                    // message.
                    LoginFlowTracker.INSTANCE.channelErrorReport(-115, exception.getMessage());
                }
            }
        });
    }

    /**
     * Asks the update client for update info. When the result intent carries ApkUpgradeInfo, the
     * update dialog is shown and the init callback is not answered. Otherwise a non-null intent
     * answers callInitResult(0, ...). A null intent or any of the empty store-error callbacks
     * leaves the init result unsent.
     */
    private void checkUpdate() {
        //检查更新
        AppUpdateClient client = JosApps.getAppUpdateClient(AppConfig.gameActivity());
        client.checkAppUpdate(AppConfig.gameActivity(), new CheckUpdateCallBack() {
            @Override
            public void onUpdateInfo(Intent intent) {
                if (intent != null) {
                    // Status and failure cause default to 200 when the extras are absent, and both
                    // are only logged.
                    int status = intent.getIntExtra("status", DEFAULT_VALUE);
                    int rtnCode = intent.getIntExtra("failcause", DEFAULT_VALUE);
                    String rtnMessage = intent.getStringExtra("failreason");
                    Serializable info = intent.getSerializableExtra("updatesdk_update_info");
                    // Example: an intent with no "updatesdk_update_info" extra goes to the else
                    // branch and reports init success when initCallBack is set.
                    if (info instanceof ApkUpgradeInfo) {
                        AppUpdateClient client = JosApps.getAppUpdateClient(AppConfig.gameActivity());
                        client.showUpdateDialog(AppConfig.gameActivity(), (ApkUpgradeInfo) info, true);
                        ChannelLog.i("checkUpdatePop success");
                    } else if (initCallBack != null) {
                        initCallBack.callInitResult(0, "huawei init successfully");
                    }
                    ChannelLog.i("onUpdateInfo status: " + status + ", rtnCode: " + rtnCode + ", rtnMessage: " + rtnMessage);
                }
            }

            // The three store callbacks below are empty, so these paths report nothing to
            // initCallBack.
            @Override
            public void onMarketInstallInfo(Intent intent) {

            }

            @Override
            public void onMarketStoreError(int i) {

            }

            @Override
            public void onUpdateStoreError(int i) {

            }
        });
    }

    /**
     * Tries silent sign-in first, and on success goes straight to player lookup. If it fails with
     * an ApiException, the interactive sign-in activity opens under SIGN_IN_INTENT, and its result
     * comes back through onActivityResult into handleSignInResult. Other exceptions are only
     * reported to the tracker as -103, and loginCallBack is not answered.
     */
    @Override
    public void channelLogin(final ILoginCallBack callback) {
        loginCallBack = callback;
        final Task<AuthAccount> task = AccountAuthManager.getService(AppConfig.gameActivity(), getHuaweiIdParams()).silentSignIn();
        task.addOnSuccessListener(new OnSuccessListener<AuthAccount>() {
            @Override
            public void onSuccess(AuthAccount authAccount) {
                ChannelLog.d("silentSignIn success");
                currentPlayerInfo(authAccount);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception exception) {
                if (exception instanceof ApiException) {
                    ApiException apiException = (ApiException) exception;
                    ChannelLog.d("silentSignIn failed:" + apiException.getStatusCode());
                    // A new auth service is built with fresh params so that it can provide the
                    // sign-in intent.
                    AccountAuthService authService = AccountAuthManager.getService(AppConfig.gameActivity(), getHuaweiIdParams());
                    AppConfig.gameActivity().startActivityForResult(authService.getSignInIntent(), SIGN_IN_INTENT);
                } else {
                    LoginFlowTracker.INSTANCE.channelErrorReport(-103, exception.getMessage());
                }
            }
        });
    }

    /**
     * Calls the parent class first so that it still receives every result, then sends the result
     * on by request code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ChannelLog.d("onActivityResult:" + requestCode + "|" + resultCode);
        // Each request code routes the result to its own flow. The sign-in, environment, agreement
        // and pay branches handle a null intent in their own ways.
        if (SIGN_IN_INTENT == requestCode) {
            handleSignInResult(data);
        } else if (IS_ENV_READY_VALUE == requestCode) {
            int returnCode = data == null ? DEFAULT_VALUE : data.getIntExtra("returnCode", DEFAULT_VALUE);
        } else if (requestCode == AGREEMENT_VALUE) {
            // Zero means the agreement or sign-in step finished. Nothing here starts the purchase
            // again, so the caller must call channelPay again.
            int returnCode = IapClientHelper.parseRespCodeFromIntent(data);
            // The status code is returned if the user did not agree to the contract.
            if (returnCode != 0) {
                if (payCallBack != null) {
                    payCallBack.callPayResult(-107, "User does not login or accept the agreement");
                }
            }
        } else if (requestCode == PAY_VALUE) {
            // A null intent for the payment code is only logged, and payCallBack gets no result.
            if (data == null) {
                ChannelLog.e("data is null");
                return;
            }
            // The return code chooses the branch: 60000 means cancel, 0 means paid, and 60051 or
            // -1 starts recovery of owned purchases.
            PurchaseResultInfo purchaseResultInfo = Iap.getIapClient(AppConfig.gameActivity()).parsePurchaseResultInfoFromIntent(data);
            switch (purchaseResultInfo.getReturnCode()) {
                case 60000:
                    // User has cancel the order
                    if (payCallBack != null) {
                        payCallBack.callPayResult(-108, "pay cancel");
                    }
                    break;
                case 0:
                    // Pay for a consumable product successfully, verify the signature before delivering
                    String inAppPurchaseData = purchaseResultInfo.getInAppPurchaseData();
                    String inAppPurchaseDataSignature = purchaseResultInfo.getInAppDataSignature();
                    // The purchase is confirmed only after the server check and the consumption
                    // both succeed. Success answers 0 with the consumed data, and any failure in
                    // between answers -107 with its message.
                    iapVerify(inAppPurchaseData, inAppPurchaseDataSignature, new Callback<ConsumeOwnedPurchaseResult, String>() {
                        @Override
                        public void onSuccess(ConsumeOwnedPurchaseResult result) {
                            if (payCallBack == null) {
                                return;
                            }
                            payCallBack.callPayResult(0, "iap pay success:" + result.getConsumePurchaseData());
                        }

                        @Override
                        public void onFailed(String msg) {
                            if (payCallBack == null) {
                                return;
                            }
                            payCallBack.callPayResult(-107, "comsume failed,message:" + msg);
                        }
                    });
                    break;
                // Both 60051 and -1 run obtainOwnedPurchases instead of answering payCallBack.
                // That method verifies and consumes each owned consumable and only logs and
                // reports the outcomes.
                case 60051:
                    // Check if there are undelivered products
                case -1:
                    obtainOwnedPurchases("from_activity_result:" + purchaseResultInfo.getReturnCode());
                default:
                    break;
            }
        } else {
            ChannelLog.e("unknown requestCode in onActivityResult");
        }
    }

    /**
     * Reports a null intent as -101 to both the login callback and the tracker. Otherwise it
     * parses the account and goes on to player lookup on success. On failure it answers -101, and
     * it reports to the tracker only when the sign-in was not canceled. When loginCallBack is
     * null, both failure paths return before the tracker report.
     */
    private void handleSignInResult(Intent data) {
        // 从intent中解析出登录信息
        if (data == null) {
            ChannelLog.w("signIn intent is null");
            if (loginCallBack == null) {
                return;
            }
            loginCallBack.onFailed(-101, "huawei handleSignInResult but the data is null");
            LoginFlowTracker.INSTANCE.channelErrorReport(-101, "huawei handleSignInResult but the data is null");
            return;
        }
        ChannelLog.d("handle sign in resule :" + data.getExtras());
        // The result is read straight away below, with no listener, so the parsed task is treated
        // as already finished.
        Task<AuthAccount> authAccountTask = AccountAuthManager.parseAuthResultFromIntent(data);

        // 获取登录结果
        if (authAccountTask.isSuccessful()) {
            ChannelLog.i("sign in success.");
            // 登录成功
            AuthAccount authAccount = authAccountTask.getResult();
            // 获取用户可玩的角色信息
            currentPlayerInfo(authAccount);
        } else {
            ChannelLog.e("handleSignInResult failed", authAccountTask.getException());
            if (loginCallBack == null) {
                return;
            }
            loginCallBack.onFailed(-101, "huawei handleSignInResult failed");
            // A canceled sign-in still fails the login but is not counted as an error in the
            // tracker.
            if (!authAccountTask.isCanceled()) {
                String errMsg = "huawei handleSignInResult failed";
                if (authAccountTask.getException() != null) {
                    errMsg = authAccountTask.getException().getMessage();
                }
                LoginFlowTracker.INSTANCE.channelErrorReport(-101, errMsg);
            }
        }
    }

    /**
     * Gets the signed game player, then the player's extra info. Both outcomes of the extra-info
     * call build the verification JSON, which is sent through startComboLogin. A player lookup
     * that fails with an ApiException answers -101, runs initWithOutCallBack for status 7018, and
     * reports the status to the tracker. Other exceptions only reach the tracker as -103.
     */
    private void currentPlayerInfo(final AuthAccount authAccount) {
        Task<Player> task = Games.getPlayersClient(AppConfig.gameActivity()).getGamePlayer(true);
        task.addOnSuccessListener(new OnSuccessListener<Player>() {
            @Override
            public void onSuccess(final Player player) {
                ChannelLog.d("onSuccess:" + player.getPlayerId() + "|" + player);
                getHuaWeiAiData(new Callback<PlayerExtraInfo, String>() {
                    @Override
                    public void onSuccess(PlayerExtraInfo result) {
                        // The duration is multiplied by 60 before it is sent; for example, 30
                        // becomes 1800 in the "time" field.
                        verify(result.getPlayerDuration() * 60, result.getIsAdult());
                    }

                    @Override
                    public void onFailed(String msg) {
                        // Without extra info, "time" is left out and the player is treated as
                        // adult, so "is_teenager" is false.
                        verify(null, true);
                    }

                    // Builds the login payload from the player's signature timestamp, id, level
                    // and sign, plus cpId. A JSON error answers -101 and the network verification
                    // never starts.
                    private void verify(Integer time, boolean isAdult) {
                        JSONObject json = new JSONObject();

                        try {
                            json.put("ts", player.getSignTs());

                            json.put("cpId", cpId);
                            ChannelLog.d("4.0 huawei  player id :" + player.getPlayerId() + "|" + player);
                            json.put("playerId", player.getPlayerId());
                            // The level is sent as a string; for example, level 5 becomes "5".
                            json.put("playerLevel", "" + player.getLevel());
                            json.put("playerSSign", player.getPlayerSign());
                            if (time != null) {
                                json.put("time", time);
                            }
                            // The flag is the reverse of isAdult: adult true gives is_teenager
                            // false.
                            json.put("is_teenager", !isAdult);
                        } catch (JSONException e) {
                            ChannelLog.w(e);
                            if (loginCallBack == null) {
                                return;
                            }
                            loginCallBack.onFailed(-101, "huawei login verify add json error:" + e.getMessage());
                            return;
                        }
                        startComboLogin(json);
                    }
                });
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception exception) {
                ChannelLog.d("currentPlayerInfo onFailure");
                if (exception instanceof ApiException) {
                    int error = ((ApiException) exception).getStatusCode();
                    ChannelLog.e("getPlayerInfo failed, status: " + error);
                    if (loginCallBack != null) {
                        loginCallBack.onFailed(-101, "getPlayerInfo failed, status: " + error);
                    }
                    // Status 7018 starts the game service again through the path that sends no
                    // init result, shows no buoy and runs no update check.
                    if (error == 7018) {
                        initWithOutCallBack();
                    }
                    LoginFlowTracker.INSTANCE.channelErrorReport(error, "getPlayerInfo failed");
                } else {
                    LoginFlowTracker.INSTANCE.channelErrorReport(-103, exception.getMessage());
                }
            }
        });
    }

    /**
     * Sends the payload to the server-side login check. Success passes the returned entity to
     * loginCallBack. A failure answers -101 with the code and message joined by "|", for example
     * code 500 and message "x" give "huawei verify failed|500|x". A cancel answers -102.
     */
    private void startComboLogin(JSONObject verifyData) {
        ChannelNetRequest.comboLoginVerify(verifyData, new ChannelNetRequest.ComboVerifyCallBack() {
            @Override
            public void onSuccess(ChannelNetRequest.ComboLoginVerifyEntity entity) {
                if (loginCallBack == null) {
                    return;
                }
                loginCallBack.onSuccess("huawei verify success", entity);
            }

            @Override
            public void onFailed(int code, String msg) {
                if (loginCallBack == null) {
                    return;
                }
                loginCallBack.onFailed(-101, "huawei verify failed|" + code + "|" + msg);
            }

            @Override
            public void onCanceled() {
                if (loginCallBack == null) {
                    return;
                }
                loginCallBack.onFailed(-102, "huawei verify cancel");
            }
        });
    }

    /**
     * Does the same service init as channelRealInit but never answers initCallBack, does not show
     * the buoy and does not check for updates. Status 7401 ends the process, and only 907135003
     * retries; -10 does not. Non-API failures are only logged.
     */
    public void initWithOutCallBack() {
        ChannelLog.d("initWithOutCallBack");
        final AccountAuthParams authParams = AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM_GAME;
        JosAppsClient appsClient = JosApps.getJosAppsClient(AppConfig.gameActivity());

        ResourceLoaderUtil.setmContext(AppConfig.gameActivity());

        Task<Void> voidTask = appsClient.init(new AppParams(authParams, new AntiAddictionCallback() {
            @Override
            public void onExit() {
                ChannelLog.d("initWithOutCallBack AntiAddictionCallback onExit");
                System.exit(0);
                if (exitGameCallBack != null) {
                    exitGameCallBack.callExitResult(0, "init without callback huawei exit due to Anti");
                }
            }
        }));
        voidTask.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                ChannelLog.d("initWithOutCallBack gameInit onSuccess");
                buoyClient = Games.getBuoyClient(AppConfig.gameActivity());
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception exception) {
                ChannelLog.d("initWithOutCallBack onFailure，exception:" + exception.getMessage());
                if (exception instanceof ApiException) {

                    ApiException apiException = (ApiException) exception;
                    int status = apiException.getStatusCode();
                    ChannelLog.d("initWithOutCallBack onFailure，statusCode:" + status);
                    if (status == 7401) {
                        System.exit(0);
                        if (exitGameCallBack != null) {
                            exitGameCallBack.callExitResult(0, "initWithOutCallBack huawei exit due to not agree privacy");
                        }
                    } else if (status == 907135003) {
                        initWithOutCallBack();
                    }
                }
            }
        });
    }


    /**
     * Saves the callback and runs the environment check; everything after it happens in the
     * check's success listener. The price, product name and reserved field for the purchase
     * request come from the encodeOrder JSON, with missing keys becoming empty strings through
     * optString, and gameProductId comes from the parameter. A created purchase intent goes to
     * dealPaySuccess and a failure goes to dealPayFailed.
     */
    @Override
    public void channelPay(Integer amount, String gameProductId, String productName, String productDesc, String expend, final String orderId, String currency, String foreignSerial, final String encodeOrder, final IPayCallBack callback) {
        payCallBack = callback;
        // isEnvReady answers its own failures through payCallBack; it only ever calls this
        // callback's onSuccess.
        isEnvReady(new Callback<Object, Object>() {
            @Override
            public void onSuccess(Object result) {
                IapClient client = Iap.getIapClient(AppConfig.gameActivity());
                try {
                    JSONObject json = new JSONObject(encodeOrder);
                    Map<String, Object> params = new HashMap<>();
                    params.put("type", "huawei_pay");
                    params.put("func_name", "huawei start create purchase");
                    PlatformTools.kibanaReport(params);
                    Task<PurchaseIntentResult> task = client.createPurchaseIntentWithPrice(
                            IAPSupport.createGetBuyIntentWithPriceReq(json.optString("extReserved"), json.optString("productName"), gameProductId, json.optString("amount")));
                    task.addOnSuccessListener(new OnSuccessListener<PurchaseIntentResult>() {
                        @Override
                        public void onSuccess(PurchaseIntentResult result) {
                            Map<String, Object> params = new HashMap<>();
                            params.put("type", "huawei_pay");
                            params.put("func_name", "huawei create purchase success");
                            PlatformTools.kibanaReport(params);
                            dealPaySuccess(result, AppConfig.gameActivity());
                            ChannelLog.d("getBuyIntentWithPrice success");
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            dealPayFailed(e);
                            ChannelLog.d("getBuyIntentWithPrice failed");
                        }
                    });
                } catch (JSONException e) {
                    ChannelLog.w("parse encodeOrder failed", e);
                    // An encodeOrder that is not valid JSON answers -107 on the callback passed to
                    // this method, before any purchase request is made.
                    callback.callPayResult(-107, "parse encodeOrder failed:" + e.getMessage());
                }
            }

            @Override
            public void onFailed(Object failure) {
                callback.callPayResult(-109, "huawei env onFailed");
            }
        });
    }

    /**
     * Asks for owned consumable purchases; which only labels the caller in the report. Each
     * purchase string is paired with the signature at the same index, then server-checked and
     * consumed through iapVerify. Outcomes go to logs and reports, not to payCallBack, except a
     * purchase-token parse error inside iapVerify. One summary report follows after all checks
     * have been started, for example "PurchaseDataList size is 2" for two purchases.
     */
    private void obtainOwnedPurchases(String which) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", "huawei_pay");
        params.put("func_name", "huawei start obtain owned purchases, caller name is " + which);
        PlatformTools.kibanaReport(params);
        OwnedPurchasesReq ownedPurchasesReq = new OwnedPurchasesReq();
        // priceType: 0: consumable; 1: non-consumable; 2: auto-renewable subscription
        ownedPurchasesReq.setPriceType(IAPSupport.PRICE_TYPE_CONSUMABLE);
        Task<OwnedPurchasesResult> task = Iap.getIapClient(AppConfig.gameActivity()).obtainOwnedPurchases(ownedPurchasesReq);
        task.addOnSuccessListener(new OnSuccessListener<OwnedPurchasesResult>() {
            @Override
            public void onSuccess(OwnedPurchasesResult result) {
                Map<String, Object> params = new HashMap<>();
                params.put("type", "huawei_pay");
                params.put("func_name", "huawei obtain owned purchases success");
                if (result != null && result.getInAppPurchaseDataList() != null) {
                    params.put("huawei_data", "PurchaseDataList size is " + result.getInAppPurchaseDataList().size());
                    for (int i = 0; i < result.getInAppPurchaseDataList().size(); i++) {
                        String inAppPurchaseData = result.getInAppPurchaseDataList().get(i);
                        // Relies on the signature list being the same length as the purchase list
                        // and in the same order.
                        String inAppSignature = result.getInAppSignature().get(i);
                        iapVerify(inAppPurchaseData, inAppSignature, new Callback<ConsumeOwnedPurchaseResult, String>() {
                            @Override
                            public void onSuccess(ConsumeOwnedPurchaseResult result) {
                                Map<String, Object> map = new HashMap<>();
                                map.put("huawei", "obtain owned purchases success:" + result.getConsumePurchaseData());
                                ChannelNetRequest.kibanaDataReport(map);
                                ChannelLog.i("obtain owned purchases success:" + result.getConsumePurchaseData());
                            }

                            @Override
                            public void onFailed(String msg) {
                                ChannelLog.e("obtain owned purchases failed,verify or consume failed:" + msg);
                            }
                        });
                    }
                }
                // Sent even when the result or its list is null, in which case the report has no
                // size entry.
                PlatformTools.kibanaReport(params);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Map<String, Object> params = new HashMap<>();
                params.put("type", "huawei_pay");
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    Status status = apiException.getStatus();
                    params.put("func_name", "huawei obtain owned purchases failed, " + status.toString());
                } else {
                    params.put("func_name", "huawei obtain owned purchases failed, " + e.getMessage());
                }
                PlatformTools.kibanaReport(params);
            }
        });
    }


    /**
     * Checks whether in-app purchases can run. Success calls onSuccess(null). Status 60050 starts
     * its resolution under IS_ENV_READY_VALUE when one exists and returns without sending a
     * failure report. Status 60054 answers -107 and also returns before the report. Other API
     * statuses answer -107 with the code and message and are reported. Non-API exceptions are
     * reported, but nobody is answered.
     */
    private void isEnvReady(final Callback<Object, Object> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", "huawei_pay");
        params.put("func_name", "huawei start check iap environment");
        PlatformTools.kibanaReport(params);
        IapClient client = Iap.getIapClient(AppConfig.gameActivity());
        Task<IsEnvReadyResult> task = client.isEnvReady();
        task.addOnSuccessListener(new OnSuccessListener<IsEnvReadyResult>() {
            @Override
            public void onSuccess(IsEnvReadyResult result) {
                Map<String, Object> params = new HashMap<>();
                params.put("type", "huawei_pay");
                params.put("func_name", "huawei check iap environment success");
                PlatformTools.kibanaReport(params);
                ChannelLog.i("This area supports iap");
                callback.onSuccess(null);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Map<String, Object> params = new HashMap<>();
                params.put("type", "huawei_pay");
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    Status status = apiException.getStatus();
                    params.put("func_name", "huawei check iap environment failed, " + status.toString());
                    // The result of this resolution comes back under IS_ENV_READY_VALUE, and no
                    // branch of onActivityResult starts the purchase again.
                    if (status.getStatusCode() == 60050) {
                        if (status.hasResolution()) {
                            try {
                                status.startResolutionForResult(AppConfig.gameActivity(), IS_ENV_READY_VALUE);
                            } catch (IntentSender.SendIntentException exp) {
                                ChannelLog.w("check env ready is error", exp);
                            }
                        }
                        return;
                    } else if (status.getStatusCode() == 60054) {// This area does not support iap
                        if (payCallBack == null) {
                            return;
                        }
                        payCallBack.callPayResult(-107, "This area does not support iap");
                        return;
                    } else {
                        //other situation
                        if (payCallBack == null) {
                            return;
                        }
                        payCallBack.callPayResult(-107, "is env ready error,the code is " + status.getStatusCode() + ", and the message is " + status.getStatusMessage());
                    }
                } else {
                    params.put("func_name", "huawei check iap environment failed, " + e.getMessage());
                }
                PlatformTools.kibanaReport(params);
            }
        });
    }

    @Override
    public void getChannelAddictionData(final IAntiAddictionCallback callback) {
        // Results are delivered only by posting to mAiHandler. That handler is created once, from
        // the looper of the first non-main thread that calls this.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            if (mAiHandler == null) {
                mAiHandler = new Handler(Looper.myLooper());
            }
        }
        // Both outcomes are sent to the caller as success. Extra info gives {"time": duration*60},
        // for example 45 becomes 2700, and a failure gives an empty JSON object.
        getHuaWeiAiData(new Callback<PlayerExtraInfo, String>() {
            @Override
            public void onSuccess(PlayerExtraInfo playInfo) {
                final JSONObject data = new JSONObject();

                try {
                    // A failure while building the JSON is ignored, and the possibly empty object
                    // is still posted.
                    data.put("time", playInfo.getPlayerDuration() * 60);
                } catch (Exception ignored) {

                }

                if (mAiHandler != null) {
                    mAiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(data);
                        }
                    });
                }
            }

            @Override
            public void onFailed(String msg) {
                ChannelLog.w("getHuaWeiAiData failed also call back success");
                if (mAiHandler != null) {
                    mAiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(new JSONObject());
                        }
                    });
                }
            }
        });
    }


    /**
     * 检查交易是否成功，获得跳转的intent对象，进入支付页面
     */
    private void dealPaySuccess(PurchaseIntentResult result, Activity activity) {
        // A null result is only reported and logged; no pay result is sent.
        if (result == null) {
            Map<String, Object> mp = new HashMap<>();
            mp.put("huawei", "user pay success ,but the result is null , please check it by huawei developer");
            ChannelNetRequest.kibanaDataReport(mp);
            ChannelLog.w("dealPaySuccess, result is null");
            return;
        }
        Status status = result.getStatus();
        // A missing resolution is only reported; the flow goes on, and the payment screen is not
        // opened later because hasResolution is checked.
        if (status.getResolution() == null) {
            Map<String, Object> mp = new HashMap<>();
            mp.put("huawei", "user pay success ,but the status.getResolution() is null , please check it by huawei developer");
            ChannelNetRequest.kibanaDataReport(mp);
            ChannelLog.w("intent is null");
        }
        ChannelLog.d("paymentData" + result.getPaymentData());
        ChannelLog.d("paymentSignature" + result.getPaymentSignature());
        //检查ret中数据是否有SignatureData(),做二次校验

        if (result.getPaymentSignature() != null && result.getPaymentData() != null) {
            if (IAPSupport.doCheck(result.getPaymentData(), result.getPaymentSignature(), gamePublicKey)) {
                Status s = result.getStatus();
                if (s.hasResolution()) {
                    try {
                        s.startResolutionForResult(activity, PAY_VALUE);
                    } catch (IntentSender.SendIntentException exp) {
                        ChannelLog.e("iap deal success exception", exp);
                    }
                }
            } else {
                ChannelLog.e("do check failed");
                if (payCallBack != null) {
                    payCallBack.callPayResult(-107, "本地RSA验证失败");
                }
            }
        } else {
            Map<String, Object> mp = new HashMap<>();
            mp.put("huawei", "user pay success ,but the paymentData or paymentSignature is null." + result.getPaymentData() + "|" + result.getPaymentSignature());
            ChannelNetRequest.kibanaDataReport(mp);
        }
    }

    /**
     * Turns a failed purchase-intent request into a pay result and a report. Status 60051 answers
     * -116, shows a toast and recovers owned purchases. Status 60050 or 60055 opens the resolution
     * under AGREEMENT_VALUE and answers -116. When no resolution exists or sending it throws, the
     * code falls through to -107. Other statuses answer -107 with the status. Non-API exceptions
     * are only reported.
     */
    private void dealPayFailed(Exception e) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", "huawei_pay");
        if (e instanceof IapApiException) {
            IapApiException apiException = (IapApiException) e;
            int returnCode = apiException.getStatusCode();
            params.put("func_name", "huawei create purchase failed, " + apiException.getStatus().toString() + " returnCode: " + returnCode);
            switch (returnCode) {
                case 60051:// The product have been owned, need to consumed
                    if (payCallBack != null) {
                        payCallBack.callPayResult(-116, "User owned this product,obtain it now");
                    }
                    Toast.makeText(AppConfig.gameActivity(), "您已拥有该商品，正在处理...", Toast.LENGTH_LONG).show();
                    obtainOwnedPurchases("from_pay_failed");
                    break;
                case 60050:// User not signed in
                case 60055:// User does not accept the agreement before
                    Status status = apiException.getStatus();
                    if (status.hasResolution()) {
                        // open the webview to accept the agreement
                        try {
                            status.startResolutionForResult(AppConfig.gameActivity(), AGREEMENT_VALUE);
                            if (payCallBack != null) {
                                payCallBack.callPayResult(-116, "Open user agreement");
                            }
                            // The break is reached only after the resolution has started, so a
                            // SendIntentException skips it and the -107 answer below runs.
                            break;
                        } catch (IntentSender.SendIntentException exp) {
                            ChannelLog.e("iap deal failed exception", exp);
                        }
                    }
                    if (payCallBack != null) {
                        payCallBack.callPayResult(-107, "User does not accept the agreement before,open now");
                    }
                    break;
                default:
                    ChannelLog.e("pay failed:" + e);
                    if (payCallBack != null) {
                        payCallBack.callPayResult(-107, "pay failed." + apiException.getStatus());
                    }
                    break;

            }
        } else {
            params.put("func_name", "huawei create purchase failed, " + e.getMessage());
        }
        PlatformTools.kibanaReport(params);
    }

    /**
     * Gives the payOrderId of a purchase JSON, for example {"payOrderId":"A1"} gives "A1". A
     * missing key or unparseable text gives "".
     */
    private String getHuaweiTxid(String iapData) {
        try {
            JSONObject inAppDataJson = new JSONObject(iapData);
            return inAppDataJson.optString("payOrderId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Sends the purchase data and signature to the server check. The purchase is consumed only
     * when the returned txids contain its payOrderId. The consume result goes to
     * callback.onSuccess, and a consume failure passes only the numeric status as text, for
     * example status 123 gives "123". A purchase-token parse error answers payCallBack with -107
     * and never calls callback.
     */
    private void iapVerify(final String inAppPurchaseData, String inAppPurchaseDataSignature, final Callback<ConsumeOwnedPurchaseResult, String> callback) {
        ChannelNetRequest.iapVerify(inAppPurchaseData, inAppPurchaseDataSignature, new ChannelNetRequest.IapVerifyCallback() {
            @Override
            public void onSuccess(ChannelNetRequest.IapVerifyEntity entity) {
                // A null entity, a null txid list, or a list without this purchase's order id
                // fails before any consumption. A purchase with no payOrderId is checked as "".
                if (entity == null || entity.getTxids() == null || !entity.getTxids().contains(getHuaweiTxid(inAppPurchaseData))) {
                    callback.onFailed("callback txids do not contain " + inAppPurchaseData);
                    return;
                }

                String purchaseToken;
                try {
                    InAppPurchaseData iapData = new InAppPurchaseData(inAppPurchaseData);

                    purchaseToken = iapData.getPurchaseToken();
                } catch (JSONException e) {
                    ChannelLog.e("inAppPurchaseData to get purchaseToken error", e);
                    if (payCallBack != null) {
                        payCallBack.callPayResult(-107, "inAppPurchaseData to get purchaseToken error:" + e.getMessage());
                    }
                    return;
                }
                ConsumeOwnedPurchaseReq consumeOwnedPurchaseReq = new ConsumeOwnedPurchaseReq();
                consumeOwnedPurchaseReq.setPurchaseToken(purchaseToken);
                Task<ConsumeOwnedPurchaseResult> task = Iap.getIapClient(AppConfig.gameActivity()).consumeOwnedPurchase(consumeOwnedPurchaseReq);
                task.addOnSuccessListener(new OnSuccessListener<ConsumeOwnedPurchaseResult>() {
                    @Override
                    public void onSuccess(ConsumeOwnedPurchaseResult result) {
                        callback.onSuccess(result);
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        if (e instanceof IapApiException) {
                            IapApiException apiException = (IapApiException) e;
                            int returnCode = apiException.getStatusCode();
                            callback.onFailed("" + returnCode);
                        } else {
                            callback.onFailed(e.getMessage());
                        }
                    }
                });
            }

            @Override
            public void onFailed(int statusCode, String msg) {
                // A server-check failure joins code and message, for example code 1 and message
                // "m" give "verify failed:code1,message:m".
                callback.onFailed("verify failed:code" + statusCode + ",message:" + msg);
            }
        });
    }

    /**
     * When a server id is set, unfinished purchases are recovered first, and any exception thrown
     * while starting that call is caught and logged. Role id and name are set only when they are
     * not empty, while server id and name are always copied before the role is saved.
     */
    @Override
    public void channelGameEnter() {
        if (!TextUtils.isEmpty(ComboConfig.getRoleData().getServerId())) {
            try {
                obtainOwnedPurchases("from_enter_game");
            } catch (Exception e) {
                ChannelLog.e("channelGameEnter obtainOwnedPurchases exception", e);
            }
        }
        PlayersClient client = Games.getPlayersClient(AppConfig.gameActivity());
        PlayerRoleInfo roleInfo = new PlayerRoleInfo();
        if (!ComboConfig.getRoleData().getRoleId().isEmpty()) {
            roleInfo.setRoleId(ComboConfig.getRoleData().getRoleId());
        }
        if (!ComboConfig.getRoleData().getRoleName().isEmpty()) {
            roleInfo.setRoleName(ComboConfig.getRoleData().getRoleName());
        }
        roleInfo.setServerId(ComboConfig.getRoleData().getServerId());
        roleInfo.setServerName(ComboConfig.getRoleData().getServerName());
        client.savePlayerRole(roleInfo);
    }

    /**
     * Shows the buoy again on resume; before any init succeeds the field is null and nothing
     * happens.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (buoyClient == null) {
            return;
        }
        buoyClient.showFloatWindow();
    }

    /**
     * Hides the buoy while the activity is paused, matching onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (buoyClient == null) {
            return;
        }
        buoyClient.hideFloatWindow();
    }


    /**
     * Fetches extra info for the current player. A non-null result goes to onSuccess and a null
     * result goes to onFailed. An ApiException gives onFailed with "rtnCode:" and the status, and
     * any other exception calls neither method, so callers then wait without a result.
     */
    public void getHuaWeiAiData(final Callback<PlayerExtraInfo, String> callback) {
        ChannelLog.d("getHuaWeiAiData ");
        Task<PlayerExtraInfo> task = Games.getPlayersClient(AppConfig.gameActivity()).getPlayerExtraInfo(null);
        task.addOnSuccessListener(new OnSuccessListener<PlayerExtraInfo>() {
            @Override
            public void onSuccess(PlayerExtraInfo extra) {
                if (extra != null) {
                    ChannelLog.i("getHuaWeiAiData getPlayerExtraInfo onSuccess " + "IsRealName: " + extra.getIsRealName()
                            + ", IsAdult: " + extra.getIsAdult()
                            + ", PlayerId: " + extra.getPlayerId()
                            + ", PlayerDuration: " + extra.getPlayerDuration());
                    callback.onSuccess(extra);
                } else {
                    ChannelLog.i("Player extra info is empty.");
                    callback.onFailed("Player extra info is empty.");
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception exception) {
                ChannelLog.i("getHuaWeiAiData " + "getPlayerExtraInfo onFailure");
                if (exception instanceof ApiException) {
                    String result = "rtnCode:" + ((ApiException) exception).getStatusCode();
                    ChannelLog.w(exception);
                    callback.onFailed(result);
                }
            }
        });
    }

    /**
     * The holder idiom builds the instance the first time the holder class is used, and the JVM's
     * class initialization makes that happen only once across threads.
     */
    public static PluginImpl getInstance() {
        return PluginHolder.INSTANCE;
    }

    private static class PluginHolder {
        private static final PluginImpl INSTANCE = new PluginImpl();
    }

    /**
     * Builds a new set of default game auth params on each call; silent and interactive sign-in
     * each take their own.
     */
    public AccountAuthParams getHuaweiIdParams() {
        return new AccountAuthParamsHelper(AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM_GAME).createParams();
    }


    /**
     * Pairs a success type with a failure type for the internal async helpers; each helper calls
     * at most one of the two methods per request.
     */
    public interface Callback<S, F> {
        void onSuccess(S result);

        void onFailed(F failure);
    }
}
