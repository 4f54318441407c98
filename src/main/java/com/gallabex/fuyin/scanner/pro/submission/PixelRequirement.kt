/*
 * Pixel bounds per edge, checked on construction: minimums must be positive, long-edge bounds may
 * not fall below short-edge ones, and each maximum may not fall below its minimum.
 */
package com.gallabex.fuyin.scanner.pro.submission

/**
 * Transposition-invariant pixel rule.
 *
 * Minimum edges are required. Maximum edges are optional.
 */
data class PixelRequirement(
    val minimumShortEdgePx: Int,
    val minimumLongEdgePx: Int,
    val maximumShortEdgePx: Int? = null,
    val maximumLongEdgePx: Int? = null,
) {
    init {
        require(minimumShortEdgePx > 0) { "像素短边下限必须大于 0" }
        require(minimumLongEdgePx >= minimumShortEdgePx) { "像素长边下限不能小于短边下限" }
        // A null maximum leaves that edge unbounded, so its check is skipped.
        if (maximumShortEdgePx != null) {
            require(maximumShortEdgePx >= minimumShortEdgePx) { "像素短边上限不能小于下限" }
        }
        if (maximumLongEdgePx != null) {
            require(maximumLongEdgePx >= minimumLongEdgePx) { "像素长边上限不能小于下限" }
        }
        // Compared only when both maximums are given; short 3000 with long 2000 fails.
        if (maximumShortEdgePx != null && maximumLongEdgePx != null) {
            require(maximumLongEdgePx >= maximumShortEdgePx) { "像素长边上限不能小于短边上限" }
        }
    }
}
