/*
 * Says which page slot the next scan of a project should fill.
 */
package com.gallabex.fuyin.scanner

enum class ResumePageTarget {
    /** 当前模板支持多张页面时，直接开始新的一页。 */
    NEW_PAGE,

    /** 单面或双面模板需要先补齐正面。 */
    FRONT,

    /** 双面模板已经有正面，需要继续扫描背面。 */
    BACK,

    /** 固定页面模板的页面已经齐全。 */
    FIXED_COMPLETE,
}
