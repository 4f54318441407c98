/*
 * Function object returning a PageReview's pageId; being private, it is visible only within this
 * file.
 */
package com.gallabex.fuyin.scanner.studio

private object PageIdKey : (PageReview) -> Any? {
    override fun invoke(review: PageReview) = review.pageId
}
