/*
 * Builds a click action that reports the given preset's id to onPresetSelected.
 */
package com.gallabex.fuyin.scanner.pro.ui

import com.gallabex.fuyin.scanner.pro.submission.SubmissionPreset

private fun submissionPresetSelectAction(
    onPresetSelected: (String) -> Unit,
    preset: SubmissionPreset,
): () -> Unit = { onPresetSelected(preset.id) }
