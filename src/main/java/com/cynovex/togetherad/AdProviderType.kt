/*
 * Lists the supported providers, and each type string keys simpleLoad's weight map.
 */
package com.cynovex.togetherad

enum class AdProviderType(val type: String){
    CHUAN_SHAN_JIA("chuan_shan_jia"),
    GUANG_DIAN_TONG("guang_dian_tong"),
    BAI_QING_TENG("bai_qing_teng"),
    KUAI_SHOU("kuai_shou")
}
