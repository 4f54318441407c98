/*
 * Tags pages as front, back or other by keyword, warns about missing or repeated sides in each
 * group, and spots near-duplicate pages by hash and aspect ratio.
 */
package com.gallabex.fuyin.scanner.studio

import kotlin.math.abs

object PagePairPolicy {
    fun side(text: String) = when {
        // Back keywords are tested first, so text that holds both sets counts as BACK.
        text.contains("签发机关") || text.contains("有效期限") -> PageSide.BACK
        text.contains("公民身份号码") || (text.contains("姓名") && (text.contains("性别") || text.contains("民族"))) -> PageSide.FRONT
        else -> PageSide.OTHER
    }

    fun warnings(reviews: List<PageReview>): List<String> = buildList {
        if (reviews.any { it.duplicateOf != null }) add("发现相似页面，请核对是否重复拍摄")
        // OTHER pages are dropped first, so a group made only of OTHER pages gets no warning.
        reviews.filter { it.side != PageSide.OTHER }.groupBy { it.group }.toSortedMap().forEach { (group, pages) ->
            val fronts = pages.count { it.side == PageSide.FRONT }
            val backs = pages.count { it.side == PageSide.BACK }
            if (fronts == 0) add("第 $group 组缺少正面")
            if (backs == 0) add("第 $group 组缺少反面")
            if (fronts > 1 || backs > 1) add("第 $group 组有重复的正反面标记")
        }
    }

    /**
     * Hashes 3 bits apart with aspects 0.70 and 0.75 match; hashes 4 bits apart do not.
     */
    fun looksDuplicate(hash: Long, other: Long, aspect: Float, otherAspect: Float): Boolean =
        hash.xor(other).countOneBits() <= 3 && abs(aspect - otherAspect) < 0.08f
}
