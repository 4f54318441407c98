/*
 * Toggles a page's sizing: CARD becomes FIT and any other value becomes CARD, then reports the new
 * value with the page id.
 */
package com.gallabex.fuyin.scanner.studio

internal class SizingToggleAction(
    private val onSizing: (String, CopySizing) -> Unit,
    private val page: MaterialSourcePage,
) : () -> Unit {
    override fun invoke() {
        onSizing(page.id, if (page.sizing == CopySizing.CARD) CopySizing.FIT else CopySizing.CARD)
    }
}
