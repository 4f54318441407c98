/*
 * Draws one hub list entry as a ProFeatureCard built from the route, icon and label triple at that
 * index.
 */
package com.gallabex.fuyin.scanner.pro.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.vector.ImageVector

private class ProHubItemContent(
    private val items: List<Triple<ProRoute, ImageVector, String>>,
    private val onOpen: (ProRoute) -> Unit,
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        val item = items[index]
        // Throws IllegalArgumentException when the indexed route has a null feature.
        val feature = requireNotNull(item.first.feature)
        // Keyed on onOpen and the route, so recompositions reuse the same click lambda.
        val onClick = remember(onOpen, item.first) { { onOpen(item.first) } }
        ProFeatureCard(feature, item.third, item.second, onClick)
    }
}
