package com.gallabex.fuyin.scanner.studio

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

internal fun SourceCollectionItem(
    viewModel: MaterialToolsViewModel,
    s: State<MaterialToolsState>,
    importLauncher: ManagedActivityResultLauncher<Array<String>, List<Uri>>,
    rename: MutableState<MaterialSourcePage?>,
    renameText: MutableState<String>
): @Composable LazyItemScope.() -> Unit = {
    val state = s.value
    val onAdd = { importLauncher.launch(arrayOf("image/*")) }
    val onSelect = viewModel::selectPage
    val onToggle = viewModel::togglePage
    val onMove = viewModel::move
    val onSizing = viewModel::setPageSizing
    val onRename = remember {
        {
            // This lambda is remembered, so recompositions reuse one instance bound to the rename
            // states from the first composition.
            page: MaterialSourcePage ->
            rename.value = page
            // The edit text starts from the page's current label.
            renameText.value = page.label
        }
    }
    SourceCollection(state, onAdd, onSelect, onToggle, onMove, onSizing, onRename)
}
