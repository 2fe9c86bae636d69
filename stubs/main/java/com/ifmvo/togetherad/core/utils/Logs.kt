/* Part of the stand-in for the TogetherAd ad library (ads are not rebuilt here). */
package com.ifmvo.togetherad.core.utils

import android.util.Log
import com.ifmvo.togetherad.core.TogetherAd

fun String.logi(tag: String = "TogetherAd") {
    if (TogetherAd.printLogEnable) Log.i(tag, this)
}

fun String.loge(tag: String = "TogetherAd") {
    if (TogetherAd.printLogEnable) Log.e(tag, this)
}
