/*
 * Adds one to the page state on each call, with no bound applied here.
 */
package com.gallabex.fuyin.scanner.studio

import androidx.compose.runtime.MutableState

internal class MaterialFilePreviewNextPage(
    private val page: MutableState<Int>,
) : () -> Unit {

    override fun invoke() {
        page.value = page.value + 1
    }
}
