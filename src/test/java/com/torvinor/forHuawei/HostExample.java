/*
 * Drives the plug-in end to end under Robolectric in the order a real host would: config values,
 * app create, init, login, role entry, a payment, anti-addiction data, then a pause and resume.
 * Screens that the plug-in starts for a result are fed back through the shadow activity, so they
 * reach the plug-in only through GameActivity.onActivityResult, as on a device. Callbacks print as
 * they arrive, and the test asserts nothing; it only shows the flow and the log.
 */
package com.torvinor.forHuawei;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;

import com.huawei.hms.HmsStandIn;
import com.mihoyo.combo.channel.plugin.AppConfig;
import com.mihoyo.combo.channel.plugin.CNChannelPlatform;
import com.mihoyo.combo.channel.plugin.ChannelNetRequest;
import com.mihoyo.combo.channel.plugin.ComboConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The README's start: does the game host's part, loads the plug-in and runs each of its jobs,
 * printing each callback as it comes, with the log. Run it with mvn -B test -Dtest=HostExample.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    /**
     * The game Activity, which hands its results and its lifecycle on to the plug-in as the host
     * SDK does.
     */
    public static class GameActivity extends Activity {
        /**
         * returnScreens delivers every screen's result to this method, so forwarding it is the
         * only way sign-in and cashier results reach the plug-in in this example. Calling super
         * first keeps the Activity's own handling ahead of the plug-in's.
         */
        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            PluginImpl.getInstance().onActivityResult(requestCode, resultCode, data);
        }

        /**
         * Resume and pause are passed on so the plug-in can show and hide its float window.
         * PluginImplTest shows that this only has an effect once init has run.
         */
        @Override
        protected void onResume() {
            super.onResume();
            PluginImpl.getInstance().onResume();
        }

        @Override
        protected void onPause() {
            super.onPause();
            PluginImpl.getInstance().onPause();
        }
    }

    @Test
    public void run() throws Exception {
        // Sends android.util.Log output to stdout, so the plug-in's log lines interleave with the
        // [host] prints.
        ShadowLog.stream = System.out;
        // The developer console's values for this game: its cp id and the store's public key.
        ComboConfig.setChannelValue("cp_id", "900086000000000001");
        // This key must be HmsStandIn's, because its store signs with the matching private key.
        // Any other key makes the plug-in's local RSA check fail, and pay then answers -107 (see
        // PluginImplTest).
        ComboConfig.setChannelValue("v4pubkey", HmsStandIn.storePublicKey());
        // setup() runs create, start and resume, so GameActivity.onResume already calls the
        // plug-in before it is initialised; that call shows no float window.
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        GameActivity activity = controller.get();
        // returnScreens looks for started screens on this same activity, so it must also be the
        // activity the plug-in is given to start them from.
        AppConfig.setGameActivity(activity);
        final PluginImpl plugin = PluginImpl.getInstance();

        // onAppCreate comes before init, as it would from an Application's onCreate.
        // PluginImplTest shows that the config overlay it registers is only read once init runs.
        plugin.onAppCreate(activity.getApplication());
        plugin.channelRealInit(new CNChannelPlatform.InitCallBack() {
            @Override
            public void callInitResult(int code, String msg) {
                System.out.println("[host] init: " + code + " " + msg);
            }
        });

        // Login starts the sign-in screen for a result, so its callback only fires after
        // returnScreens hands that screen back.
        plugin.channelLogin(new CNChannelPlatform.ILoginCallBack() {
            @Override
            public void onSuccess(String msg, ChannelNetRequest.ComboLoginVerifyEntity entity) {
                System.out.println("[host] login success: " + msg + " " + entity);
            }

            @Override
            public void onFailed(int code, String msg) {
                System.out.println("[host] login failed: " + code + " " + msg);
            }
        });
        returnScreens(activity);

        // Role data is set before channelGameEnter, which saves it. Because the server id here is
        // not empty, game entry also delivers any purchase still owned.
        ComboConfig.setRoleData(new ComboConfig.RoleData("s1", "Server 1", "r10001", "Traveler"));
        plugin.channelGameEnter();

        // The JSON string is the encoded order. extReserved becomes the developer payload, and
        // productName and amount go into the price request. The cashier answers unpaid unless
        // HmsStandIn.payNext was called, so this run reports -108.
        plugin.channelPay(600, "gem_60", "60 Gems", "60 gems", "", "order-1", "CNY", "",
                "{\"extReserved\":\"order-1\",\"productName\":\"60 Gems\",\"amount\":\"6.00\"}",
                new CNChannelPlatform.IPayCallBack() {
                    @Override
                    public void callPayResult(int code, String msg) {
                        System.out.println("[host] pay: " + code + " " + msg);
                    }
                });
        returnScreens(activity);

        // The plug-in answers anti-addiction data only on a thread with a looper of its own.
        HandlerThread thread = new HandlerThread("anti-addiction");
        thread.start();
        // The answer arrives on the handler thread, so the latch keeps the test thread waiting for
        // it; the 10-second timeout bounds the wait if no answer ever comes.
        final CountDownLatch answered = new CountDownLatch(1);
        new Handler(thread.getLooper()).post(new Runnable() {
            @Override
            public void run() {
                plugin.getChannelAddictionData(new CNChannelPlatform.IAntiAddictionCallback() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        System.out.println("[host] anti-addiction data: " + data);
                        answered.countDown();
                    }
                });
            }
        });
        if (!answered.await(10, TimeUnit.SECONDS)) {
            System.out.println("[host] anti-addiction data: no answer");
        }
        // This quits the looper thread whether or not an answer came.
        thread.quit();

        // Pausing and then resuming runs through GameActivity, so the plug-in hides its float
        // window and then shows it again.
        controller.pause();
        controller.resume();
    }

    /**
     * Each screen that the plug-in started returns to it as its result, as Android would.
     */
    private static void returnScreens(Activity activity) {
        ShadowActivity.IntentForResult screen;
        // Loops until no started screen is left. Each screen returns with RESULT_OK and its own
        // intent as the data, so the cashier's intent, which carries its order, is what the
        // plug-in parses.
        while ((screen = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_OK, screen.intent);
        }
    }
}
