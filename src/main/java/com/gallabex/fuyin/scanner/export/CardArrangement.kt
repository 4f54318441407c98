/*
 * Lists the two ways a pair of document sides is stacked on the page.
 */
package com.gallabex.fuyin.scanner.export

internal enum class CardArrangement {
    VERTICAL,
    HORIZONTAL,
}
