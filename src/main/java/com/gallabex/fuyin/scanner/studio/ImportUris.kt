/*
 * Copies each picked URI into the import folder, commits all copies to the repository as one
 * batch, then refreshes the pages and posts a notice.
 */
package com.gallabex.fuyin.scanner.studio

import android.app.Application
import android.net.Uri
import java.io.File
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive

internal suspend fun MaterialToolsViewModel.importUris(uris: List<Uri>, state: MaterialToolsState) {
    val sources = mutableListOf<MaterialSourcePage>()
    try {
        // Cancellation is checked before each file, and the finally block still deletes the copies
        // made so far.
        uris.forEachIndexed { index, uri ->
            currentCoroutineContext().ensureActive()
            progress("正在导入 ${index + 1} / ${uris.size}")
            // Labels continue after the existing pages: with 3 pages, the URI at index 1 is
            // labelled 5.
            sources += MaterialImageIO.import(getApplication<Application>(), uri, importRoot).copy(label = "材料 ${state.pages.size + index + 1}")
        }
        // Nothing is committed if any single import throws.
        val project = commit(ImportPagesAction(this, state, sources))
        refreshPages(project)
        mutable.value = mutable.value.copy(notice = "已加入 ${sources.size} 页材料", sourcesChanged = true)
    } finally {
        // Temporary copies are removed whether the import succeeded or not
        sources.forEach { File(it.path).delete() }
    }
}
