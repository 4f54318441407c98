/*
 * Runs a task on the default dispatcher, then settles the shared state only if no newer task has
 * started since. A task counts as current when its token still equals the model's generation.
 */
package com.gallabex.fuyin.scanner.studio

import java.util.concurrent.CancellationException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private class RunTaskBlock(
    private val model: MaterialToolsViewModel,
    private val token: Long,
    private val action: suspend (MaterialToolsState) -> Unit,
    private val snapshot: MaterialToolsState
) {
    suspend fun execute() {
        try {
            withContext(Dispatchers.Default) {
                RunTaskActionBlock(action, snapshot).execute()
            }
        } catch (error: Exception) {
            // Only the latest task reports its failure; cancellations stay silent.
            if (token == model.generation && error !is CancellationException) {
                model.mutable.value = model.mutable.value.copy(error = error.message ?: "处理未完成，请重试")
            }
        } finally {
            // A stale task leaves busy, dirty and the message alone, so it cannot overwrite the
            // state of a newer task.
            if (token == model.generation) {
                model.mutable.value = model.mutable.value.copy(busy = false, dirty = true, message = "")
                model.scheduleDraft()
            }
        }
    }
}
