package com.gallabex.fuyin.scanner.studio

/** Names the selected page with the chosen booklet label (首页 / 本人页 / 补充页). */
internal class PageSelectClick(
    private val selectedPage: MaterialSourcePage?,
    private val viewModel: MaterialToolsViewModel,
    private val label: String,
) : () -> Unit {
    override fun invoke() {
        selectedPage?.let { viewModel.renamePage(it.id, label) }
    }
}
