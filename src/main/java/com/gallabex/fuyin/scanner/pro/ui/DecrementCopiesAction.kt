/*
 * Lowers the copy count by one and drops the previous export, since it no longer matches.
 */
package com.gallabex.fuyin.scanner.pro.ui

import androidx.compose.runtime.MutableState
import java.io.File

internal class DecrementCopiesAction(
    private val copies: MutableState<Int>,
    private val output: MutableState<File?>
) : () -> Unit {

    override fun invoke() {
        copies.value = copies.value - 1
        output.value = null
    }
}
