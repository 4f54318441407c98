/*
 * Float callback that reports a copy of the stored draft with opacity set to the received value.
 */
package com.gallabex.fuyin.scanner.workspace.ui

internal class FloatDraftChange(
    private val onDraftChange: (WatermarkTemplateDraft) -> Unit,
    private val draft: WatermarkTemplateDraft
) : (Float) -> Unit {
    override fun invoke(value: Float) = onDraftChange(draft.copy(opacity = value))
}
