/*
 * No-argument callback that reports the captured page's id to onSelect.
 */
package com.gallabex.fuyin.scanner.studio

private class SelectPageAction(
    private val onSelect: (String) -> Unit,
    private val page: MaterialSourcePage,
) : () -> Unit {
    override fun invoke() {
        onSelect(page.id)
    }
}
