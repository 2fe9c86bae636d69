/* Part of the stand-in for the TogetherAd ad library (ads are not rebuilt here). */
package com.ifmvo.togetherad.baidu

import android.content.Context
import com.ifmvo.togetherad.core.TogetherAd

/** Registers this provider; its ad ids by alias. */
object TogetherAdBaidu {
    var idMapBaidu: MutableMap<String, String> = mutableMapOf()

    fun init(context: Context, providerType: String, appId: String) {
        TogetherAd.addProvider(providerType) { idMapBaidu[it] }
    }
}
