/*
 * Clears the query by sending an empty string to onQueryChange.
 */
package com.gallabex.fuyin.scanner.workspace.ui

internal class ClearQueryAction(
    private val onQueryChange: (String) -> Unit,
) : Function0<Unit> {
    override fun invoke() {
        onQueryChange("")
    }
}
