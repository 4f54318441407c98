/*
 * Builds the row for one selected image. The shared (index, side) callback is wrapped so the row
 * only ever reports a side.
 */
package com.gallabex.fuyin.scanner.pro.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.gallabex.fuyin.scanner.pro.submission.SubmissionDocumentSide

private class SubmissionImageItemContent(
    private val items: List<SelectedSubmissionImage>,
    private val onSideChanged: (Int, SubmissionDocumentSide) -> Unit
) {
    @Composable
    fun LazyItemScope.invoke(index: Int) {
        // The index must lie within items, or the lookup throws IndexOutOfBoundsException.
        val image = items[index]
        // The remember is keyed on the callback and the index. The same handler instance therefore
        // survives recompositions until either of them changes.
        val onSideChangedForImage = remember(onSideChanged, index) {
            SubmissionImageSideChangeHandler(
                onSideChanged = onSideChanged,
                index = index
            )
        }
        SubmissionImageRow(index, image, onSideChangedForImage)
    }
}
