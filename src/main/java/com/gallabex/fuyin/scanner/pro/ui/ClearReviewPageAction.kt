/*
 * An invokable action that clears the review page selection by setting it to null.
 */
package com.gallabex.fuyin.scanner.pro.ui

import androidx.compose.runtime.MutableState

private class ClearReviewPageAction(
    private val reviewPageIdState: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        reviewPageIdState.value = null
    }
}
