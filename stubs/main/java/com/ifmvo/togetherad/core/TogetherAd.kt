/* Part of the stand-in for the TogetherAd ad library (ads are not rebuilt here). */
package com.ifmvo.togetherad.core

import com.ifmvo.togetherad.core.listener.AllAdListener

/** How a helper picks among the providers of an ad slot. */
enum class DispatchType {
    /** The provider with the highest weight first. */
    Priority
}

/** Global settings and the registered providers. */
object TogetherAd {
    var publicProviderRatio: LinkedHashMap<String, Int> = linkedMapOf()
    val mDispatchTypeMap = mutableMapOf<String, DispatchType>()
    var printLogEnable = false
    var failedSwitchEnable = false
    var maxFetchDelay = 0L
    var allAdListener: AllAdListener? = null

    /** Each registered provider type with its ad id for an alias, null when it has none. */
    internal val providers = linkedMapOf<String, (String) -> Any?>()

    fun addProvider(providerType: String, idOf: (String) -> Any?) {
        providers[providerType] = idOf
    }
}
