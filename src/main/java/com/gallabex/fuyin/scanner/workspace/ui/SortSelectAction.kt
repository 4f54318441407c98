/*
 * Callable that captures one sort option and passes it to the supplied onSelect callback.
 */
package com.gallabex.fuyin.scanner.workspace.ui

private class SortSelectAction(
    private val onSelect: (WorkspaceProjectSort) -> Unit,
    private val sort: WorkspaceProjectSort,
) : () -> Unit {
    override fun invoke() {
        onSelect(sort)
    }
}
