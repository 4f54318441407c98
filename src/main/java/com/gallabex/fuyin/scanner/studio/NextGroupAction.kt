/*
 * Callback that asks changeReview to move this page one group higher, counting from the review
 * captured at construction.
 */
package com.gallabex.fuyin.scanner.studio

internal class NextGroupAction(
    private val viewModel: MaterialToolsViewModel,
    private val page: MaterialSourcePage,
    private val review: PageReview
) : () -> Unit {

    override fun invoke() {
        viewModel.changeReview(page.id, group = review.group + 1)
    }
}
