/*
 * Wraps the edit-preset callback as a no-argument function bound to one preset, for parameters
 * typed () -> Unit.
 */
package com.gallabex.fuyin.scanner.pro.submission.ui

import com.gallabex.fuyin.scanner.pro.submission.SubmissionPreset

internal class SubmissionPresetEditAction(
    private val actions: SubmissionAssistantActions,
    private val preset: SubmissionPreset,
) : () -> Unit {
    override operator fun invoke() {
        actions.onEditPreset(preset)
    }
}
