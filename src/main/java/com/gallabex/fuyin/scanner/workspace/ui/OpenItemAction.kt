/*
 * Click action that passes the bound item's id to onOpen.
 */
package com.gallabex.fuyin.scanner.workspace.ui

private class OpenItemAction(
    private val onOpen: (String) -> Unit,
    private val item: ExportHistoryUiItem,
) : Function0<Unit> {
    override fun invoke() {
        onOpen(item.id)
    }
}
