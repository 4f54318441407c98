/*
 * Writes the captured state snapshot, tagged with its version, as a draft through the view model.
 */
package com.gallabex.fuyin.scanner.studio

import kotlinx.coroutines.CoroutineScope

private class ScheduleDraftWriter(private val model: MaterialToolsViewModel, private val snapshot: MaterialToolsState, private val version: Long) {
    suspend fun invoke(scope: CoroutineScope) { model.writeDraft(snapshot, version) }
}
