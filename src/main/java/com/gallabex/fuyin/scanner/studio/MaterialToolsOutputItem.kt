/*
 * Wraps one generated output as a lazy-list item lambda that draws its ResultCard with the save,
 * share and open callbacks.
 */
package com.gallabex.fuyin.scanner.studio

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import java.io.File

internal fun MaterialToolsOutputItem(
    item: MaterialOutput,
    onSave: (File) -> Unit,
    onShare: (File) -> Unit,
    onOpen: (File) -> Unit
): @Composable LazyItemScope.() -> Unit = {
    ResultCard(item, onSave, onShare, onOpen)
}
