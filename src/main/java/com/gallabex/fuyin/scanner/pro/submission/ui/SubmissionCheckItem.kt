/*
 * Renders the third section: a title, then exactly one of four panels, chosen by how far the flow
 * has progressed. The when branches are ordered so that the first missing prerequisite decides the
 * panel: no preset, then no candidate, then no result, and otherwise the result panel. Every
 * branch receives the same onRunCheck callback. The result panel also gets the rule, file-name and
 * continue actions.
 */
package com.gallabex.fuyin.scanner.pro.submission.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.gallabex.fuyin.scanner.pro.submission.SubmissionCandidate
import com.gallabex.fuyin.scanner.pro.submission.SubmissionCheckResult
import com.gallabex.fuyin.scanner.pro.submission.SubmissionPreset

internal class SubmissionCheckItem(
    private val selectedPreset: SubmissionPreset?,
    private val actions: SubmissionAssistantActions,
    private val candidate: SubmissionCandidate?,
    private val visibleResult: SubmissionCheckResult?,
    private val checking: Boolean,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        Spacer(Modifier.height(24.dp))
        SectionHeader(
            title = "3. 查看提交检查",
            subtitle = "逐项检查页数、清晰度、格式和命名",
        )
        Spacer(Modifier.height(12.dp))
        // Example: with a preset and a candidate but a null visibleResult, the third branch shows
        // the ready panel with a start label and the live checking flag; once a result exists, the
        // result panel replaces it.
        when {
            // The first two branches pass a null action label and a hard-coded checking of false,
            // so their panels ignore a running check.
            selectedPreset == null -> SubmissionEmptyCheckPanel(
                title = "请先选择一个场景",
                message = "选择后可查看并编辑建议规格。",
                actionLabel = null,
                checking = false,
                onRunCheck = actions.onRunCheck,
            )

            candidate == null -> SubmissionEmptyCheckPanel(
                title = "还没有可检查的材料",
                message = "请先扫描或导入页面，再返回检查。",
                actionLabel = null,
                checking = false,
                onRunCheck = actions.onRunCheck,
            )

            visibleResult == null -> SubmissionEmptyCheckPanel(
                title = "材料已准备好",
                message = "开始后会逐项核对 8 类建议规格。",
                actionLabel = "开始检查",
                checking = checking,
                onRunCheck = actions.onRunCheck,
            )

            else -> SubmissionCheckResultPanel(
                result = visibleResult,
                checking = checking,
                onRunAgain = actions.onRunCheck,
                onRuleAction = actions.onRuleAction,
                onUseSuggestedFileName = actions.onUseSuggestedFileName,
                onContinue = actions.onContinue,
            )
        }
    }
}
