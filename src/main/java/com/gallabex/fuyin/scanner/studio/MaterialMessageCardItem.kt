/*
 * Wraps a message as a lazy-list item, always rendering it as an error card.
 */
package com.gallabex.fuyin.scanner.studio

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal fun MaterialMessageCardItem(
    message: String
): @Composable LazyItemScope.() -> Unit = {
    MessageCard(message = message, error = true)
}
