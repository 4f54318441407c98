/*
 * Rejects on construction any page range that starts below one or whose maximum is below its
 * minimum.
 */
package com.gallabex.fuyin.scanner.pro.submission

/** Page-count range policy. */
data class PageCountRequirement(
    val minimum: Int,
    val maximum: Int,
) {
    init {
        require(minimum >= 1) { "最少页数必须大于 0" }
        require(maximum >= minimum) { "最多页数不能小于最少页数" }
    }
}
