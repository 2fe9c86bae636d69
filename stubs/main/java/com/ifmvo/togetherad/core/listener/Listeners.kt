/* Part of the stand-in for the TogetherAd ad library (ads are not rebuilt here). */
package com.ifmvo.togetherad.core.listener

/** Hears the requests of every helper. */
interface AllAdListener {
    fun onAdStartRequest(providerType: String, alias: String)
    fun onAdFailed(providerType: String, alias: String, failedMsg: String?)
    fun onAdLoaded(providerType: String, alias: String)
}

/** Hears one rewarded-video helper. */
interface RewardListener {
    fun onAdStartRequest(providerType: String)
    fun onAdLoaded(providerType: String)
    fun onAdFailed(providerType: String, failedMsg: String?)
    fun onAdFailedAll(failedMsg: String?)
    fun onAdVideoCached(providerType: String)
    fun onAdExpose(providerType: String)
    fun onAdShow(providerType: String)
    fun onAdClicked(providerType: String)
    fun onAdRewardVerify(providerType: String)
    fun onAdVideoComplete(providerType: String)
    fun onAdClose(providerType: String)
}
