/*
 * Unit tests for PluginImpl's channel flows (init, login, pay, game entry, float window and
 * anti-addiction) and for IAPSupport.doCheck, all run against HmsStandIn. Each test starts from
 * HmsStandIn.reset, fresh config values and a fresh PluginImpl made through its private
 * constructor, so no state carries between tests. The Host inner class records every callback as a
 * short string in results, and assertions compare those strings in order. returnScreens plays the
 * host's part by feeding every started screen back with RESULT_OK.
 */
package com.torvinor.forHuawei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Base64;

import com.huawei.hms.HmsStandIn;
import com.mihoyo.combo.channel.plugin.AppConfig;
import com.mihoyo.combo.channel.plugin.CNChannelPlatform;
import com.mihoyo.combo.channel.plugin.ChannelNetRequest;
import com.mihoyo.combo.channel.plugin.ComboConfig;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Constructor;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PluginImplTest {
    /**
     * The encoded order that pay sends. Its extReserved, order-1, is the payload that the purchase
     * data must echo back as developerPayload.
     */
    private static final String ORDER = "{\"extReserved\":\"order-1\",\"productName\":\"60 Gems\",\"amount\":\"6.00\"}";

    /**
     * An ordered record of callbacks, such as "init 0", "login {...}" or "pay -108 msg"; each test
     * reads it after the calls it makes.
     */
    private final List<String> results = new ArrayList<>();
    private final Host host = new Host();
    private Activity activity;
    private PluginImpl plugin;

    @Before
    public void setUp() throws Exception {
        // HmsStandIn's state is static, so without this reset owned purchases or queued failures
        // from an earlier test would leak into this one.
        HmsStandIn.reset();
        ComboConfig.setChannelValue("cp_id", "cp1");
        ComboConfig.setChannelValue("v4pubkey", HmsStandIn.storePublicKey());
        // Empty role data, so channelGameEnter sees no server id unless a test sets one.
        ComboConfig.setRoleData(new ComboConfig.RoleData("", "", "", ""));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppConfig.setGameActivity(activity);
        plugin = newPlugin();
    }

    /**
     * onAppCreate only registers the overlay, and reading it waits until init. At that point the
     * missing agconnect-services.json shows up as an error log and as a config of none.
     */
    @Test
    public void appCreateOverlayIsReadAtInitAndMissingFileGivesNull() {
        plugin.onAppCreate(activity.getApplication());
        assertFalse(logged("overlayWith"));
        plugin.channelRealInit(host);
        assertTrue(logged("overlayWith error:agconnect-services.json"));
        assertTrue(logged("init, AGConnect config: none"));
    }

    @Test
    public void initShowsFloatWindowAndAnswersZero() {
        plugin.channelRealInit(host);
        assertEquals(Arrays.asList("init 0"), results);
        assertTrue(HmsStandIn.floatWindowShown);
    }

    /**
     * A store version code of 100, newer than the app's, makes init show an update dialog and hold
     * back the init callback.
     */
    @Test
    public void initWithNewerVersionShowsUpdateDialogAndNoResult() {
        HmsStandIn.setStoreVersionCode(100);
        plugin.channelRealInit(host);
        assertTrue(results.isEmpty());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    /**
     * The first init gets a failure with 907135000 and answers -114. The second gets -10 and ends
     * in "init 0": the plug-in retries, and the retry succeeds because failNext queues only one
     * failure, which takeFailure removes.
     */
    @Test
    public void initFailuresGiveMinus114OrRetry() {
        HmsStandIn.failNext("init", 907135000, null);
        plugin.channelRealInit(host);
        HmsStandIn.failNext("init", -10, null);
        plugin.channelRealInit(host);
        assertEquals(Arrays.asList("init -114", "init 0"), results);
    }

    /**
     * The first login goes through the sign-in screen. The second finds the account already signed
     * in and starts no screen. setPlayerRecord(true, false, 30) makes the player a teenager with
     * 30 minutes played, which the entity reports as 30 × 60 = 1800 seconds. cpId comes from the
     * channel value set in setUp.
     */
    @Test
    public void loginSignsInThroughScreenThenSilently() throws Exception {
        plugin.channelRealInit(host);
        HmsStandIn.setPlayerRecord(true, false, 30);
        plugin.channelLogin(host);
        returnScreens();
        plugin.channelLogin(host);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(3, results.size());
        JSONObject entity = new JSONObject(results.get(1).substring("login ".length()));
        JSONObject silentEntity = new JSONObject(results.get(2).substring("login ".length()));
        assertEquals(entity.getString("playerId"), silentEntity.getString("playerId"));
        assertEquals(1800, entity.getInt("time"));
        assertTrue(entity.getBoolean("is_teenager"));
        assertEquals("cp1", entity.getString("cpId"));
    }

    /**
     * Three sign-in outcomes each give -101: a cancel with no intent, a cancel with an empty
     * intent, and a returned screen whose server verification fails through
     * ChannelNetRequest.failNext. The two cancels are delivered by hand with request code 100,
     * before returnScreens returns the real screen.
     */
    @Test
    public void loginFailuresGiveMinus101() {
        plugin.channelRealInit(host);
        plugin.channelLogin(host);
        plugin.onActivityResult(100, Activity.RESULT_CANCELED, null);
        plugin.onActivityResult(100, Activity.RESULT_CANCELED, new Intent());
        ChannelNetRequest.failNext("server down");
        returnScreens();
        assertEquals(Arrays.asList("init 0", "login -101", "login -101", "login -101"), results);
    }

    /**
     * Before init, HmsStandIn fails game calls, so the returned sign-in screen ends in -101. The
     * plug-in then inits again by itself, so a second login succeeds without channelRealInit and
     * without an init result reaching the host.
     */
    @Test
    public void playerBeforeInitGivesMinus101AndInitsAgain() {
        plugin.channelLogin(host);
        returnScreens();
        assertEquals(Arrays.asList("login -101"), results);
        plugin.channelLogin(host);
        assertTrue(results.get(1).startsWith("login {"));
    }

    /**
     * Without payNext the cashier answers unpaid, which gives -108. The report is still logged,
     * because the purchase intent itself was created.
     */
    @Test
    public void payWithUnpaidCashierGivesMinus108() {
        login();
        pay(ORDER);
        assertEquals(Arrays.asList("pay -108"), payResults());
        assertTrue(logged("kibana report: {\"type\":\"huawei_pay\",\"func_name\":\"huawei create purchase success\"}"));
    }

    /**
     * payNext makes the cashier pay once. The purchase is then checked against the store key,
     * delivered with its data in the message, and consumed, which empties owned.
     */
    @Test
    public void paidCashierIsVerifiedAndConsumed() {
        login();
        HmsStandIn.payNext();
        pay(ORDER);
        assertEquals(1, payResults().size());
        assertTrue(results.get(results.size() - 1).startsWith("pay 0 iap pay success:"));
        assertTrue(results.get(results.size() - 1).contains("\"developerPayload\":\"order-1\""));
        assertTrue(HmsStandIn.owned.isEmpty());
    }

    /**
     * The five pays in order. Unparseable order JSON gives -107. isEnvReady failing gives -107.
     * The agreement screen returning a returnCode of 60055 gives -116. Backing out of the
     * environment screen gives -107. A foreign v4pubkey gives -107 with the RSA message, because
     * the payment data's signature is checked before any cashier opens.
     */
    @Test
    public void payFailuresGiveMinus107() throws Exception {
        login();
        pay("not json");
        HmsStandIn.failNext("isEnvReady", 60054, null);
        pay(ORDER);
        // The agreement screen, which the user leaves without agreeing.
        HmsStandIn.failNext("createPurchaseIntentWithPrice", 60055, new Intent("agreement").putExtra("returnCode", 60055));
        pay(ORDER);
        // The user backs out of the environment screen, which hands back no intent.
        HmsStandIn.failNext("isEnvReady", 60050, new Intent("environment"));
        plugin.channelPay(600, "gem_60", "60 Gems", "", "", "order-1", "CNY", "", ORDER, host);
        // This is delivered by hand because returnScreens always answers RESULT_OK, and this path
        // needs RESULT_CANCELED with no data.
        plugin.onActivityResult(shadowOf(activity).getNextStartedActivityForResult().requestCode, Activity.RESULT_CANCELED, null);
        ComboConfig.setChannelValue("v4pubkey", otherPublicKey());
        // The plug-in is made after the key changes, so it starts out with the other key.
        plugin = newPlugin();
        pay(ORDER);
        assertEquals(Arrays.asList("pay -107", "pay -107", "pay -116", "pay -107", "pay -107"), payResults());
        assertTrue(results.get(results.size() - 1).endsWith("本地RSA验证失败"));
    }

    /**
     * The cashier pays but server verification fails, which gives -107 and leaves the purchase
     * owned. The next pay of gem_60 meets HmsStandIn's 60051 for an owned, unconsumed product. The
     * plug-in answers -116, and the owned purchase is delivered and consumed.
     */
    @Test
    public void unverifiedPurchaseStaysOwnedAndIsDeliveredOnRetry() {
        login();
        HmsStandIn.payNext();
        ChannelNetRequest.failNext("server down");
        pay(ORDER);
        assertEquals(1, HmsStandIn.owned.size());
        pay(ORDER);
        assertEquals(Arrays.asList("pay -107", "pay -116"), payResults());
        assertTrue(HmsStandIn.owned.isEmpty());
    }

    /**
     * With no server id, game entry leaves the owned purchase alone. With s1, it consumes the
     * purchase and saves the role exactly as it was given.
     */
    @Test
    public void gameEnterSavesRoleAndWithServerDeliversOwnedPurchase() {
        login();
        HmsStandIn.payNext();
        ChannelNetRequest.failNext("server down");
        pay(ORDER);
        ComboConfig.setRoleData(new ComboConfig.RoleData("", "", "r1", "Traveler"));
        plugin.channelGameEnter();
        assertEquals(1, HmsStandIn.owned.size());
        ComboConfig.setRoleData(new ComboConfig.RoleData("s1", "Server 1", "r1", "Traveler"));
        plugin.channelGameEnter();
        assertTrue(HmsStandIn.owned.isEmpty());
        assertEquals("PlayerRoleInfo{serverId=s1, serverName=Server 1, roleId=r1, roleName=Traveler}", HmsStandIn.savedRole.toString());
    }

    /**
     * onResume before init shows nothing. After init, onPause hides the window and onResume shows
     * it again.
     */
    @Test
    public void floatWindowFollowsResumeAndPauseOnlyAfterInit() {
        plugin.onResume();
        assertFalse(HmsStandIn.floatWindowShown);
        plugin.channelRealInit(host);
        plugin.onPause();
        assertFalse(HmsStandIn.floatWindowShown);
        plugin.onResume();
        assertTrue(HmsStandIn.floatWindowShown);
    }

    /**
     * setPlayerRecord(true, true, 45) gives 45 × 60 = 2700 seconds. A failing getPlayerExtraInfo
     * still gets an answer, an empty object, so the latch does not time out.
     */
    @Test
    public void addictionDataAnswersOnLooperThread() throws Exception {
        login();
        HandlerThread thread = new HandlerThread("anti-addiction");
        thread.start();
        Handler handler = new Handler(thread.getLooper());
        HmsStandIn.setPlayerRecord(true, true, 45);
        assertEquals("{\"time\":2700}", addictionData(handler));
        HmsStandIn.failNext("getPlayerExtraInfo", 7006, null);
        assertEquals("{}", addictionData(handler));
        thread.quit();
    }

    @Test
    public void doCheckAcceptsOnlyTheStoreSignature() throws Exception {
        String data = "{\"productId\":\"gem_60\"}";
        String sign = HmsStandIn.sign(data);
        String key = HmsStandIn.storePublicKey();
        assertTrue(IAPSupport.doCheck(data, sign, key));
        // The replace turns "gem_60" into "gem_61". One changed character breaks the signature,
        // and so do a foreign key or non-Base64 input.
        assertFalse(IAPSupport.doCheck(data.replace("60", "61"), sign, key));
        assertFalse(IAPSupport.doCheck(data, sign, otherPublicKey()));
        assertFalse(IAPSupport.doCheck(data, "garbage", "garbage"));
    }

    /**
     * A plug-in as a new process's host gets it from getInstance(): that singleton would carry one
     * test's callbacks and init into the next.
     */
    private static PluginImpl newPlugin() throws Exception {
        Constructor<PluginImpl> constructor = PluginImpl.class.getDeclaredConstructor();
        // The constructor is private, so setAccessible is needed to call it, and each test gets an
        // init and callbacks of its own.
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    /**
     * Inits and then logs in through the screen. results.get(1) is the login result because get(0)
     * is "init 0".
     */
    private void login() {
        plugin.channelRealInit(host);
        plugin.channelLogin(host);
        returnScreens();
        assertTrue(results.get(1).startsWith("login {"));
    }

    private void pay(String encodeOrder) {
        // The price, product and currency are fixed, so every pay asks for gem_60; only the
        // encoded order varies between tests.
        plugin.channelPay(600, "gem_60", "60 Gems", "", "", "order-1", "CNY", "", encodeOrder, host);
        returnScreens();
    }

    /**
     * Each screen that the plug-in started comes back to it as its result, as the host hands it on.
     */
    private void returnScreens() {
        ShadowActivity.IntentForResult screen;
        while ((screen = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            // Unlike HostExample, results go straight to plugin.onActivityResult with the screen's
            // request code, because a plain Activity does not forward them.
            plugin.onActivityResult(screen.requestCode, Activity.RESULT_OK, screen.intent);
        }
    }

    private List<String> payResults() {
        List<String> codes = new ArrayList<>();
        for (String result : results) {
            if (result.startsWith("pay ")) {
                // Keeps the first two words only: "pay 0 iap pay success:{...}" becomes "pay 0",
                // so the messages do not affect comparisons.
                codes.add(result.split(" ")[0] + " " + result.split(" ")[1]);
            }
        }
        return codes;
    }

    /**
     * The plug-in answers on the looper of the first thread that asked, so the test keeps one.
     */
    private String addictionData(Handler handler) throws Exception {
        // A one-slot array, because the anonymous callback can only capture effectively final
        // locals.
        final String[] answer = new String[1];
        final CountDownLatch answered = new CountDownLatch(1);
        handler.post(new Runnable() {
            @Override
            public void run() {
                plugin.getChannelAddictionData(new CNChannelPlatform.IAntiAddictionCallback() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        answer[0] = data.toString();
                        answered.countDown();
                    }
                });
            }
        });
        // Fails the test if no answer comes within 10 seconds, instead of letting it hang.
        assertTrue(answered.await(10, TimeUnit.SECONDS));
        return answer[0];
    }

    private static boolean logged(String msg) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Matches the whole message exactly, so a log line that only contains msg does not
            // count.
            if (item.msg.equals(msg)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A fresh 1024-bit pair unrelated to the store's, encoded NO_WRAP like storePublicKey, so any
     * signature made by HmsStandIn fails against it.
     */
    private static String otherPublicKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        return Base64.encodeToString(generator.generateKeyPair().getPublic().getEncoded(), Base64.NO_WRAP);
    }

    /**
     * One object serves as all three callbacks. A successful login records the entity's toString,
     * which the login test parses as JSON.
     */
    private class Host implements CNChannelPlatform.InitCallBack, CNChannelPlatform.ILoginCallBack, CNChannelPlatform.IPayCallBack {
        @Override
        public void callInitResult(int code, String msg) {
            results.add("init " + code);
        }

        @Override
        public void onSuccess(String msg, ChannelNetRequest.ComboLoginVerifyEntity entity) {
            results.add("login " + entity);
        }

        @Override
        public void onFailed(int code, String msg) {
            results.add("login " + code);
        }

        @Override
        public void callPayResult(int code, String msg) {
            results.add("pay " + code + " " + msg);
        }
    }
}
