/*
 * Raises the copy count by one and clears the previous export, which was made for the old count.
 */
package com.gallabex.fuyin.scanner.pro.ui

import androidx.compose.runtime.MutableState
import java.io.File

internal class IncrementCopiesAction(
    private val copies: MutableState<Int>,
    private val output: MutableState<File?>
) : () -> Unit {

    override fun invoke() {
        copies.value = copies.value + 1
        output.value = null
    }
}
