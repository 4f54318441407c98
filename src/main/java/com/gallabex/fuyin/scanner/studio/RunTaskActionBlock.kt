/*
 * Runs a suspending action against a state snapshot captured earlier.
 */
package com.gallabex.fuyin.scanner.studio

internal class RunTaskActionBlock(
    private val action: suspend (MaterialToolsState) -> Unit,
    private val snapshot: MaterialToolsState
) {
    suspend fun execute() {
        action(snapshot)
    }
}
