/*
 * Compose UI for checking a document against a submission preset: a screen hosts a width-capped
 * lazy list, and standalone panels render a preset picker, a preset's requirement table, the
 * candidate file card, the check result, and an empty state. The screen resolves the selected
 * preset by id and drops any check result whose presetId differs before handing values to its list
 * items. The result panel maps the overall status, and each rule outcome, through presentation()
 * to icon, colours and text. User actions leave only through callback parameters. The checking
 * flag disables those actions while a check runs. The only state kept here is the picker's
 * remembered scroll position.
 */
package com.gallabex.fuyin.scanner.pro.submission.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.Domain
import androidx.compose.material.icons.outlined.ErrorOutline
import androidx.compose.material.icons.outlined.FactCheck
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.Payments
import androidx.compose.material.icons.outlined.Replay
import androidx.compose.material.icons.outlined.Route
import androidx.compose.material.icons.outlined.Rule
import androidx.compose.material.icons.outlined.Tune
import androidx.compose.material.icons.outlined.WarningAmber
import androidx.compose.material.icons.rounded.Description
import androidx.compose.material.icons.rounded.KeyboardArrowRight
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.gallabex.fuyin.scanner.pro.submission.SubmissionCandidate
import com.gallabex.fuyin.scanner.pro.submission.SubmissionCheckOutcome
import com.gallabex.fuyin.scanner.pro.submission.SubmissionCheckResult
import com.gallabex.fuyin.scanner.pro.submission.SubmissionOverallStatus
import com.gallabex.fuyin.scanner.pro.submission.SubmissionPreset
import com.gallabex.fuyin.scanner.pro.submission.SubmissionRule
import com.gallabex.fuyin.scanner.pro.submission.SubmissionRuleCheck
import com.gallabex.fuyin.scanner.pro.submission.SubmissionSideRequirement
import com.gallabex.fuyin.scanner.pro.submission.submissionAdvice
import com.gallabex.fuyin.scanner.pro.ui.ProActionButton
import com.gallabex.fuyin.scanner.pro.ui.ProSecondaryButton
import com.gallabex.fuyin.scanner.pro.ui.ProToolTopBar
import com.gallabex.fuyin.scanner.ui.theme.canvasGray
import com.gallabex.fuyin.scanner.ui.theme.chartPink
import com.gallabex.fuyin.scanner.ui.theme.divider
import com.gallabex.fuyin.scanner.ui.theme.errorRed
import com.gallabex.fuyin.scanner.ui.theme.ink
import com.gallabex.fuyin.scanner.ui.theme.inkFaint
import com.gallabex.fuyin.scanner.ui.theme.inkMuted
import com.gallabex.fuyin.scanner.ui.theme.jade
import com.gallabex.fuyin.scanner.ui.theme.jadeDark
import com.gallabex.fuyin.scanner.ui.theme.jadeSoft
import com.gallabex.fuyin.scanner.ui.theme.moss
import com.gallabex.fuyin.scanner.ui.theme.ochre
import com.gallabex.fuyin.scanner.ui.theme.paper
import com.gallabex.fuyin.scanner.ui.theme.warning
import java.util.Locale

/**
 * Caps the lazy list at 760dp; on wider windows the surrounding Box's TopCenter alignment centres
 * the column with canvas showing on both sides.
 */
private val PanelWidth = 760.dp

/**
 * Builds the list from plain inputs and keeps no state of its own; each item wraps the current
 * arguments in a holder object and calls its invoke(), so every change of presets, selection,
 * candidate, result or checking re-runs those item blocks with fresh holders.
 */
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
    // Null when selectedPresetId is null or no preset carries that id; in both cases the
    // requirement item is left out and the check item receives a null preset.
    val selectedPreset = presets.firstOrNull { it.id == selectedPresetId }
    // Only show a result that was produced for the currently selected preset.
    val visibleCheckResult = checkResult?.takeIf { it.presetId == selectedPresetId }
    Box(
        modifier = modifier.fillMaxSize().background(canvasGray),
        contentAlignment = Alignment.TopCenter,
    ) {
        // Item order is fixed: intro, then requirements when a preset resolved, then the candidate
        // when present, then the check item, which is always emitted.
        LazyColumn(
            modifier = Modifier.widthIn(max = PanelWidth).fillMaxSize(),
            contentPadding = PaddingValues(start = 20.dp, top = 8.dp, end = 20.dp, bottom = 28.dp),
        ) {
            // The intro gets the full preset list and the raw selectedPresetId, not the resolved
            // preset, so it can mark the selection even when nothing matched.
            item { with(SubmissionAssistantIntroItem(actions, checking, presets, selectedPresetId)) { invoke() } }
            selectedPreset?.let { preset ->
                item { with(SubmissionRequirementItem(checking, preset, actions)) { invoke() } }
            }
            // With no candidate this item is skipped, but the check item below is still added and
            // receives the null candidate.
            candidate?.let { current ->
                item { with(SubmissionCandidateItem(current)) { invoke() } }
            }
            // Receives the filtered result, so a result produced for another preset arrives here
            // as null, exactly as if no check had run.
            item {
                with(SubmissionCheckItem(selectedPreset, actions, candidate, visibleCheckResult, checking)) { invoke() }
            }
        }
    }
}

/**
 * Thin wrapper that fixes the top bar title; backEnabled is forwarded unchanged, letting callers
 * block navigation, for example during a check.
 */
@Composable
internal fun SubmissionAssistantHeader(
    onBack: () -> Unit,
    backEnabled: Boolean,
) {
    ProToolTopBar(title = "提交规格检查", onBack = onBack, backEnabled = backEnabled)
}

@Composable
internal fun SubmissionAdvisoryBanner() {
    Row(
        modifier = Modifier.fillMaxWidth()
            .background(jadeSoft, RoundedCornerShape(16.dp))
            .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // The icon has no content description, so accessibility services read only the advisory
        // text beside it.
        Icon(Icons.Outlined.Info, contentDescription = null, tint = jade, modifier = Modifier.size(21.dp))
        Spacer(Modifier.width(10.dp))
        Text(
            "本助手不代表审核结果；建议，以接收方要求为准。所有检查均在本地完成。",
            color = jadeDark,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

/**
 * Vertical spacer whose height defaults to 12dp; callers pass a different Dp to change the gap.
 */
@Composable
private fun SubmissionSectionGap(top: androidx.compose.ui.unit.Dp = 12.dp) {
    Spacer(Modifier.height(top))
}

// Draws a bold title with a muted subtitle below it in a column.
@Composable
internal fun SectionHeader(title: String, subtitle: String) {
    Column {
        Text(
            title,
            color = ink,
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.Bold,
        )
        Spacer(Modifier.height(3.dp))
        Text(
            subtitle,
            color = inkMuted,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

// Lays out a horizontally scrolling row of selectable preset cards, or an empty placeholder
// surface when there are no presets.
@Composable
fun SubmissionPresetPickerPanel(
    presets: List<SubmissionPreset>,
    selectedPresetId: String?,
    onPresetSelected: (String) -> Unit,
    onEditPreset: (SubmissionPreset) -> Unit,
    enabled: Boolean = true,
    modifier: Modifier = Modifier
) {
    // With no presets a single placeholder surface is drawn and the function returns early, so the
    // scrolling row below is never composed empty.
    if (presets.isEmpty()) {
        Surface(
            modifier = modifier.fillMaxWidth(),
            shape = RoundedCornerShape(18.dp),
            color = paper,
            content = SubmissionAssistantSlots.NoPresetsText
        )
        return
    }
    // Cards are fixed at 218dp wide, so more than a few presets overflow the width and the row
    // scrolls; rememberScrollState keeps the offset across recompositions.
    Row(
        modifier = modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top
    ) {
        presets.forEach { preset ->
            val selected = preset.id == selectedPresetId
            // clip comes before clickable so the press ripple stays inside the rounded corners,
            // and the selected semantics together with Role.RadioButton present the cards to
            // accessibility services as a single-choice group.
            Surface(
                modifier = Modifier
                    .width(218.dp)
                    .heightIn(min = 154.dp)
                    .clip(RoundedCornerShape(18.dp))
                    .semantics { this.selected = selected }
                    .clickable(
                        enabled = enabled,
                        role = Role.RadioButton,
                        onClick = { onPresetSelected(preset.id) }
                    ),
                shape = RoundedCornerShape(18.dp),
                color = if (selected) jadeSoft else paper,
                border = BorderStroke(if (selected) 2.dp else 1.dp, if (selected) jade else divider)
            ) {
                Column(
                    modifier = Modifier.padding(16.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                        Surface(
                            modifier = Modifier.size(34.dp),
                            shape = CircleShape,
                            color = if (selected) jade else canvasGray
                        ) {
                            // Icon content comes from a holder built from the selected flag, so it
                            // is rebuilt whenever the selection changes.
                            SubmissionPresetPickerIcon(selected).Content()
                        }
                        Spacer(modifier = Modifier.width(9.dp))
                        // weight(1f) gives the title whatever width remains after the 34dp badge
                        // and 9dp gap; long titles are cut to one line with an ellipsis.
                        Text(
                            text = preset.title,
                            modifier = Modifier.weight(1f),
                            color = ink,
                            style = MaterialTheme.typography.titleMedium,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1
                        )
                    }
                    Spacer(modifier = Modifier.height(10.dp))
                    Text(
                        text = preset.description,
                        color = inkMuted,
                        style = MaterialTheme.typography.bodyMedium,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 3
                    )
                    // This weighted spacer takes whatever height remains in the column, pushing
                    // the edit button towards the card's bottom edge.
                    Spacer(modifier = Modifier.weight(1f))
                    // Zero content padding lines the edit label up with the text above it, while
                    // the 48dp minimum height keeps a usable touch target; the whole preset object
                    // is handed to onEditPreset.
                    TextButton(
                        onClick = { onEditPreset(preset) },
                        modifier = Modifier.heightIn(min = 48.dp),
                        enabled = enabled,
                        contentPadding = PaddingValues(horizontal = 0.dp, vertical = 0.dp),
                        content = SubmissionAssistantSlots.EditLabel
                    )
                }
            }
        }
    }
}

// This part of the file shows the requirement panel for a submission preset: the
// preset's page, side, quality, format, pixel, DPI, size and naming rules, listed
// as label/value rows under a title. The helpers it uses are declared elsewhere in the file:
//   private fun SubmissionSideRequirement.label(): String
//   private fun formatBytes(bytes: Long): String

@Composable
fun SubmissionRequirementPanel(
    preset: SubmissionPreset,
    onEditPreset: () -> Unit,
    enabled: Boolean = true,
    modifier: Modifier = Modifier,
) {
    val requirements = preset.requirements
    // Builds eight label/value pairs. Each value text is built first and then passed through
    // submissionAdvice. Page count collapses to one number when minimum equals maximum: 2 and 2
    // give "2 页", while 1 and 3 give "1–3 页". Formats are sorted by name before joining, so a set
    // holding PDF and JPG always reads "JPG/PDF" whatever its iteration order.
    val rows = listOf(
        "页数" to submissionAdvice(if (requirements.pageCount.minimum == requirements.pageCount.maximum) "${requirements.pageCount.minimum} 页" else "${requirements.pageCount.minimum}–${requirements.pageCount.maximum} 页"),
        "正反面" to submissionAdvice(requirements.sideRequirement.label()),
        "画面质量" to submissionAdvice("核对模糊、过曝、反光、低分辨率、裁切和重复页"),
        "格式" to submissionAdvice(requirements.allowedFormats.sortedWith(compareBy { it.name }).joinToString("/") { it.name }),
        "像素" to submissionAdvice("短边≥${requirements.pixels.minimumShortEdgePx}px，长边≥${requirements.pixels.minimumLongEdgePx}px"),
        "DPI" to submissionAdvice("${requirements.dpi.minimum}–${requirements.dpi.maximum} DPI"),
        "体积" to submissionAdvice("不超过 ${formatBytes(requirements.maximumFileSizeBytes)}"),
        "命名" to submissionAdvice(requirements.naming.template),
    )
    Surface(modifier.fillMaxWidth(), shape = RoundedCornerShape(20.dp), color = paper) {
        Column {
            Row(Modifier.fillMaxWidth().padding(start = 17.dp, top = 14.dp, end = 8.dp, bottom = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Outlined.Rule, contentDescription = null, modifier = Modifier.size(22.dp), tint = jade)
                Spacer(Modifier.width(10.dp))
                Column(Modifier.weight(1f)) {
                    Text(preset.title, color = ink, style = MaterialTheme.typography.titleMedium)
                    // The subtitle is chosen only by the builtIn flag: built-in presets get one
                    // fixed text, and every other preset gets the custom-preset text.
                    Text(if (preset.builtIn) "内置建议预设" else "已编辑的自定义预设", color = inkMuted, style = MaterialTheme.typography.labelMedium)
                }
                // Unlike the picker, this edit button calls onEditPreset with no argument, because
                // the panel already shows one preset.
                TextButton(onClick = onEditPreset, enabled = enabled, modifier = Modifier.heightIn(min = 48.dp)) { Text("编辑预设") }
            }
            // A divider is drawn only before rows after the first, so the eight rows are separated
            // by seven dividers.
            rows.forEachIndexed { index, (label, value) ->
                if (index > 0) Divider(color = divider)
                Row(Modifier.fillMaxWidth().padding(horizontal = 17.dp, vertical = 13.dp), verticalAlignment = Alignment.Top) {
                    // A fixed 76dp label column keeps every value starting at the same x position,
                    // whatever the label length.
                    Text(label, modifier = Modifier.width(76.dp), color = ink, style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.SemiBold)
                    Text(value, modifier = Modifier.weight(1f), color = inkMuted, style = MaterialTheme.typography.bodyMedium)
                }
            }
        }
    }
}

// Paper card showing a submission candidate's file name, format, page count and size.
@Composable
fun SubmissionCandidatePanel(candidate: SubmissionCandidate, modifier: Modifier = Modifier) {
    // A blank fileName falls back to a placeholder title. listOfNotNull drops the size when
    // fileSizeBytes is null, so the meta line reads like "PDF · 3 页 · 1.5 MB" or, without a size,
    // "PDF · 3 页". The page figure is the size of the pages list.
    Surface(modifier.fillMaxWidth(), RoundedCornerShape(18.dp), paper) { Row(Modifier.padding(16.dp), verticalAlignment=Alignment.CenterVertically) { Surface(Modifier.size(44.dp), RoundedCornerShape(13.dp), jadeSoft) { Icon(Icons.Rounded.Description,null,Modifier.padding(12.dp),moss) }; Spacer(Modifier.width(12.dp)); Column(Modifier.weight(1f)) { Text(candidate.fileName.ifBlank{"未命名材料"},color=ink,style=MaterialTheme.typography.titleMedium,maxLines=1,overflow=TextOverflow.Ellipsis); Text(listOfNotNull(candidate.format.name,"${candidate.pages.size} 页",candidate.fileSizeBytes?.let(::formatBytes)).joinToString(" · "),color=inkMuted,style=MaterialTheme.typography.bodyMedium) } } }
}

/**
 * Shows the overall outcome of a submission check, the individual rule checks,
 * an optional suggested file name and the action to continue.
 */
@Composable
fun SubmissionCheckResultPanel(
    result: SubmissionCheckResult,
    checking: Boolean,
    onRunAgain: () -> Unit,
    onRuleAction: (SubmissionRule) -> Unit,
    onUseSuggestedFileName: (String) -> Unit,
    onContinue: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The header follows result.status, not the checking flag, so a re-run keeps showing the
    // previous status.
    val status = result.status.presentation()
    Surface(
        modifier = modifier.fillMaxWidth(),
        color = paper,
        shape = RoundedCornerShape(20.dp),
    ) {
        Column {
            Row(
                modifier = Modifier.padding(17.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // The header icon is decorative; the status title and message next to it carry the
                // meaning for screen readers.
                StatusIcon(status.icon, status.color, status.background)
                Spacer(Modifier.width(12.dp))
                Column(Modifier.weight(1f)) {
                    Text(status.title, color = ink, style = MaterialTheme.typography.titleMedium)
                    Spacer(Modifier.height(3.dp))
                    Text(
                        status.message,
                        color = inkMuted,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
                // Disabled while checking, so a second run cannot start before the first finishes;
                // during a run the replay icon becomes a 16dp spinner and the label changes.
                TextButton(
                    onClick = onRunAgain,
                    enabled = !checking,
                    modifier = Modifier.heightIn(min = 48.dp),
                ) {
                    if (checking) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(16.dp),
                            strokeWidth = 2.dp,
                        )
                    } else {
                        Icon(Icons.Outlined.Replay, null, modifier = Modifier.size(16.dp))
                    }
                    Spacer(Modifier.width(6.dp))
                    Text(if (checking) "检查中" else "重新检查")
                }
            }
            Divider(color = divider)
            // A row action forwards the check's rule, except FILE_SIZE, which has no action here.
            result.checks.forEachIndexed { index, check ->
                SubmissionCheckRow(
                    check = check,
                    enabled = !checking,
                    onAction = {
                        check.rule
                            .takeIf { it != SubmissionRule.FILE_SIZE }
                            ?.let(onRuleAction)
                    },
                )
                // Dividers go only between checks: three checks give two dividers, and an empty
                // checks list gives none, with the divider above still closing the header.
                if (index < result.checks.lastIndex) Divider(color = divider)
            }
            // The whole suggested-name block, including its leading divider, exists only when the
            // result carries a suggestion; the button passes that exact string back.
            result.suggestedFileName?.let { suggestedName ->
                Divider(color = divider)
                Row(
                    modifier = Modifier.padding(horizontal = 17.dp, vertical = 14.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Column(Modifier.weight(1f)) {
                        Text("建议文件名", color = ink, style = MaterialTheme.typography.labelMedium)
                        Spacer(Modifier.height(3.dp))
                        Text(
                            text = suggestedName,
                            color = inkMuted,
                            style = MaterialTheme.typography.bodyMedium,
                            maxLines = 2,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                    TextButton(
                        onClick = { onUseSuggestedFileName(suggestedName) },
                        enabled = !checking,
                        modifier = Modifier.heightIn(min = 48.dp),
                    ) {
                        Text("使用建议文件名")
                    }
                }
            }
            Divider(color = divider)
            Column(modifier = Modifier.padding(17.dp)) {
                // Continue stays available for every status, including NEEDS_CHANGES, and is disabled
                // only while a check runs.
                ProActionButton(
                    onClick = onContinue,
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = 50.dp),
                    enabled = !checking,
                    colors = ButtonDefaults.buttonColors(containerColor = jade),
                ) {
                    // NEEDS_CHANGES gets the Tune icon to signal adjustment. All other statuses use
                    // Payments.
                    Icon(
                        if (result.status == SubmissionOverallStatus.NEEDS_CHANGES) {
                            Icons.Outlined.Tune
                        } else {
                            Icons.Outlined.Payments
                        },
                        null,
                        modifier = Modifier.size(18.dp),
                    )
                    Spacer(Modifier.width(8.dp))
                    Text(
                        if (checking) {
                            "检查中"
                        } else {
                            // A when used as an expression on the enum with no else branch, so
                            // adding a status to SubmissionOverallStatus stops this from compiling
                            // until it gets a label here.
                            when (result.status) {
                                SubmissionOverallStatus.LOOKS_READY_FOR_CONFIRMATION -> "检查通过，进入提交"
                                SubmissionOverallStatus.NEEDS_CONFIRMATION -> "保持合规处理，进入提交"
                                SubmissionOverallStatus.NEEDS_CHANGES -> "调整后再提交"
                            }
                        }
                    )
                }
                Spacer(Modifier.height(8.dp))
                // The disclaimer is shown for every status, including LOOKS_READY_FOR_CONFIRMATION.
                Text(
                    text = "检查结果不代表审核通过；建议，以接收方要求为准。",
                    color = inkMuted,
                    style = MaterialTheme.typography.labelMedium,
                )
            }
        }
    }
}

// Draws a single rule check row: its icon, title, label, message, affected pages
// and, unless the check already meets the recommendation, an action button.
@Composable
private fun SubmissionCheckRow(
    check: SubmissionRuleCheck,
    enabled: Boolean,
    onAction: () -> Unit
) {
    // One lookup supplies the icon, tint, chip label, chip background and accessibility label, so
    // all parts of a row always agree on the outcome.
    val presentation = check.outcome.presentation()
    Row(
        Modifier
            .fillMaxWidth()
            .padding(top = 14.dp, bottom = 14.dp, start = 17.dp, end = 8.dp),
        verticalAlignment = Alignment.Top
    ) {
        // The row icon carries the outcome's accessibility label, unlike the decorative header
        // icon, so the outcome is still announced when the coloured chip is not.
        Icon(
            imageVector = presentation.icon,
            contentDescription = presentation.accessibilityLabel,
            modifier = Modifier.size(22.dp),
            tint = presentation.color
        )
        Spacer(Modifier.width(11.dp))
        Column(Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    check.title,
                    style = MaterialTheme.typography.bodyMedium,
                    fontWeight = FontWeight.SemiBold,
                    color = ink
                )
                Spacer(Modifier.width(7.dp))
                // The chip reuses the outcome colour for its text and the matching soft colour for
                // its rounded background.
                Text(
                    text = presentation.label,
                    modifier = Modifier
                        .background(presentation.background, RoundedCornerShape(8.dp))
                        .padding(horizontal = 6.dp, vertical = 3.dp),
                    style = MaterialTheme.typography.labelMedium,
                    color = presentation.color
                )
            }
            Spacer(Modifier.height(4.dp))
            Text(
                check.message,
                style = MaterialTheme.typography.bodyMedium,
                color = inkMuted
            )
            // The page list is shown only when non-empty and keeps the given order: affected pages
            // [2, 5] produce "涉及第 2、5 页".
            if (check.affectedPages.isNotEmpty()) {
                Spacer(Modifier.height(4.dp))
                Text(
                    "涉及第 ${check.affectedPages.joinToString("、")} 页",
                    style = MaterialTheme.typography.labelMedium,
                    color = presentation.color
                )
            }
        }
        // The arrow button appears for every outcome except MEETS_RECOMMENDATION, meaning review,
        // mismatch and not-available checks. A press always calls onAction as supplied, and the
        // button's content description combines a fixed prefix with the check title.
        if (check.outcome != SubmissionCheckOutcome.MEETS_RECOMMENDATION) {
            IconButton(onClick = onAction, enabled = enabled, modifier = Modifier.semantics { contentDescription = "处理${check.title}" }) {
                Icon(Icons.Rounded.KeyboardArrowRight, null)
            }
        }
    }
}

/**
 * The action button exists only when actionLabel is non-null; with a null label the panel shows
 * just the icon, title and message. The panel takes no modifier and always fills the available
 * width.
 */
@Composable
fun SubmissionEmptyCheckPanel(
    title: String,
    message: String,
    actionLabel: String?,
    checking: Boolean,
    onRunCheck: () -> Unit
) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(20.dp),
        color = paper
    ) {
        Column(
            modifier = Modifier.padding(20.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Surface(
                modifier = Modifier.size(52.dp),
                shape = CircleShape,
                color = jadeSoft
            ) {
                // Decorative icon with no content description; the title and message are what
                // accessibility services read.
                Icon(
                    imageVector = Icons.Outlined.Domain,
                    contentDescription = null,
                    modifier = Modifier.padding(12.dp),
                    tint = jade
                )
            }
            Spacer(Modifier.height(12.dp))
            Text(title, color = ink, style = MaterialTheme.typography.titleMedium)
            Spacer(Modifier.height(5.dp))
            Text(message, color = inkMuted, style = MaterialTheme.typography.bodyMedium)
            if (actionLabel != null) {
                Spacer(Modifier.height(16.dp))
                // Disabled while checking, and the rule icon is swapped for a jade 18dp spinner,
                // so the same run cannot be started twice.
                ProSecondaryButton(
                    onClick = onRunCheck,
                    enabled = !checking,
                    modifier = Modifier.heightIn(min = 48.dp)
                ) {
                    if (checking) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(18.dp),
                            strokeWidth = 2.dp,
                            color = jade
                        )
                    } else {
                        Icon(Icons.Outlined.Rule, contentDescription = null, modifier = Modifier.size(18.dp))
                    }
                    Spacer(Modifier.width(8.dp))
                    Text(actionLabel)
                }
            }
        }
    }
}

@Composable
private fun StatusIcon(icon: ImageVector, tint: Color, background: Color) {
    // 42dp circle filled with the background colour, with 10dp padding around the tinted icon; the
    // content description is always null.
    Surface(
        modifier = Modifier.size(42.dp),
        shape = CircleShape,
        color = background
    ) {
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier.padding(10.dp),
            tint = tint
        )
    }
}

/**
 * Each status uses the same icon, tint and background as its matching rule outcome in
 * SubmissionCheckOutcome.presentation: ready matches MEETS_RECOMMENDATION, confirmation matches
 * NEEDS_REVIEW, and changes matches DOES_NOT_MEET_RECOMMENDATION. The header and the rows
 * therefore share one palette per severity. Messages pass through submissionAdvice, the same as
 * the requirement values.
 */
private fun SubmissionOverallStatus.presentation() = when (this) {
    SubmissionOverallStatus.LOOKS_READY_FOR_CONFIRMATION -> StatusPresentation(
        title = "建议项已核对",
        message = submissionAdvice("未发现预设范围外的项目，提交前仍需人工确认"),
        icon = Icons.Outlined.CheckCircle,
        color = jade,
        background = jadeSoft
    )
    SubmissionOverallStatus.NEEDS_CONFIRMATION -> StatusPresentation(
        title = "还有项目待确认",
        message = submissionAdvice("部分信息缺失或需要人工复核"),
        icon = Icons.Outlined.Info,
        color = warning,
        background = Color(0xFFFFECDD)
    )
    SubmissionOverallStatus.NEEDS_CHANGES -> StatusPresentation(
        title = "建议先处理这些项目",
        message = submissionAdvice("检查到与当前预设不一致的项目"),
        icon = Icons.Outlined.ErrorOutline,
        color = errorRed,
        background = Color(0xFFFFE8E6)
    )
}

/**
 * Internal so other files can reuse it. label is the short chip text, while accessibilityLabel
 * becomes the row icon's content description. NOT_AVAILABLE shares the Info icon with NEEDS_REVIEW
 * but uses muted ink on canvas grey, so missing data looks calmer than a review item.
 */
internal fun SubmissionCheckOutcome.presentation() = when (this) {
    SubmissionCheckOutcome.MEETS_RECOMMENDATION -> OutcomePresentation(
        label = "已核对",
        accessibilityLabel = "符合当前建议",
        icon = Icons.Outlined.CheckCircle,
        color = jade,
        background = jadeSoft
    )
    SubmissionCheckOutcome.NEEDS_REVIEW -> OutcomePresentation(
        label = "待复核",
        accessibilityLabel = "需要人工复核",
        icon = Icons.Outlined.Info,
        color = warning,
        background = Color(0xFFFFECDD)
    )
    SubmissionCheckOutcome.DOES_NOT_MEET_RECOMMENDATION -> OutcomePresentation(
        label = "建议调整",
        accessibilityLabel = "与当前建议不一致",
        icon = Icons.Outlined.ErrorOutline,
        color = errorRed,
        background = Color(0xFFFFE8E6)
    )
    SubmissionCheckOutcome.NOT_AVAILABLE -> OutcomePresentation(
        label = "信息不足",
        accessibilityLabel = "缺少检查信息",
        icon = Icons.Outlined.Info,
        color = inkMuted,
        background = canvasGray
    )
}

/**
 * Supplies the text for the requirement panel's side row; the when covers all three values, so a
 * new enum value needs a label here before this compiles.
 */
private fun SubmissionSideRequirement.label(): String = when (this) {
    SubmissionSideRequirement.ANY -> "不限定，按材料清单核对"
    SubmissionSideRequirement.FRONT_ONLY -> "需标记正面"
    SubmissionSideRequirement.FRONT_AND_BACK -> "需标记正面和反面"
}

/**
 * Uses binary steps of 1024 and switches unit at each threshold. For example, 500 gives "500 B",
 * 1024 gives "1.0 KB", 1536 gives "1.5 KB", and 1048576 gives "1.0 MB". MB is the largest unit, so
 * 2 GiB shows as "2048.0 MB". Any negative value falls into the bytes branch unchanged.
 * Locale.CHINA fixes the decimal separator as a dot, whatever the device locale.
 */
internal fun formatBytes(bytes: Long): String = when {
    bytes < 1024 -> "$bytes B"
    bytes < 1024 * 1024 -> String.format(Locale.CHINA, "%.1f KB", bytes / 1024.0)
    else -> String.format(Locale.CHINA, "%.1f MB", bytes / (1024.0 * 1024.0))
}
