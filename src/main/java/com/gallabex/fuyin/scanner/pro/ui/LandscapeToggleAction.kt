/*
 * Sets landscape orientation from the switch value and clears the export, which was laid out for
 * the old orientation.
 */
package com.gallabex.fuyin.scanner.pro.ui

import androidx.compose.runtime.MutableState
import java.io.File

internal class LandscapeToggleAction(
    private val landscape: MutableState<Boolean>,
    private val output: MutableState<File?>
) : (Boolean) -> Unit {

    override fun invoke(enabled: Boolean) {
        landscape.value = enabled
        output.value = null
    }
}
