/*
 * Moves the previewed sheet index forward one step from its current value, e.g. 0 becomes 1.
 */
package com.gallabex.fuyin.scanner.studio

import androidx.compose.runtime.MutableState

/** 加号按钮回调类：当前纸张序号加 1。 */
internal class SheetIncrementLambda(private val sheet: MutableState<Int>) : Function0<Unit> {
    override fun invoke() {
        sheet.value = sheet.value + 1
    }
}
