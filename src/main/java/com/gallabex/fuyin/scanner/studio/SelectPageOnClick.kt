/*
 * Click callback that passes the captured page's id to onSelect.
 */
package com.gallabex.fuyin.scanner.studio

internal class SelectPageOnClick(
    private val onSelect: (String) -> Unit,
    private val page: MaterialSourcePage,
) : () -> Unit {
    override fun invoke() {
        onSelect(page.id)
    }
}
