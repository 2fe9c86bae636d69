/*
 * Lists the two screen orientations a rewarded ad can be requested in.
 */
package com.cynovex.togetherad

enum class OrientationType(val v: Int) {
    PORTRAIT(0), LANDSCAPE(1)
}
