/*
 * Sets whether cut marks are drawn and clears the exported file, which was made with the old
 * setting.
 */
package com.gallabex.fuyin.scanner.pro.ui

import androidx.compose.runtime.MutableState
import java.io.File

internal class CutMarksToggleAction(
    private val cutMarks: MutableState<Boolean>,
    private val output: MutableState<File?>
) : (Boolean) -> Unit {

    override fun invoke(enabled: Boolean) {
        cutMarks.value = enabled
        output.value = null
    }
}
