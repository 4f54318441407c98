/*
 * Builds watermark text from a draft, parses stored watermark text back into a draft, validates
 * drafts, and draws the editor panel. The panel keeps no state of its own: each edit calls
 * onDraftChange with a copy of the draft, so a change only shows once the caller passes the new
 * draft back in. Validation and the preview are recomputed from the current draft on every
 * recomposition. Building and parsing share the three text constants below.
 */
package com.gallabex.fuyin.scanner.workspace.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Slider
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.gallabex.fuyin.scanner.ui.theme.errorRed
import com.gallabex.fuyin.scanner.ui.theme.ink
import com.gallabex.fuyin.scanner.ui.theme.inkMuted
import com.gallabex.fuyin.scanner.ui.theme.jade
import com.gallabex.fuyin.scanner.ui.theme.jadeSoft
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Both watermarkPreviewText and watermarkDraftOf match on these, so changing one means texts built
 * with the old value no longer parse back into the same fields.
 */
private const val RECIPIENT_PREFIX = "仅供"
private const val PURPOSE_SUFFIX = "使用 · 他用无效"
private const val DATE_PREFIX = "用途日期："

/**
 * The watermark text of a draft, in the form of the studio's CopyRecipient.watermark: "仅供{recipient}",
 * "{purpose}使用 · 他用无效" (a purpose that already ends in " · 他用无效" as it stands), "用途日期：{date}"
 * (today when the date is blank), blank parts left out, at most 100 characters.
 */
fun watermarkPreviewText(draft: WatermarkTemplateDraft): String = listOf(
    if (draft.recipient.isBlank()) "" else RECIPIENT_PREFIX + draft.recipient.trim(),
    if (draft.purpose.isBlank()) "" else draft.purpose.trim().let { if (it.endsWith(" · 他用无效")) it else it + PURPOSE_SUFFIX },
    if (!draft.includeDate) "" else DATE_PREFIX + draft.dateText.trim().ifBlank { SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date()) },
).filter { it.isNotEmpty() }.joinToString("\n").take(100)

/** The draft whose preview gives back a stored watermark text, so that editing starts from it. */
fun watermarkDraftOf(id: String?, name: String, text: String, repeat: Boolean, opacity: Float): WatermarkTemplateDraft {
    // For example, "仅供A\nB使用 · 他用无效" gives recipient "A", purpose "B" and includeDate false, which
    // rebuilds the same text.
    val lines = text.lines()
    // Only the first date line is read. Its presence alone switches includeDate on, even when the
    // date after the prefix is empty.
    val date = lines.firstOrNull { it.startsWith(DATE_PREFIX) }
    // Every line that is neither a recipient nor a date line goes into purpose. The suffix is
    // removed once, and only in its full "使用 · 他用无效" form, so a purpose kept as "B · 他用无效" comes
    // back unchanged.
    return WatermarkTemplateDraft(
        id = id,
        name = name,
        purpose = lines.filterNot { it.startsWith(RECIPIENT_PREFIX) || it.startsWith(DATE_PREFIX) }
            .joinToString("\n").removeSuffix(PURPOSE_SUFFIX),
        recipient = lines.firstOrNull { it.startsWith(RECIPIENT_PREFIX) }?.removePrefix(RECIPIENT_PREFIX).orEmpty(),
        includeDate = date != null,
        dateText = date?.removePrefix(DATE_PREFIX).orEmpty(),
        repeatWatermark = repeat,
        opacity = opacity,
    )
}

/**
 * The name checks run in order, so a blank name reports only the empty message, and 40 characters
 * is still accepted. The content check uses the full preview, so a draft with only the date
 * switched on is valid, because a blank date falls back to today.
 */
fun validateWatermarkDraft(draft: WatermarkTemplateDraft): WatermarkTemplateValidation = WatermarkTemplateValidation(
    nameError = when {
        draft.name.isBlank() -> "水印模板名称不能为空"
        draft.name.length > 40 -> "水印模板名称不能超过 40 个字符"
        else -> null
    },
    previewError = if (watermarkPreviewText(draft).isBlank()) "水印模板内容不能为空" else null,
)

/** Edits a watermark template (or a project's watermark): name, purpose, recipient, date, tiling and opacity. */
@Composable
fun WatermarkTemplateEditorPanel(
    draft: WatermarkTemplateDraft,
    onDraftChange: (WatermarkTemplateDraft) -> Unit,
    onDismiss: () -> Unit,
    onSave: (WatermarkTemplateDraft) -> Unit,
) {
    val validation = validateWatermarkDraft(draft)
    WorkspaceOpaquePanel(
        title = if (draft.id == null) "新建水印" else "编辑水印",
        subtitle = "文字会按所选强度铺在导出的材料上",
        onDismiss = onDismiss,
    ) {
        // Input is cut to 40 characters here, so the length error can only appear for a draft that
        // already arrives longer than that.
        OutlinedTextField(
            value = draft.name,
            onValueChange = { onDraftChange(draft.copy(name = it.take(40))) },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("模板名称") },
            isError = validation.nameError != null,
            supportingText = validation.nameError?.let { { Text(it) } },
            singleLine = true,
        )
        // Purpose and recipient are stored as typed. Trimming happens only when the preview is
        // built.
        OutlinedTextField(
            value = draft.purpose,
            onValueChange = { onDraftChange(draft.copy(purpose = it)) },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("用途") },
            singleLine = true,
        )
        OutlinedTextField(
            value = draft.recipient,
            onValueChange = { onDraftChange(draft.copy(recipient = it)) },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("接收方") },
            singleLine = true,
        )
        // Switching the date off hides its field but keeps dateText in the draft, so switching it
        // back on restores the earlier entry.
        EditorSwitchRow("加上用途日期", draft.includeDate) { onDraftChange(draft.copy(includeDate = it)) }
        if (draft.includeDate) {
            OutlinedTextField(
                value = draft.dateText,
                onValueChange = { onDraftChange(draft.copy(dateText = it)) },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("日期（留空为今天）") },
                singleLine = true,
            )
        }
        EditorSwitchRow("平铺整页", draft.repeatWatermark) { onDraftChange(draft.copy(repeatWatermark = it)) }
        Text("强度 ${(draft.opacity * 100).toInt()}%", style = MaterialTheme.typography.labelLarge, color = ink)
        // The slider range keeps the stored opacity between 0.05 and 0.6, so the label above reads
        // from 5% to 60%.
        Slider(value = draft.opacity, onValueChange = FloatDraftChange(onDraftChange, draft), valueRange = 0.05f..0.6f)
        Text("预览", style = MaterialTheme.typography.labelLarge, color = ink)
        // The text alpha is 0.4 plus the opacity, so it runs from 0.45 at the lowest setting to
        // 1.0 at the highest.
        Text(
            watermarkPreviewText(draft),
            modifier = Modifier.fillMaxWidth().background(jadeSoft, RoundedCornerShape(12.dp)).padding(12.dp),
            color = jade.copy(alpha = 0.4f + draft.opacity),
        )
        // The name error appears in the name field's supporting text; the empty-content error
        // appears here, under the preview.
        validation.previewError?.let { Text(it, color = errorRed, style = MaterialTheme.typography.bodyMedium) }
        SupportScreenSlots.WatermarkEditorNotice()
        // Both buttons take weight 1f, so they split the width left after the 10 dp gap equally.
        Row {
            OutlinedButton(onClick = onDismiss, modifier = Modifier.weight(1f), content = SupportScreenSlots.CancelLabel)
            Spacer(Modifier.width(10.dp))
            Button(
                onClick = SaveDraftAction(onSave, draft),
                enabled = validation.isValid,
                modifier = Modifier.weight(1f),
                colors = ButtonDefaults.buttonColors(containerColor = jade),
            ) { SaveTemplateButtonContent(this) }
        }
    }
}

/**
 * The label takes all the spare width, which keeps the switch at the end of the row.
 */
@Composable
private fun EditorSwitchRow(label: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    Row(Modifier.fillMaxWidth().padding(vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(label, Modifier.weight(1f), color = inkMuted)
        Switch(checked = checked, onCheckedChange = onChange)
    }
}
