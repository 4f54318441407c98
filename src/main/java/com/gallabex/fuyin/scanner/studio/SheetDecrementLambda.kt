/*
 * Moves the previewed sheet index back one step from its current value, e.g. 3 becomes 2.
 */
package com.gallabex.fuyin.scanner.studio

import androidx.compose.runtime.MutableState

/** 减号按钮回调类：当前纸张序号减 1。 */
internal class SheetDecrementLambda(private val sheet: MutableState<Int>) : Function0<Unit> {
    override fun invoke() {
        sheet.value = sheet.value - 1
    }
}
