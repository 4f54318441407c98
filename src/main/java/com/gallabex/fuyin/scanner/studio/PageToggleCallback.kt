/*
 * Adapts a Boolean change callback to onToggle with the page id; the checked value is not passed
 * on.
 */
package com.gallabex.fuyin.scanner.studio

internal class PageToggleCallback(
    private val onToggle: (String) -> Unit,
    private val page: MaterialSourcePage,
) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        onToggle(page.id)
    }
}
