/* Part of the stand-in for the TogetherAd ad library (ads are not rebuilt here). */
package com.ifmvo.togetherad.gdt

import android.content.Context
import com.ifmvo.togetherad.core.TogetherAd

/** Registers this provider; its ad ids by alias. */
object TogetherAdGdt {
    var idMapGDT: MutableMap<String, String> = mutableMapOf()

    fun init(context: Context, providerType: String, appId: String) {
        TogetherAd.addProvider(providerType) { idMapGDT[it] }
    }
}
