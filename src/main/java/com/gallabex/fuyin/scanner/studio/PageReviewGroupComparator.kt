/*
 * Orders page reviews by their group value alone, in ascending order.
 */
package com.gallabex.fuyin.scanner.studio

private class PageReviewGroupComparator : Comparator<PageReview> {
    override fun compare(left: PageReview, right: PageReview): Int {
        return left.group.compareTo(right.group)
    }
}
