/*
 * Callback bound to one page that passes that page to onRename when invoked.
 */
package com.gallabex.fuyin.scanner.studio

internal class RenameAction(
    private val onRename: (MaterialSourcePage) -> Unit,
    private val page: MaterialSourcePage,
) : () -> Unit {
    override fun invoke() {
        onRename(page)
    }
}
