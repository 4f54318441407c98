package com.gallabex.fuyin.scanner.pro.submission.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.gallabex.fuyin.scanner.pro.submission.SubmissionCandidate
import com.gallabex.fuyin.scanner.pro.submission.SubmissionCheckResult
import com.gallabex.fuyin.scanner.pro.submission.SubmissionPreset
import com.gallabex.fuyin.scanner.pro.ui.ProToolTopBar
import com.gallabex.fuyin.scanner.ui.theme.canvasGray
import com.gallabex.fuyin.scanner.ui.theme.jade
import com.gallabex.fuyin.scanner.ui.theme.jadeDark
import com.gallabex.fuyin.scanner.ui.theme.jadeSoft

/**
 * This is the maximum width of the content column, not a fixed width.
 */
private val PanelWidth = 760.dp

@Composable
fun SubmissionAssistantScreen(
    presets: List<SubmissionPreset>,
    selectedPresetId: String?,
    candidate: SubmissionCandidate?,
    checkResult: SubmissionCheckResult?,
    checking: Boolean,
    actions: SubmissionAssistantActions,
    modifier: Modifier = Modifier,
) {
    // Null when nothing is selected or the id matches no preset. In that case the detail item
    // below is skipped, so the PDF button is not offered.
    val selectedPreset = presets.firstOrNull { it.id == selectedPresetId }
    // Only show a result that was produced for the currently selected preset.
    val visibleCheckResult = checkResult?.takeIf { it.presetId == selectedPresetId }
    Box(
        modifier = modifier.fillMaxSize().background(canvasGray),
        contentAlignment = Alignment.TopCenter,
    ) {
        // The width cap plus the Box's TopCenter alignment keeps the list centred on wide screens.
        // On narrow screens it still fills the width.
        LazyColumn(
            modifier = Modifier.widthIn(max = PanelWidth).fillMaxSize(),
            contentPadding = PaddingValues(start = 20.dp, top = 8.dp, end = 20.dp, bottom = 28.dp),
        ) {
            item { SubmissionScreenHeaderSection(actions, checking, presets, selectedPresetId) }
            // Items are added only for non-null state, so the list holds two to four items
            // depending on what is set.
            selectedPreset?.let { preset ->
                item { SubmissionPresetDetailSection(checking, preset, actions) }
            }
            candidate?.let { current ->
                item { SubmissionCandidateSection(current) }
            }
            item {
                // Always emitted, even when no preset or candidate is present. It gets the
                // filtered result, so a check run for a different preset never shows up here.
                SubmissionResultSection(selectedPreset, actions, candidate, visibleCheckResult, checking)
            }
        }
    }
}

@Composable
private fun SubmissionAssistantHeader(
    onBack: () -> Unit,
    backEnabled: Boolean,
) {
    ProToolTopBar(title = "提交规格检查", onBack = onBack, backEnabled = backEnabled)
}

@Composable
private fun SubmissionAdvisoryBanner() {
    Row(
        modifier = Modifier.fillMaxWidth()
            .background(jadeSoft, RoundedCornerShape(16.dp))
            .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // The null description leaves the icon decorative; the banner text carries the meaning.
        Icon(Icons.Outlined.Info, contentDescription = null, tint = jade, modifier = Modifier.size(21.dp))
        Spacer(Modifier.width(10.dp))
        Text(
            "本助手不代表审核结果；建议，以接收方要求为准。所有检查均在本地完成。",
            color = jadeDark,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

@Composable
private fun SubmissionScreenHeaderSection(
    actions: SubmissionAssistantActions,
    checking: Boolean,
    presets: List<SubmissionPreset>,
    selectedPresetId: String?,
) {
    Column {
        // Back is disabled while a check runs, so the user cannot leave mid-check. The PDF picker
        // below follows the same rule.
        SubmissionAssistantHeader(onBack = actions.onBack, backEnabled = !checking)
        Spacer(Modifier.height(14.dp))
        SubmissionAdvisoryBanner()
        SubmissionSectionGap()
        SubmissionChecklistPanel(presets = presets, selectedPresetId = selectedPresetId, onSelect = actions.onPresetSelected)
    }
}

@Composable
private fun SubmissionPresetDetailSection(checking: Boolean, preset: SubmissionPreset, actions: SubmissionAssistantActions) {
    Column {
        SubmissionSectionGap()
        // Disabled while checking, so a second PDF cannot start a check over the running one.
        Button(onClick = actions.onPdfPicked, modifier = Modifier.fillMaxWidth(), enabled = !checking) {
            Text("选择 PDF")
        }
        SubmissionSectionGap(top = 14.dp)
        SubmissionPresetDetails(preset, actions.onShowStamp)
    }
}

@Composable
private fun SubmissionCandidateSection(candidate: SubmissionCandidate) {
    Column {
        SubmissionSectionGap()
        SubmissionCandidatePanel(candidate)
    }
}

@Composable
private fun SubmissionResultSection(
    selectedPreset: SubmissionPreset?,
    actions: SubmissionAssistantActions,
    candidate: SubmissionCandidate?,
    visibleCheckResult: SubmissionCheckResult?,
    checking: Boolean,
) {
    Column {
        SubmissionSectionGap()
        SubmissionResultColumn(
            selectedPreset = selectedPreset,
            actions = actions,
            candidate = candidate,
            visibleCheckResult = visibleCheckResult,
            checking = checking,
        )
    }
}

@Composable
private fun SubmissionSectionGap(top: androidx.compose.ui.unit.Dp = 12.dp) {
    Spacer(Modifier.height(top))
}
