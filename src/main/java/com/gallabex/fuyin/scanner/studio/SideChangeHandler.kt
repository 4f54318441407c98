package com.gallabex.fuyin.scanner.studio

internal class SideChangeHandler(
    private val viewModel: MaterialToolsViewModel,
    private val page: MaterialSourcePage
) : (Int) -> Unit {

    // The selected index is the PageSide ordinal.
    override fun invoke(sideIndex: Int) {
        // Reordering the PageSide entries changes which side each index selects.
        viewModel.changeReview(page.id, side = PageSide.values()[sideIndex])
    }
}
