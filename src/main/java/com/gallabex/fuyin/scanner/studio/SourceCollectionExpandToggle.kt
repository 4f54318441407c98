/*
 * Click callback that flips the shared expanded flag; each call inverts its current value.
 */
package com.gallabex.fuyin.scanner.studio

import androidx.compose.runtime.MutableState

internal class SourceCollectionExpandToggle(
    private val expanded: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        expanded.value = !expanded.value
    }
}
