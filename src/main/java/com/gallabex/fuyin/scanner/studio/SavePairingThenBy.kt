/*
 * Wraps a comparator so that ties are broken by the side's enum order; elements must be
 * PageReview.
 */
package com.gallabex.fuyin.scanner.studio

private class SavePairingThenBy<T>(private val thenBy: Comparator<T>) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val r = thenBy.compare(a, b)
        return if (r == 0) compareValues((a as PageReview).side.ordinal, (b as PageReview).side.ordinal) else r
    }
}
