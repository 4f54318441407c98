/*
 * Binds one source page to the selection handler, so a click reports that page's id rather than
 * the page itself.
 */
package com.gallabex.fuyin.scanner.studio

/** 素材页选择回调类：回传被点击页的 id。 */
private class SourceCollectionSelectLambda(
    private val onSelect: (String) -> Unit,
    private val page: MaterialSourcePage,
) : Function0<Unit> {
    override fun invoke() {
        onSelect(page.id)
    }
}
