/* Part of the stand-in for the TogetherAd ad library (ads are not rebuilt here). */
package com.ifmvo.togetherad.ks

import android.content.Context
import com.ifmvo.togetherad.core.TogetherAd

/** Registers this provider; its ad ids by alias. */
object TogetherAdKs {
    var idMapKs: MutableMap<String, Long> = mutableMapOf()

    fun init(context: Context, providerType: String, appId: String) {
        TogetherAd.addProvider(providerType) { idMapKs[it] }
    }
}
