package com.gallabex.fuyin.scanner.pro.submission.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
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
import androidx.compose.material.icons.outlined.ErrorOutline
import androidx.compose.material.icons.outlined.FactCheck
import androidx.compose.material.icons.outlined.Payments
import androidx.compose.material.icons.outlined.Replay
import androidx.compose.material.icons.outlined.Route
import androidx.compose.material.icons.outlined.Tune
import androidx.compose.material.icons.outlined.WarningAmber
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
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
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.gallabex.fuyin.scanner.pro.submission.SubmissionCheckResult
import com.gallabex.fuyin.scanner.pro.submission.SubmissionOverallStatus
import com.gallabex.fuyin.scanner.pro.submission.SubmissionRule
import com.gallabex.fuyin.scanner.pro.ui.ProActionButton
import com.gallabex.fuyin.scanner.ui.theme.chartPink
import com.gallabex.fuyin.scanner.ui.theme.divider
import com.gallabex.fuyin.scanner.ui.theme.ink
import com.gallabex.fuyin.scanner.ui.theme.inkFaint
import com.gallabex.fuyin.scanner.ui.theme.inkMuted
import com.gallabex.fuyin.scanner.ui.theme.jade
import com.gallabex.fuyin.scanner.ui.theme.ochre
import com.gallabex.fuyin.scanner.ui.theme.paper

/**
 * Header content for one overall status, built by presentation(). The background is a translucent
 * or faint colour drawn behind the icon.
 */
data class StatusPresentation(
    val title: String,
    val message: String,
    val icon: ImageVector,
    val color: Color,
    val background: Color,
)

@Composable
private fun StatusIcon(
    icon: ImageVector,
    color: Color,
    background: Color,
) {
    /**
     * A 34dp circle around an 18dp icon. The icon has no content description because the title
     * text beside it already states the status.
     */
    Box(
        modifier = Modifier
            .size(34.dp)
            .clip(CircleShape)
            .background(background),
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            imageVector = icon,
            contentDescription = null,
            tint = color,
            modifier = Modifier.size(18.dp),
        )
    }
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
    // The header follows result.status, not the checking flag. During a re-run it keeps showing
    // the previous status unless the status itself is Checking.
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
                // Disabled while checking so a second run cannot start on top of the first. The
                // 48dp minimum height keeps the touch target usable even though the label is
                // small.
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
            // A row click forwards the first suggestion's action rule, except FileSize, which has
            // no action here. A check with no primary suggestion or action rule makes its row a
            // no-op.
            result.checks.forEachIndexed { index, check ->
                SubmissionCheckRow(
                    check = check,
                    enabled = !checking,
                    onClick = {
                        check.primarySuggestion
                            ?.actionRule
                            ?.takeIf { it != SubmissionRule.FileSize }
                            ?.let(onRuleAction)
                    },
                )
                // Dividers go only between rows, so none follow the last check and an empty list
                // draws none.
                if (index < result.checks.lastIndex) Divider(color = divider)
            }
            // The suggestion block appears only when a name exists. The same string shown is the
            // one passed to onUseSuggestedFileName.
            result.suggestedFileName?.let { suggestedName ->
                Divider(color = divider)
                Row(
                    modifier = Modifier.padding(horizontal = 17.dp, vertical = 14.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Column(Modifier.weight(1f)) {
                        Text("建议文件名", color = ink, style = MaterialTheme.typography.labelMedium)
                        Spacer(Modifier.height(3.dp))
                        // Long names are capped at two lines with an ellipsis. The callback still
                        // receives the full name.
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
                // Continue stays available for every status, including Failed, and is disabled
                // only while a check runs.
                ProActionButton(
                    onClick = onContinue,
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = 50.dp),
                    enabled = !checking,
                    colors = ButtonDefaults.buttonColors(containerColor = jade),
                ) {
                    // Failed gets the Tune icon to signal adjustment. All other statuses use
                    // Payments.
                    Icon(
                        if (result.status == SubmissionOverallStatus.Failed) {
                            Icons.Outlined.Tune
                        } else {
                            Icons.Outlined.Payments
                        },
                        null,
                        modifier = Modifier.size(18.dp),
                    )
                    Spacer(Modifier.width(8.dp))
                    // The checking flag takes priority over the status text, so a stale status
                    // label never shows during a run.
                    Text(
                        if (checking) {
                            "检查中"
                        } else {
                            // This `when` covers every SubmissionOverallStatus value with no else
                            // branch. A new status will not compile until it gets a label here and
                            // a branch in presentation().
                            when (result.status) {
                                SubmissionOverallStatus.Ready -> "检查通过，进入提交"
                                SubmissionOverallStatus.Attention -> "保持合规处理，进入提交"
                                SubmissionOverallStatus.Modified -> "保留当前方案，进入提交"
                                SubmissionOverallStatus.Failed -> "调整后再提交"
                                SubmissionOverallStatus.Checking -> "检查中"
                            }
                        }
                    )
                }
                Spacer(Modifier.height(8.dp))
                // The disclaimer is shown for every status, including Ready.
                Text(
                    text = "检查结果不代表审核通过；建议，以接收方要求为准。",
                    color = inkMuted,
                    style = MaterialTheme.typography.labelMedium,
                )
            }
        }
    }
}

/**
 * Ready and Modified share the jade colours and differ only in icon and text. Checking uses
 * inkFaint directly as its background rather than an alpha tint of its foreground colour.
 */
private fun SubmissionOverallStatus.presentation(): StatusPresentation {
    return when (this) {
        SubmissionOverallStatus.Ready -> StatusPresentation(
            title = "检查通过",
            message = "未发现明显风险，建议以接收方要求为准。",
            icon = Icons.Outlined.CheckCircle,
            color = jade,
            background = jade.copy(alpha = 0.12f),
        )
        SubmissionOverallStatus.Attention -> StatusPresentation(
            title = "建议关注",
            message = "包含记录可能影响合规性，请您确认后提交。",
            icon = Icons.Outlined.WarningAmber,
            color = ochre,
            background = ochre.copy(alpha = 0.13f),
        )
        SubmissionOverallStatus.Failed -> StatusPresentation(
            title = "需要调整",
            message = "当前设置可能无法通过常见规则，请处理失败项。",
            icon = Icons.Outlined.ErrorOutline,
            color = chartPink,
            background = chartPink.copy(alpha = 0.12f),
        )
        SubmissionOverallStatus.Modified -> StatusPresentation(
            title = "已记录调整",
            message = "当前方案已有明确提示，可由您确认后使用。",
            icon = Icons.Outlined.Route,
            color = jade,
            background = jade.copy(alpha = 0.12f),
        )
        SubmissionOverallStatus.Checking -> StatusPresentation(
            title = "正在检查",
            message = "正在对照常见规则，请稍候。",
            icon = Icons.Outlined.FactCheck,
            color = ink,
            background = inkFaint,
        )
    }
}
