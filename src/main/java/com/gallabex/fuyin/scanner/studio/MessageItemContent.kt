/*
 * Wraps a message string as a lazy-list item lambda that renders MessageCard.
 */
package com.gallabex.fuyin.scanner.studio

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal fun MessageItemContent(message: String): @Composable LazyItemScope.() -> Unit = {
    MessageCard(message)
}
