/*
 * Builds the column content for one reviewed page: a thumbnail with the recognised side and a
 * duplicate warning, then chips to choose the side and a stepper for the group. Every edit goes to
 * the view model through small handler objects; the content holds no state of its own.
 */
package com.gallabex.fuyin.scanner.studio

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.Remove
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.gallabex.fuyin.scanner.ui.theme.errorRed
import com.gallabex.fuyin.scanner.ui.theme.inkMuted

/** One checked page: the suggestion and duplicate hint, then its side and group (1–40) to edit. */
internal fun PageReviewContent(
    page: MaterialSourcePage,
    review: PageReview,
    viewModel: MaterialToolsViewModel,
): @Composable ColumnScope.() -> Unit = {
    Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
        // A 72dp thumbnail beside the hint text.
        SourceThumbnail(page, Modifier.size(72.dp))
        Column {
            // The suggested side is shown as text only; the chips below hold the side in effect.
            Text("识别建议：${review.suggestedSide.title}", color = inkMuted, style = MaterialTheme.typography.bodySmall)
            // Shown only when the review names an earlier page as a likely duplicate.
            if (review.duplicateOf != null) Text("与前面的页面相似，可能重复拍摄", color = errorRed, style = MaterialTheme.typography.bodySmall)
        }
    }
    Choices(PageSide.entries.map { it.title }, review.side.ordinal, SideChangeHandler(viewModel, page))
    Row(verticalAlignment = Alignment.CenterVertically) {
        // The group runs from 1 to 40: minus is disabled at 1 and plus at 40.
        IconButton(onClick = PreviousGroupAction(viewModel, page, review), enabled = review.group > 1) { Icon(Icons.Outlined.Remove, "上一组") }
        Text("第 ${review.group} 组", style = MaterialTheme.typography.titleSmall)
        IconButton(onClick = NextGroupAction(viewModel, page, review), enabled = review.group < 40) { Icon(Icons.Outlined.Add, "下一组") }
    }
}
