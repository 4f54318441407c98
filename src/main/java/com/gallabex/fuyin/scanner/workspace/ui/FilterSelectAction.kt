/*
 * Callable bound to one filter; invoking it reports that filter through onFilterChange.
 */
package com.gallabex.fuyin.scanner.workspace.ui

internal class FilterSelectAction(
    private val actions: ProjectListActions,
    private val filter: WorkspaceProjectFilter,
) : () -> Unit {
    override fun invoke() {
        actions.onFilterChange(filter)
    }
}
