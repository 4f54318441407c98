package com.gallabex.fuyin.scanner.pro.submission.ui

import com.gallabex.fuyin.scanner.pro.submission.SubmissionPreset

/**
 * Binds one preset so the edit callback fits a no-argument slot.
 */
internal class SubmissionPresetEditAction(
    private val onEditPreset: (SubmissionPreset) -> Unit,
    private val preset: SubmissionPreset
) : () -> Unit {
    override fun invoke() {
        onEditPreset(preset)
    }
}
