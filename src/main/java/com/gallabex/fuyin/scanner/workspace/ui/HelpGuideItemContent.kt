/*
 * Draws the help guide card at an index and, on click, adds or removes its id in the shared
 * expandedIds set, so expansion state lives outside the cards.
 */
package com.gallabex.fuyin.scanner.workspace.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

private class HelpGuideItemContent(
    private val items: List<HelpGuideItem>,
    private val expandedIds: MutableState<Set<String>>,
    private val onGuideOpened: (String) -> Unit,
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        val item = items[index]
        val expanded = item.id in expandedIds.value
        HelpGuideCard(
            item = item,
            expanded = expanded,
            onClick = {
                expandedIds.value =
                    if (expanded) {
                        expandedIds.value - item.id
                    } else {
                        // Runs only on the collapsed-to-expanded click, so closing a guide reports
                        // nothing.
                        onGuideOpened(item.id)
                        expandedIds.value + item.id
                    }
            },
        )
    }
}
