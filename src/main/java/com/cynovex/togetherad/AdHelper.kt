/*
 * Turns JSON configuration strings into arguments for App. simpleInit reads provider credentials
 * under "ad" and passes them to App.init. simpleLoad reads per-provider weights and a screen
 * orientation and passes them to App.load. simpleInit relies on convertToAdDataMap, which calls
 * parseConfig once for each recognised provider key.
 */
package com.cynovex.togetherad

import android.app.Activity
import android.util.Log

import kotlin.jvm.JvmStatic

import org.json.JSONObject

object AdHelper {

    private const val TAG = "AdHelper"

    /**
     * 简单的广告初始化, 可以配置平台申请到的id
     *
     */
    @JvmStatic
    fun simpleInit(activity: Activity, jsonString: String, rewardListener: RewardListener) {
        Log.i(TAG, "simpleInit: $jsonString")

        // Malformed JSON makes this constructor throw JSONException, which is not caught here and
        // reaches the caller.
        val mainJson = JSONObject(jsonString)
        // 判断是否有广告
        if (mainJson.has("ad")) {
            val adJson = mainJson.getJSONObject("ad")
            Log.i(TAG, "simpleInit: adConfig: $adJson")
            // 解析广告配置
            val map = convertToAdDataMap(adJson)

            Log.i(TAG, "simpleInit: adDataMap - ok $map")

            // 初始化广告SDK
            App.init(activity, map, rewardListener, true, true, 8000L)

            Log.i(TAG, "initAd: init App - ok ")
        } else {
            Log.i(TAG, "没有广告配置, 跳过广告初始化")
        }
    }

    /**
     * 解析广告数据
     */
    @JvmStatic
    fun convertToAdDataMap(adJson: JSONObject): Map<AdProviderType, AdProviderData> {
        // A provider appears only if its Chinese key is present. With none of the four keys, the
        // result is empty. A present key whose value is not an object, or lacks a field
        // parseConfig needs, throws instead.
        val adDataMap = mutableMapOf<AdProviderType, AdProviderData>()

        // 穿山甲
        if (adJson.has("穿山甲")) {
            adDataMap[AdProviderType.CHUAN_SHAN_JIA] =
                parseConfig(AdProviderType.CHUAN_SHAN_JIA, adJson.getJSONObject("穿山甲"))
        }

        // 广点通
        if (adJson.has("广点通")) {
            adDataMap[AdProviderType.GUANG_DIAN_TONG] =
                parseConfig(AdProviderType.GUANG_DIAN_TONG, adJson.getJSONObject("广点通"))
        }

        // 百青藤
        if (adJson.has("百青藤")) {
            adDataMap[AdProviderType.BAI_QING_TENG] =
                parseConfig(AdProviderType.BAI_QING_TENG, adJson.getJSONObject("百青藤"))
        }

        // 快手联盟
        if (adJson.has("快手联盟")) {
            adDataMap[AdProviderType.KUAI_SHOU] =
                parseConfig(AdProviderType.KUAI_SHOU, adJson.getJSONObject("快手联盟"))
        }

        return adDataMap
    }

    /**
     * Every field is required, because get throws JSONException when one is missing. Values are
     * stringified, so "appId": 12345 becomes "12345". ratio must parse as an int: "3" gives 3,
     * while "3.5" throws NumberFormatException.
     */
    @JvmStatic
    fun parseConfig(adProviderType: AdProviderType, configJsonObject: JSONObject): AdProviderData {
        return AdProviderData(
            adProviderType,
            configJsonObject.get("appName").toString(),
            configJsonObject.get("appId").toString(),
            configJsonObject.get("rewardId_landscape").toString(),
            configJsonObject.get("rewardId_portrait").toString(),
            Integer.parseInt(configJsonObject.get("ratio").toString())
        )
    }

    /**
     * 简单的广告加载, 可以配置广告平台的权重
     *
     */
    @JvmStatic
    fun simpleLoad(jsonString: String) {
        val mainJson = JSONObject(jsonString)

        // 平台和权重
        var siteAndWeightMap: LinkedHashMap<String, Int>? = null

        if (mainJson.has("广告配置")) {

            val adConfigJson = mainJson.getJSONObject("广告配置")

            if (adConfigJson.has("权重")) {

                val weightJson = adConfigJson.getJSONObject("权重")

                Log.i(TAG, "loadRewardVideo: 权重json: $weightJson")

                // Insertion order follows the blocks below. Keys are each provider's type string,
                // not the Chinese JSON key.
                siteAndWeightMap = linkedMapOf()

                // Each provider is tried on its own, so a missing or non-integer weight is logged
                // and skipped without affecting the others. For example, {"穿山甲": 3, "快手联盟": "x"}
                // yields {chuan_shan_jia=3}.
                try {
                    siteAndWeightMap.put(
                        AdProviderType.CHUAN_SHAN_JIA.type,
                        Integer.parseInt(weightJson.get("穿山甲").toString())
                    )
                } catch (e: Exception) {
                    Log.i(TAG, "loadRewardVideo: 设置广告率权重失败:${AdProviderType.CHUAN_SHAN_JIA}")
                }
                try {
                    siteAndWeightMap.put(
                        AdProviderType.GUANG_DIAN_TONG.type,
                        Integer.parseInt(weightJson.get("广点通").toString())
                    )
                } catch (e: Exception) {
                    Log.i(TAG, "loadRewardVideo: 设置广告率权重失败:${AdProviderType.GUANG_DIAN_TONG}")
                }
                try {
                    siteAndWeightMap.put(
                        AdProviderType.BAI_QING_TENG.type,
                        Integer.parseInt(weightJson.get("百青藤").toString())
                    )
                } catch (e: Exception) {
                    Log.i(TAG, "loadRewardVideo: 设置广告率权重失败:${AdProviderType.BAI_QING_TENG}")
                }
                try {
                    siteAndWeightMap.put(
                        AdProviderType.KUAI_SHOU.type,
                        Integer.parseInt(weightJson.get("快手联盟").toString())
                    )
                } catch (e: Exception) {
                    Log.i(TAG, "loadRewardVideo: 设置广告率权重失败:${AdProviderType.KUAI_SHOU}")
                }

                Log.i(TAG, "loadRewardVideo: 权重map: $siteAndWeightMap")
            } else {
                Log.i(TAG, "loadRewardVideo: 没有配置权重")

            }
        } else {
            Log.i(TAG, "loadRewardVideo: 没有广告site配置")
        }

        // The value indexes OrientationType.values(). A missing key, a non-integer, or an
        // out-of-range index falls back to PORTRAIT.
        val orientationType = try {
            OrientationType.values()[Integer.parseInt(mainJson.get("orientation").toString())]
        } catch (e: Exception) {
            Log.i(TAG, "loadRewardVideo: 没有配置设备方向, 使用默认")
            OrientationType.PORTRAIT
        }

        Log.i(TAG, "loadRewardVideo: 加载广告, 设备方向: $orientationType")


        App.load(orientationType, siteAndWeightMap)
    }
}
