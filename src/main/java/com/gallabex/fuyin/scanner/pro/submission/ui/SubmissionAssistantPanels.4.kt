package com.gallabex.fuyin.scanner.pro.submission.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Rule
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.gallabex.fuyin.scanner.pro.submission.SubmissionPreset
import com.gallabex.fuyin.scanner.pro.submission.submissionAdvice
import com.gallabex.fuyin.scanner.ui.theme.divider
import com.gallabex.fuyin.scanner.ui.theme.ink
import com.gallabex.fuyin.scanner.ui.theme.inkMuted
import com.gallabex.fuyin.scanner.ui.theme.jade
import com.gallabex.fuyin.scanner.ui.theme.paper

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
    // The page count reads as one number when minimum equals maximum (2 and 2 give "2 页"),
    // otherwise as a range (2 and 4 give "2–4 页"). Formats are sorted by name, so their order does
    // not depend on the order in which the preset stores them.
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
                // The weight lets the title column take the free width, which keeps the edit
                // button at the end of the row.
                Column(Modifier.weight(1f)) {
                    Text(preset.title, color = ink, style = MaterialTheme.typography.titleMedium)
                    Text(if (preset.builtIn) "内置建议预设" else "已编辑的自定义预设", color = inkMuted, style = MaterialTheme.typography.labelMedium)
                }
                // The minimum height keeps the button at least 48dp tall, even with the compact
                // header padding.
                TextButton(onClick = onEditPreset, enabled = enabled, modifier = Modifier.heightIn(min = 48.dp)) { Text("编辑预设") }
            }
            // A divider goes only between rows, so none sits directly under the header.
            rows.forEachIndexed { index, (label, value) ->
                if (index > 0) Divider(color = divider)
                // Top alignment keeps the label level with the first line of a value that wraps.
                Row(Modifier.fillMaxWidth().padding(horizontal = 17.dp, vertical = 13.dp), verticalAlignment = Alignment.Top) {
                    // The fixed 76dp label width lines all values up in one column.
                    Text(label, modifier = Modifier.width(76.dp), color = ink, style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.SemiBold)
                    Text(value, modifier = Modifier.weight(1f), color = inkMuted, style = MaterialTheme.typography.bodyMedium)
                }
            }
        }
    }
}
