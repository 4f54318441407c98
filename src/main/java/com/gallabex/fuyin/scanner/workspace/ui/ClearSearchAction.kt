/*
 * Callable that clears the search by passing an empty query to the actions.
 */
package com.gallabex.fuyin.scanner.workspace.ui

private class ClearSearchAction(
    private val actions: ProjectListActions,
) : () -> Unit {
    override fun invoke() {
        actions.onSearchQueryChange("")
    }
}
