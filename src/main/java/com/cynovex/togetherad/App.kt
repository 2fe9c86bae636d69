/*
 * Sets up rewarded video ads across up to four ad networks through the TogetherAd library and
 * passes their callbacks to one caller-supplied listener. init must run first: it stores the
 * Activity, initialises each network that has an entry in the map, sets shared ratios and dispatch
 * rules for the two reward aliases, and installs a logging-only global listener. load then builds
 * a fresh AdHelperReward for the chosen orientation and starts loading, and show calls show on
 * that helper. All state lives in this object's fields, so only one helper exists at a time and
 * each load replaces the last.
 */
package com.cynovex.togetherad

import android.app.Activity
import android.util.Log
import com.ifmvo.togetherad.baidu.TogetherAdBaidu
import com.ifmvo.togetherad.core.DispatchType
import com.ifmvo.togetherad.core.TogetherAd
import com.ifmvo.togetherad.core.helper.AdHelperReward
import com.ifmvo.togetherad.core.listener.AllAdListener
import com.ifmvo.togetherad.core.utils.loge
import com.ifmvo.togetherad.core.utils.logi
import com.ifmvo.togetherad.csj.TogetherAdCsj
import com.ifmvo.togetherad.gdt.TogetherAdGdt
import com.ifmvo.togetherad.ks.TogetherAdKs

object App {

    /**
     * Receives reward events tagged with their orientation; while it is null, the safe calls in
     * createAdHelper drop every event.
     */
    private var cynovexRewardListener: RewardListener? = null

    /**
     * Helper from the most recent load, used by show; each load overwrites it, with null if no
     * activity is stored.
     */
    private var adHelperReward: AdHelperReward? = null
    /**
     * Activity kept by init; until init runs, load builds no helper.
     */
    private var activity: Activity? = null

    /**
     * Must be called before load. A provider missing from adDataMap is skipped during init and
     * gets ratio 0 below. The last three arguments are copied straight into TogetherAd settings.
     */
    @JvmStatic
    fun init(
        activity: Activity,
        adDataMap: Map<AdProviderType, AdProviderData>,
        rewardListener: RewardListener,
        printLogEnable: Boolean = false,
        failedSwitchEnable: Boolean = false,
        maxFetchDelay: Long = 8000L
    ) {

        // Logs the whole map through its toString, so any app ids it holds end up in the log.
        Log.i("com.cynovex.ad.app.App", "init: " + adDataMap)

        // 存贮
        this.activity = activity

        // 各个包
        val csjData = adDataMap[AdProviderType.CHUAN_SHAN_JIA]
        val gdtData = adDataMap[AdProviderType.GUANG_DIAN_TONG]
        val baiduData = adDataMap[AdProviderType.BAI_QING_TENG]
        val ksData = adDataMap[AdProviderType.KUAI_SHOU]

        // 1. 初始化各个广告提供商
        initCSJ(activity, csjData)
        // Each init call below returns early with a log line when its data is null, so any subset
        // of the four networks can be configured.
        initGDT(activity, gdtData)
        initBQT(activity, baiduData)
        initKSLM(activity, ksData)

        // 注册优先级时需要用到的公共比例
        TogetherAd.publicProviderRatio = linkedMapOf(
            AdProviderType.CHUAN_SHAN_JIA.type to (csjData?.ratio ?: 0),
            AdProviderType.GUANG_DIAN_TONG.type to (gdtData?.ratio ?: 0),
            AdProviderType.BAI_QING_TENG.type to (baiduData?.ratio ?: 0),
            AdProviderType.KUAI_SHOU.type to (ksData?.ratio ?: 0),
        )


        // 2. 设置广告投放策略
        TogetherAd.mDispatchTypeMap[TogetherAdAlias.AD_REWARD_PORTRAIT] = DispatchType.Priority
        // Both reward aliases use priority dispatch over the ratios set just above; for example,
        // ratios 3, 1, 0, 0 leave only the first two networks in play.
        TogetherAd.mDispatchTypeMap[TogetherAdAlias.AD_REWARD_LANDSCAPE] = DispatchType.Priority

        TogetherAd.printLogEnable = printLogEnable
        // 3. 是否开启失败自动切换
        TogetherAd.failedSwitchEnable = failedSwitchEnable
        // 4. 设置最大请求延迟
        TogetherAd.maxFetchDelay = maxFetchDelay
        // 5. 设置全局监听器
        TogetherAd.allAdListener = object : AllAdListener {
            // Only logs request start, failure and success for every alias; reward events reach
            // the caller through the listener built in createAdHelper instead.
            override fun onAdStartRequest(providerType: String, alias: String) {
                "开始请求: 提供商: $providerType, 广告位: $alias".logi("TogetherAd.allAdListener")

            }

            override fun onAdFailed(providerType: String, alias: String, failedMsg: String?) {
                "请求失败: 提供商: $providerType, 广告位: $alias, 错误信息: $failedMsg".loge("TogetherAd.allAdListener")
            }

            override fun onAdLoaded(providerType: String, alias: String) {
                "请求成功: 提供商: $providerType, 广告位: $alias".logi("TogetherAd.allAdListener")
            }

        }

        // Stored last, after every provider init above has returned.
        this.cynovexRewardListener = rewardListener
    }


    /**
     * Registers the app with this network, then maps both reward aliases to the portrait and
     * landscape slot ids from data.
     */
    private fun initCSJ(activity: Activity, data: AdProviderData?) {

        data ?: return "跳过穿山甲初始化: 没有配置".logi()

        "初始化穿山甲".logi()
        TogetherAdCsj.downloadType = 0
        TogetherAdCsj.init(
            activity, AdProviderType.CHUAN_SHAN_JIA.type,
            data.appId,
            data.appName
        )
        TogetherAdCsj.idMapCsj = mutableMapOf(
            TogetherAdAlias.AD_REWARD_PORTRAIT to data.rewardId_portrait,
            TogetherAdAlias.AD_REWARD_LANDSCAPE to data.rewardId_landscape,
        )
    }

    private fun initGDT(activity: Activity, data: AdProviderData?) {
        data ?: return "跳过广点通初始化: 没有配置".logi()

        "初始化广点通".logi()
        TogetherAdGdt.init(activity, AdProviderType.GUANG_DIAN_TONG.type, data.appId)
        TogetherAdGdt.idMapGDT = mutableMapOf(
            TogetherAdAlias.AD_REWARD_PORTRAIT to data.rewardId_portrait,
            TogetherAdAlias.AD_REWARD_LANDSCAPE to data.rewardId_landscape,
        )
    }

    private fun initBQT(activity: Activity, data: AdProviderData?) {
        data ?: return "跳过百青藤初始化: 没有配置".logi()

        "初始化百青藤".logi()
        TogetherAdBaidu.init(activity, AdProviderType.BAI_QING_TENG.type, data.appId)
        TogetherAdBaidu.idMapBaidu = mutableMapOf(
            TogetherAdAlias.AD_REWARD_PORTRAIT to data.rewardId_portrait,
            TogetherAdAlias.AD_REWARD_LANDSCAPE to data.rewardId_landscape,
        )
    }

    /**
     * Unlike the other three networks, this id map takes Long values, so both reward ids are
     * converted with toLong.
     */
    private fun initKSLM(activity: Activity, data: AdProviderData?) {
        data ?: return "跳过快手联盟初始化: 没有配置".logi()

        "初始化快手联盟".logi()
        TogetherAdKs.init(activity, AdProviderType.KUAI_SHOU.type, data.appId)
        TogetherAdKs.idMapKs = mutableMapOf(
            TogetherAdAlias.AD_REWARD_PORTRAIT to data.rewardId_portrait.toLong(),
            TogetherAdAlias.AD_REWARD_LANDSCAPE to data.rewardId_landscape.toLong(),
        )
    }


    /**
     * Builds a helper for the alias that matches the orientation, passing ratioMap through as
     * given, with a listener that tags each forwarded callback with orientationType.
     */
    private fun createAdHelper(
        activity: Activity,
        orientationType: OrientationType,
        ratioMap: LinkedHashMap<String, Int>?
    ): AdHelperReward {

        // Any orientation other than PORTRAIT, which here means LANDSCAPE, uses the landscape
        // alias.
        val alias = if (orientationType == OrientationType.PORTRAIT) {
            TogetherAdAlias.AD_REWARD_PORTRAIT
        } else {
            TogetherAdAlias.AD_REWARD_LANDSCAPE
        }

        return AdHelperReward(activity, alias, ratioMap, object :
                com.ifmvo.togetherad.core.listener.RewardListener {

                // Request start, video cached, click and reward verify are only logged or ignored;
                // none of them reach cynovexRewardListener.
                override fun onAdStartRequest(providerType: String) {
                }

                override fun onAdLoaded(providerType: String) {
                    "onAdLoaded: 请求到了, $providerType".logi()
                    cynovexRewardListener?.onAdLoaded(orientationType, providerType)
                }

                override fun onAdFailed(providerType: String, failedMsg: String?) {
                    cynovexRewardListener?.onAdFailed(orientationType, providerType, failedMsg)
                }

                // This callback has no providerType, so only the orientation and the message are
                // forwarded.
                override fun onAdFailedAll(failedMsg: String?) {
                    cynovexRewardListener?.onAdFailedAll(orientationType, failedMsg)
                }

                override fun onAdVideoCached(providerType: String) {

                }

                override fun onAdExpose(providerType: String) {
                    "onAdExpose: 曝光了, $providerType".logi()
                }

                override fun onAdShow(providerType: String) {
                    "onAdShow: 展示了, $providerType".logi()
                    cynovexRewardListener?.let {
                        it.onAdShow(orientationType, providerType)
                    }
                }

                override fun onAdClicked(providerType: String) {
                    "onAdClicked: 点击了, $providerType".logi()

                }

                override fun onAdRewardVerify(providerType: String) {

                }

                override fun onAdVideoComplete(providerType: String) {
                    "onAdVideoComplete: 视频播放完成, $providerType".logi()
                    cynovexRewardListener?.onAdVideoComplete(orientationType, providerType)
                }

                override fun onAdClose(providerType: String) {
                    cynovexRewardListener?.onAdClose(orientationType, providerType)
                }
            })
    }

    /**
     * Each call discards the previous helper and builds a new one. With no stored activity the
     * helper becomes null and nothing loads.
     */
    @JvmStatic
    fun load(orientationType: OrientationType, ratioMap: LinkedHashMap<String, Int>?) {

        adHelperReward =
            activity?.let {
                createAdHelper(it, orientationType, ratioMap)
            }

        // 加载广告
        adHelperReward?.load()
    }

    /**
     * Acts on the helper from the latest load; before any load, or after one made without an
     * activity, it does nothing.
     */
    @JvmStatic
    fun show() {
        adHelperReward?.show()
    }


}
