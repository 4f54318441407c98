/*
 * Returns the image's URI as a string and ignores the index argument.
 */
package com.gallabex.fuyin.scanner.pro.ui

private class SubmissionImageUriMapper : (Int, SelectedSubmissionImage) -> Any {
    override fun invoke(
        index: Int,
        image: SelectedSubmissionImage
    ): Any = image.uri.toString()
}
