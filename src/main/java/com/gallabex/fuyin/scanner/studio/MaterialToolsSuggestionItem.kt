/*
 * Produces the lazy-list item content for one sensitive suggestion by wrapping its row content in
 * a StudioCard.
 */
package com.gallabex.fuyin.scanner.studio

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal fun MaterialToolsSuggestionItem(
    item: SensitiveSuggestion,
    viewModel: MaterialToolsViewModel
): @Composable LazyItemScope.() -> Unit = {
    StudioCard(null, null, SuggestionRowContent(item, viewModel))
}
