/* Part of the stand-in for the TogetherAd ad library (ads are not rebuilt here). */
package com.ifmvo.togetherad.csj

import android.content.Context
import com.ifmvo.togetherad.core.TogetherAd

/** Registers this provider; its ad ids by alias. */
object TogetherAdCsj {
    var downloadType = 0
    var idMapCsj: MutableMap<String, String> = mutableMapOf()

    fun init(context: Context, providerType: String, appId: String, appName: String) {
        TogetherAd.addProvider(providerType) { idMapCsj[it] }
    }
}
