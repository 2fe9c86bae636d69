/*
 * Alias strings that key the dispatch map and each network's id map.
 */
package com.cynovex.togetherad

object TogetherAdAlias {
    const val AD_REWARD_PORTRAIT = "ad_reward_protrait"
    const val AD_REWARD_LANDSCAPE = "ad_reward_landscape"
}
