/*
 * Renders the second section: a 24 dp gap, a numbered title and the requirement panel for one
 * non-null preset, which is disabled while a check runs.
 */
package com.gallabex.fuyin.scanner.pro.submission.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.gallabex.fuyin.scanner.pro.submission.SubmissionPreset

internal class SubmissionRequirementItem(
    private val checking: Boolean,
    private val preset: SubmissionPreset,
    private val actions: SubmissionAssistantActions,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        Spacer(Modifier.height(24.dp))
        SectionHeader(
            title = "2. 核对提交规格",
            subtitle = "核对建议规格；命名和正反面可返回修改",
        )
        Spacer(Modifier.height(12.dp))
        // The edit callback is wrapped in SubmissionPresetEditAction, so the panel receives a
        // no-argument function already bound to this preset.
        SubmissionRequirementPanel(
            preset = preset,
            onEditPreset = SubmissionPresetEditAction(actions, preset),
            enabled = !checking,
        )
    }
}
