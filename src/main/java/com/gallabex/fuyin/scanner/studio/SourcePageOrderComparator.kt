/*
 * Sorts source pages by their position in a saved id list.
 */
package com.gallabex.fuyin.scanner.studio

private class SourcePageOrderComparator(private val order: List<String>) : Comparator<MaterialSourcePage> {
    override fun compare(a: MaterialSourcePage, b: MaterialSourcePage): Int {
        // Pages missing from the saved order sort last.
        val left = order.indexOf(a.id).takeIf { it >= 0 } ?: Int.MAX_VALUE
        // With order ["b","a"], b comes before a and an unlisted page c comes after both; two
        // unlisted pages compare equal.
        val right = order.indexOf(b.id).takeIf { it >= 0 } ?: Int.MAX_VALUE
        return left.compareTo(right)
    }
}
