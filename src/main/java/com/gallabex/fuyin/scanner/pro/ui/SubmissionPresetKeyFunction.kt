/*
 * Keys each preset by its id alone and ignores the list index.
 */
package com.gallabex.fuyin.scanner.pro.ui

import com.gallabex.fuyin.scanner.pro.submission.SubmissionPreset

private object SubmissionPresetKeyFunction : (Int, SubmissionPreset) -> Any {
    override fun invoke(index: Int, preset: SubmissionPreset): Any = preset.id
}
