/* Part of the stand-in for the TogetherAd ad library (ads are not rebuilt here). */
package com.ifmvo.togetherad.core.helper

import android.app.Activity
import com.ifmvo.togetherad.core.TogetherAd
import com.ifmvo.togetherad.core.listener.RewardListener

/**
 * Loads a rewarded video for one alias from the registered providers by weight (ratioMap, or the
 * public ratios when null), highest first; a provider with an id for the alias loads it. show()
 * plays the loaded video through to its close.
 */
class AdHelperReward(
    activity: Activity,
    private val alias: String,
    private val ratioMap: LinkedHashMap<String, Int>?,
    private val listener: RewardListener
) {
    private var loadedProvider: String? = null

    fun load() {
        loadedProvider = null
        val candidates = (ratioMap ?: TogetherAd.publicProviderRatio)
            .filter { it.value > 0 && it.key in TogetherAd.providers }
            .entries.sortedByDescending { it.value }.map { it.key }
        for (providerType in candidates) {
            listener.onAdStartRequest(providerType)
            TogetherAd.allAdListener?.onAdStartRequest(providerType, alias)
            if (TogetherAd.providers.getValue(providerType)(alias) != null) {
                loadedProvider = providerType
                listener.onAdLoaded(providerType)
                TogetherAd.allAdListener?.onAdLoaded(providerType, alias)
                return
            }
            val msg = "$providerType has no id for $alias"
            listener.onAdFailed(providerType, msg)
            TogetherAd.allAdListener?.onAdFailed(providerType, alias, msg)
            if (!TogetherAd.failedSwitchEnable) break
        }
        listener.onAdFailedAll("no provider could load $alias")
    }

    fun show() {
        val providerType = loadedProvider ?: return
        loadedProvider = null
        listener.onAdShow(providerType)
        listener.onAdExpose(providerType)
        listener.onAdVideoComplete(providerType)
        listener.onAdRewardVerify(providerType)
        listener.onAdClose(providerType)
    }
}
