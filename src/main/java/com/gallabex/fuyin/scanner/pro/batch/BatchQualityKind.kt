/*
 * These are the categories of page quality problem, each with a display label for the user
 * interface.
 */
package com.gallabex.fuyin.scanner.pro.batch

enum class BatchQualityKind(val displayName: String) {
    BLURRY("画面模糊"),
    GLARE("局部反光"),
    OVEREXPOSED("曝光过度"),
    LOW_RESOLUTION("分辨率偏低"),
    CROPPING("裁边需检查"),
    ORIENTATION("方向需检查"),
    OTHER("其他问题"),
}
