/*
 * Tests facade calls that the official implementation hands to WeChat, Alipay, Umeng and Android.
 * WeChat is not installed here, so each WeChat job ends in a code-1 reply saying so. Alipay's
 * answer comes from PayTask, whose next answer a test can set. install and openBrowser are checked
 * through the intents they start, and the device id getters through Settings, TelephonyManager and
 * the lack of a network interface.
 */
package com.cynovex.hall.official;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.alipay.sdk.app.PayTask;
import com.cynovex.hall.Game;
import com.cynovex.hall.sdk.SdkFacade;
import com.cynovex.sdk.wechat.WeChatSdk;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The facade jobs that OfficialSdkImp hands to WeChat, Alipay, Umeng and Android. */
public class FacadeTest extends Game {

    /**
     * Every WeChat reply here has this shape: code 1, raw.installed false, and the message 未安装微信.
     */
    private void assertWeChatNotInstalled(JsonObject reply) {
        assertEquals(1, reply.get("code").getAsInt());
        assertFalse(reply.getAsJsonObject("raw").get("installed").getAsBoolean());
        assertEquals("未安装微信", reply.get("msg").getAsString());
    }

    @Test
    public void loginReachesWeChatThroughTheLaunchedActivity() {
        // Login after init replies under wechat/on_auth_result.
        SdkFacade.init("{\"wechat\":{\"app_id\":\"wx1\"}}");
        SdkFacade.login("{\"wechat\":{}}");
        assertWeChatNotInstalled(reply("wechat", "on_auth_result"));
    }

    @Test
    public void initRunsOnce() {
        SdkFacade.init("{\"wechat\":{\"app_id\":\"wx1\"}}");
        SdkFacade.init("{\"wechat\":{\"app_id\":\"wx2\"}}");
        // The second init changes nothing, so the first app id stays.
        assertEquals("wx1", WeChatSdk.AppId);
    }

    @Test
    public void payByProvider() {
        SdkFacade.pay("{\"provider\":\"wechat\",\"payload\":{\"order_info\":{},\"ext\":\"e\"}}");
        assertWeChatNotInstalled(reply("wechat", "on_pay_result"));

        // An unknown provider sends nothing, so the WeChat pay reply is still the only message.
        SdkFacade.pay("{\"provider\":\"unionpay\",\"payload\":{}}");
        assertEquals(1, messages().size());

        // With no answer set, PayTask gives resultStatus 6001, which maps to code 1. After 9000 is
        // set, the reply has code 0 and the result text comes back as raw.resultInfo.
        SdkFacade.pay("{\"provider\":\"alipay\",\"payload\":{\"order_info\":\"order\"}}");
        JsonObject unpaid = reply("alipay", "on_pay_result");
        assertEquals(1, unpaid.get("code").getAsInt());
        assertEquals("6001", unpaid.getAsJsonObject("raw").get("resultStatus").getAsString());

        PayTask.setNextAnswer("9000", "paid");
        SdkFacade.pay("{\"provider\":\"alipay\",\"payload\":{\"order_info\":\"order\"}}");
        JsonObject paid = reply("alipay", "on_pay_result");
        assertEquals(0, paid.get("code").getAsInt());
        assertEquals("paid", paid.getAsJsonObject("raw").get("resultInfo").getAsString());
    }

    @Test
    public void shareEachTypeWithWeChat() {
        for (String type : new String[] {"text", "url", "image", "mini_program"}) {
            SdkFacade.share("{\"provider\":\"wechat\",\"type\":\"" + type + "\",\"payload\":{}}");
        }
        // video is not among the known types, so only the four loop shares reply.
        SdkFacade.share("{\"provider\":\"wechat\",\"type\":\"video\",\"payload\":{}}");
        assertEquals(4, replies("wechat", "on_share_result").size());
        assertWeChatNotInstalled(reply("wechat", "on_share_result"));
    }

    @Test
    public void launchMiniProgramRepliesUnderTheCallersName() {
        // The reply goes both to wechat/mini and to the caller's own provider and name, hall/mini.
        SdkFacade.launchMiniProgram("{\"provider\":\"hall\",\"name\":\"mini\",\"userName\":\"gh_1\",\"path\":\"/\",\"miniprogramType\":0}");
        assertWeChatNotInstalled(reply("wechat", "mini"));
        assertEquals(1, reply("hall", "mini").get("code").getAsInt());
    }

    @Test
    public void installStartsTheInstaller() throws Exception {
        File apk = new File(activity.getFilesDir(), "update.apk");
        Files.write(apk.toPath(), new byte[] {1});
        // An existing file gives code 0 and an installer intent with the APK type and a
        // TTFileProvider URI. A path with no file gives code 1 and starts nothing.
        SdkFacade.install("{\"provider\":\"hall\",\"name\":\"install\",\"path\":\"" + apk + "\"}");
        assertEquals(0, reply("hall", "install").get("code").getAsInt());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("application/vnd.android.package-archive", started.getType());
        assertEquals("com.cynovex.guandan.TTFileProvider", started.getData().getAuthority());

        SdkFacade.install("{\"provider\":\"hall\",\"name\":\"install\",\"path\":\"" + apk + ".gone\"}");
        assertEquals(1, reply("hall", "install").get("code").getAsInt());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void openBrowserOpensTheUrl() {
        // With no url nothing is started.
        SdkFacade.openBrowser("{}");
        assertNull(shadowOf(activity).getNextStartedActivity());
        SdkFacade.openBrowser("{\"url\":\"https://example.com/news\"}");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://example.com/news", started.getDataString());
    }

    @Test
    public void postInitSendsUmengsOaid() {
        SdkFacade.postInit("{}");
        // postInit reports Umeng's OAID with code 0 even with an empty config.
        assertEquals(0, reply("umeng", "on_oaid").get("code").getAsInt());
    }

    @Test
    public void deviceIdsComeFromTheDevice() {
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        // Android reads this key of Settings.System from Settings.Secure; Robolectric keeps them apart.
        Settings.System.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        // Without READ_PHONE_STATE the IMEI is empty, and the MAC is empty as well.
        assertEquals("a1b2", SdkFacade.getAndroidId());
        assertEquals("", SdkFacade.getImei());
        assertEquals("", SdkFacade.getMac());

        shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setDeviceId("860000000000001");
        // Once the permission is granted, the IMEI comes from TelephonyManager's device id.
        assertEquals("860000000000001", SdkFacade.getImei());
        // No wlan0 here: the machine code falls back to the android_id.
        assertNull(SdkFacade.getMacFromWifi());
        // IMEI, then "S", then the android_id: 860000000000001 + S + a1b2.
        assertEquals("860000000000001Sa1b2", SdkFacade.getMachineCode());
    }
}
