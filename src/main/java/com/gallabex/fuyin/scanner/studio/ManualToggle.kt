/*
 * Writes each switch change into the shared manual state, which SensitiveCardContent reads when it
 * recomposes.
 */
package com.gallabex.fuyin.scanner.studio

import androidx.compose.runtime.MutableState

internal class ManualToggle(
    private val manual: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        manual.value = value
    }
}
