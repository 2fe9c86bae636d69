package com.cynovex.togetherad

/**
 * What App forwards to its user of one rewarded-video helper, with the orientation it was loaded
 * for.
 */
interface RewardListener {
    /**
     * msg may be null in both failure callbacks, and onAdFailedAll names no provider.
     */
    fun onAdFailed(orientationType: OrientationType, providerType: String, msg: String?)
    fun onAdFailedAll(orientationType: OrientationType, msg: String?)
    fun onAdShow(orientationType: OrientationType, providerType: String)
    fun onAdLoaded(orientationType: OrientationType, providerType: String)
    fun onAdVideoComplete(orientationType: OrientationType, providerType: String)
    fun onAdClose(orientationType: OrientationType, providerType: String)
}
