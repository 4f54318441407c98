/*
 * Handles the sheet toggle by storing the new choice and clearing the exported file, which was
 * written for the previous layout.
 */
package com.gallabex.fuyin.scanner.pro.ui

import androidx.compose.runtime.MutableState
import java.io.File

private class ResetOutputOnSheetToggle(
    private val makeSheet: MutableState<Boolean>,
    private val output: MutableState<File?>,
) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        makeSheet.value = checked
        output.value = null
    }
}
