/*
 * Validates on construction that the DPI range is positive and not inverted.
 */
package com.gallabex.fuyin.scanner.pro.submission

/** DPI range policy. */
data class DpiRequirement(
    val minimum: Int,
    val maximum: Int,
) {
    init {
        require(minimum > 0) { "DPI 下限必须大于 0" }
        require(maximum >= minimum) { "DPI 上限不能小于下限" }
    }
}
