/*
 * Renders the first section of the assistant's lazy list: a header, an advisory banner, a numbered
 * section title and the preset picker, separated by fixed dp spacers. A single checking flag
 * drives two controls here, the header's back control and the picker.
 */
package com.gallabex.fuyin.scanner.pro.submission.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.gallabex.fuyin.scanner.pro.submission.SubmissionPreset

internal class SubmissionAssistantIntroItem(
    private val actions: SubmissionAssistantActions,
    private val checking: Boolean,
    private val presets: List<SubmissionPreset>,
    private val selectedPresetId: String?,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // Passing !checking ties the back control to the check state, the same way the picker's
        // enabled flag is set below.
        SubmissionAssistantHeader(onBack = actions.onBack, backEnabled = !checking)
        Spacer(Modifier.height(12.dp))
        SubmissionAdvisoryBanner()
        Spacer(Modifier.height(22.dp))
        SectionHeader(
            title = "1. 选择办事场景",
            subtitle = "从内置建议开始，再按接收方通知修改",
        )
        Spacer(Modifier.height(12.dp))
        SubmissionPresetPickerPanel(
            presets = presets,
            selectedPresetId = selectedPresetId,
            onPresetSelected = actions.onPresetSelected,
            onEditPreset = actions.onEditPreset,
            enabled = !checking,
        )
    }
}
