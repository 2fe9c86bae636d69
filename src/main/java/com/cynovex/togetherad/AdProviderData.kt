/*
 * Holds one provider's credentials and ratio, as built by AdHelper.parseConfig.
 */
package com.cynovex.togetherad

class AdProviderData(
    val type: AdProviderType,
    val appName:String,
    val appId: String,
    val rewardId_landscape: String,
    val rewardId_portrait: String,
    val ratio: Int = 1
)
