/*
 * Tests the rewarded video path. postInit reads an "ad" object with one block per provider, each
 * holding an app id, landscape and portrait reward ids and a ratio. loadRewardVideo picks a
 * provider from the weights it is given, or from the postInit ratios when it has none, and reports
 * under togetherad. showRewardVideo then plays the loaded ad. Other tests check how bad config,
 * weights and orientations are handled.
 */
package com.cynovex.hall.official;

import com.cynovex.hall.Game;
import com.cynovex.hall.sdk.SdkFacade;
import com.cynovex.togetherad.AdHelper;
import com.cynovex.togetherad.TogetherAdAlias;
import com.google.gson.JsonObject;
import com.ifmvo.togetherad.core.TogetherAd;
import com.ifmvo.togetherad.gdt.TogetherAdGdt;

import org.json.JSONObject;
import org.junit.Test;

import java.util.LinkedHashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/** Rewarded video ads: postInit's ad config, loadRewardVideo and showRewardVideo. */
public class AdTest extends Game {
    /**
     * Reward ids are the app id followed by 1 for landscape and 2 for portrait, so 5001 gives
     * 50011 and 50012. The ratio is left unquoted so a test can put in a non-number.
     */
    private static final String PROVIDER = "{\"appName\":\"hall\",\"appId\":\"%s\",\"rewardId_landscape\":\"%s1\",\"rewardId_portrait\":\"%s2\",\"ratio\":%s}";

    private static String provider(String id, String ratio) {
        return String.format(PROVIDER, id, id, id, ratio);
    }

    /** postInit with 穿山甲 at ratio 3 and 广点通 at ratio 1. */
    private void postInitAds() {
        SdkFacade.postInit("{\"ad\":{\"穿山甲\":" + provider("5001", "3") + ",\"广点通\":" + provider("6001", "1") + "}}");
    }

    /**
     * Requires exactly one successful load so far and returns its raw data.
     */
    private JsonObject loaded() {
        List<JsonObject> replies = replies("togetherad", "onLoadAdSucceed");
        assertEquals(1, replies.size());
        return replies.get(0).getAsJsonObject("raw");
    }

    @Test
    public void loadByWeightsThenShow() {
        postInitAds();
        // These weights, 1 for 穿山甲 against 5 for 广点通, replace the postInit ratios, and this load
        // is expected to come from 广点通, reported as guang_dian_tong.
        SdkFacade.loadRewardVideo("{\"广告配置\":{\"权重\":{\"穿山甲\":1,\"广点通\":5}},\"orientation\":1}");
        assertEquals("guang_dian_tong", loaded().get("providerType").getAsString());

        // Showing reports completion for the same provider, and the close event is the last
        // message sent.
        SdkFacade.showRewardVideo("{}");
        assertEquals("guang_dian_tong", reply("togetherad", "onShowAdCompleted").getAsJsonObject("raw").get("providerType").getAsString());
        List<JsonObject> messages = messages();
        assertEquals("onShowAdClosed", messages.get(messages.size() - 1).getAsJsonObject("data").get("name").getAsString());
    }

    @Test
    public void loadWithoutWeightsTakesPostInitRatios() {
        postInitAds();
        SdkFacade.loadRewardVideo("{\"orientation\":0}");
        // With no weights, the postInit ratios (3 for 穿山甲, 1 for 广点通) apply, and this load is
        // expected from chuan_shan_jia.
        assertEquals("chuan_shan_jia", loaded().get("providerType").getAsString());
    }

    @Test
    public void loadWithAllWeightsZeroFails() {
        postInitAds();
        // With every weight zero there is nothing to pick, so the load fails with code 1 and a
        // msg.
        SdkFacade.loadRewardVideo("{\"广告配置\":{\"权重\":{\"穿山甲\":0,\"广点通\":0}},\"orientation\":0}");
        JsonObject failed = reply("togetherad", "onLoadAdFailed");
        assertEquals(1, failed.get("code").getAsInt());
        assertTrue(failed.getAsJsonObject("raw").has("msg"));
    }

    @Test
    public void configRules() throws Exception {
        // A provider block missing a field, or with a ratio that isn't a number, stops the conversion.
        assertThrows(Exception.class, () -> AdHelper.convertToAdDataMap(new JSONObject(
                "{\"穿山甲\":" + provider("5001", "3") + ",\"广点通\":{\"appName\":\"hall\"}}")));
        assertThrows(NumberFormatException.class, () -> AdHelper.convertToAdDataMap(new JSONObject(
                "{\"穿山甲\":" + provider("5001", "\"many\"") + "}")));

        // No "ad" key: no ad setup.
        LinkedHashMap<String, Integer> ratios = new LinkedHashMap<>();
        // A known ratio map is set first; if it is still the same object afterwards, postInit
        // without "ad" did not replace it.
        TogetherAd.INSTANCE.setPublicProviderRatio(ratios);
        SdkFacade.postInit("{}");
        assertSame(ratios, TogetherAd.INSTANCE.getPublicProviderRatio());
    }

    @Test
    public void loadRules() {
        postInitAds();
        // A weight that isn't a number drops only that provider.
        SdkFacade.loadRewardVideo("{\"广告配置\":{\"权重\":{\"穿山甲\":\"many\",\"广点通\":1}},\"orientation\":0}");
        assertEquals("guang_dian_tong", loaded().get("providerType").getAsString());

        // A bad or missing orientation falls back to portrait: 广点通 has only its portrait id now.
        TogetherAdGdt.INSTANCE.getIdMapGDT().remove(TogetherAdAlias.AD_REWARD_LANDSCAPE);
        String weights = "{\"广告配置\":{\"权重\":{\"广点通\":1}},\"orientation\":";
        SdkFacade.loadRewardVideo(weights + "1}");
        assertEquals(1, replies("togetherad", "onLoadAdFailed").size());
        SdkFacade.loadRewardVideo(weights + "7}");
        SdkFacade.loadRewardVideo(weights + "\"up\"}");
        SdkFacade.loadRewardVideo("{\"广告配置\":{\"权重\":{\"广点通\":1}}}");
        assertEquals(4, replies("togetherad", "onLoadAdSucceed").size());
    }
}
