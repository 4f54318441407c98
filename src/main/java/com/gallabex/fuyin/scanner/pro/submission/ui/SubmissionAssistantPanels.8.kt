package com.gallabex.fuyin.scanner.pro.submission.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.Domain
import androidx.compose.material.icons.outlined.ErrorOutline
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.Rule
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import com.gallabex.fuyin.scanner.pro.submission.SubmissionCheckOutcome
import com.gallabex.fuyin.scanner.pro.submission.SubmissionOverallStatus
import com.gallabex.fuyin.scanner.pro.submission.SubmissionSideRequirement
import com.gallabex.fuyin.scanner.pro.submission.submissionAdvice
import com.gallabex.fuyin.scanner.pro.ui.ProSecondaryButton
import com.gallabex.fuyin.scanner.ui.theme.canvasGray
import com.gallabex.fuyin.scanner.ui.theme.errorRed
import com.gallabex.fuyin.scanner.ui.theme.ink
import com.gallabex.fuyin.scanner.ui.theme.inkMuted
import com.gallabex.fuyin.scanner.ui.theme.jade
import com.gallabex.fuyin.scanner.ui.theme.jadeSoft
import com.gallabex.fuyin.scanner.ui.theme.paper
import com.gallabex.fuyin.scanner.ui.theme.warning
import java.util.Locale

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
                // The icon is decorative, so its description is null and the title text carries
                // the meaning.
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
            // A null actionLabel hides the button entirely, leaving the panel as a message only.
            if (actionLabel != null) {
                Spacer(Modifier.height(16.dp))
                // While checking is true the button is disabled, so repeated taps cannot start
                // another check until the caller clears the flag.
                ProSecondaryButton(
                    onClick = onRunCheck,
                    enabled = !checking,
                    modifier = Modifier.heightIn(min = 48.dp)
                ) {
                    // The spinner takes the icon's 18dp slot, so the button keeps its size when
                    // the state flips.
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
    // The 10dp padding inside the 42dp circle leaves a 22dp glyph.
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
 * This when has no else branch, so adding a status value fails to compile until it gets a
 * presentation here.
 */
private fun SubmissionOverallStatus.presentation() = when (this) {
    SubmissionOverallStatus.LOOKS_READY_FOR_CONFIRMATION -> StatusPresentation(
        title = "建议项已核对",
        message = submissionAdvice("未发现预设范围外的项目，提交前仍需人工确认"),
        icon = Icons.Outlined.CheckCircle,
        color = jade,
        background = jadeSoft
    )
    // Shares its warning colours with NEEDS_REVIEW so pending items look alike in the summary and
    // in each row.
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

private fun SubmissionCheckOutcome.presentation() = when (this) {
    SubmissionCheckOutcome.MEETS_RECOMMENDATION -> OutcomePresentation(
        shortLabel = "已核对",
        label = "符合当前建议",
        icon = Icons.Outlined.CheckCircle,
        color = jade,
        background = jadeSoft
    )
    SubmissionCheckOutcome.NEEDS_REVIEW -> OutcomePresentation(
        shortLabel = "待复核",
        label = "需要人工复核",
        icon = Icons.Outlined.Info,
        color = warning,
        background = Color(0xFFFFECDD)
    )
    SubmissionCheckOutcome.DOES_NOT_MEET_RECOMMENDATION -> OutcomePresentation(
        shortLabel = "建议调整",
        label = "与当前建议不一致",
        icon = Icons.Outlined.ErrorOutline,
        color = errorRed,
        background = Color(0xFFFFE8E6)
    )
    // Muted grey marks missing information as neither passing nor failing.
    SubmissionCheckOutcome.NOT_AVAILABLE -> OutcomePresentation(
        shortLabel = "信息不足",
        label = "缺少检查信息",
        icon = Icons.Outlined.Info,
        color = inkMuted,
        background = canvasGray
    )
}

private fun SubmissionSideRequirement.label(): String = when (this) {
    SubmissionSideRequirement.ANY -> "不限定，按材料清单核对"
    SubmissionSideRequirement.FRONT_ONLY -> "需标记正面"
    SubmissionSideRequirement.FRONT_AND_BACK -> "需标记正面和反面"
}

/**
 * Values under 1024 (including zero or negative counts) print as whole bytes. Larger values use
 * binary units with one decimal, so 1536 gives "1.5 KB" and 1048576 gives "1.0 MB".
 */
private fun formatBytes(bytes: Long): String = when {
    bytes < 1024 -> "$bytes B"
    // Fixing the locale keeps a dot as the decimal separator whatever the device locale is.
    bytes < 1024 * 1024 -> String.format(Locale.CHINA, "%.1f KB", bytes / 1024.0)
    else -> String.format(Locale.CHINA, "%.1f MB", bytes / (1024.0 * 1024.0))
}
