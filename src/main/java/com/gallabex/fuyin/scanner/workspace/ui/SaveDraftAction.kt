/*
 * No-argument callback that hands the draft given at construction, as is, to onSave.
 */
package com.gallabex.fuyin.scanner.workspace.ui

internal class SaveDraftAction(
    private val onSave: (WatermarkTemplateDraft) -> Unit,
    private val draft: WatermarkTemplateDraft
) : () -> Unit {
    override fun invoke() = onSave(draft)
}
