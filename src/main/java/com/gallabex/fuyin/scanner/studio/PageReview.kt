/*
 * One page's suggested side, chosen side, group, and the id of the page it duplicates, if any.
 */
package com.gallabex.fuyin.scanner.studio

data class PageReview(
    val pageId: String,
    val suggestedSide: PageSide,
    val side: PageSide,
    val group: Int,
    val duplicateOf: String? = null,
)
