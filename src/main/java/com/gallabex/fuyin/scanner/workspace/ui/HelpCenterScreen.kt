/*
 * Builds the help screen as a fixed top bar over a lazy list. The list starts with the intro card
 * and a gap item, then the guide items that HelpCenterScreenLazyContent adds from helpGuides. The
 * set of expanded ids lives in one state holder created here and handed to that content, so the
 * screen and the list share it. SupportTopBar is also used by the safety and privacy screen.
 * topicLabel and helpTopicIcon map each HelpTopic to a short label and an outlined icon.
 */
package com.gallabex.fuyin.scanner.workspace.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Crop
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material.icons.outlined.PhotoCamera
import androidx.compose.material.icons.outlined.Print
import androidx.compose.material.icons.outlined.WaterDrop
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.gallabex.fuyin.scanner.ui.theme.canvasGray
import com.gallabex.fuyin.scanner.ui.theme.ink

/**
 * The help center: an intro banner and the self-check guides, each expanding to its steps.
 * Expansion is kept for the life of the screen only.
 */
@Composable
fun HelpCenterScreen(onBack: () -> Unit) {
    // The holder itself, not its current set, is passed on, so code inside the list can replace
    // the set of expanded ids and trigger recomposition. remember keeps the set across
    // recompositions but drops it once the screen leaves composition.
    val expandedIds = remember { mutableStateOf(emptySet<String>()) }
    // The background is applied before the system-bar paddings, so canvasGray also fills the area
    // behind the status and navigation bars while the content stays inside them.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(canvasGray)
            .statusBarsPadding()
            .navigationBarsPadding()
    ) {
        SupportTopBar(title = "使用帮助", onBack = onBack)
        // weight(1f) gives the list whatever height the top bar leaves. spacedBy adds 10 dp
        // between every pair of items, so the intro card and the first guide end up 10 + 12 + 10 =
        // 32 dp apart once the 12 dp ListGapItem is counted.
        LazyColumn(
            modifier = Modifier.weight(1f).fillMaxWidth(),
            contentPadding = PaddingValues(horizontal = 18.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            item { HelpCenterIntroCard(this) }
            item { ListGapItem(this) }
            // The guide content is built first and then invoked with this LazyListScope, so its
            // items are appended after the intro and the gap.
            HelpCenterScreenLazyContent(helpGuides, expandedIds, HelpCenterIgnoreGuide)(this)
        }
    }
}

/**
 * Back button and title of the support screens. The button carries the "返回" description because
 * its arrow icon has none.
 */
@Composable
internal fun SupportTopBar(title: String, onBack: () -> Unit) {
    // heightIn keeps the bar at least 64 dp tall but lets it grow when a large font wraps the
    // title.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 64.dp)
            .padding(horizontal = 12.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        IconButton(onClick = onBack, modifier = Modifier.semantics { contentDescription = "返回" }) {
            HelpCenterBackIcon()
        }
        // weight(1f) gives the title all the width the back button leaves, so a long title wraps
        // instead of pushing the row wider.
        Text(
            text = title,
            modifier = Modifier.weight(1f).padding(start = 6.dp, end = 12.dp),
            color = ink,
            style = MaterialTheme.typography.titleLarge
        )
    }
}

/**
 * Both mappings are when expressions over HelpTopic with no else branch, so a new topic stops
 * compilation here and in helpTopicIcon until it gets a label and an icon.
 */
internal fun topicLabel(topic: HelpTopic): String = when (topic) {
    HelpTopic.CAPTURE -> "拍摄"
    HelpTopic.CROP -> "校正"
    HelpTopic.WATERMARK -> "水印"
    HelpTopic.PRINT -> "打印"
    HelpTopic.PRIVACY -> "隐私"
}

internal fun helpTopicIcon(topic: HelpTopic): ImageVector = when (topic) {
    HelpTopic.CAPTURE -> Icons.Outlined.PhotoCamera
    HelpTopic.CROP -> Icons.Outlined.Crop
    HelpTopic.WATERMARK -> Icons.Outlined.WaterDrop
    HelpTopic.PRINT -> Icons.Outlined.Print
    HelpTopic.PRIVACY -> Icons.Outlined.Lock
}

// One guide per topic, each a common mistake and the steps that avoid it.
internal val helpGuides = listOf(
    HelpGuideItem(
        id = "capture_blur",
        topic = HelpTopic.CAPTURE,
        title = "拍照模糊",
        summary = "光线不足或手抖会让文字看不清。",
        steps = listOf("在光线充足处拍摄，避免强光反射。", "手机与材料保持平行，对焦后再按快门。", "拍完检查清晰度，不清楚就补拍。"),
    ),
    HelpGuideItem(
        id = "crop_edges",
        topic = HelpTopic.CROP,
        title = "边缘没有对齐",
        summary = "自动识别的四个角不准时，页面会变形。",
        steps = listOf("拖动四个角点，使其贴住材料的边缘。", "确认裁剪后查看校正结果。", "效果不好时重拍这一面。"),
    ),
    HelpGuideItem(
        id = "watermark_cover",
        topic = HelpTopic.WATERMARK,
        title = "水印挡住关键信息",
        summary = "水印太浓会遮住证件号码或二维码。",
        steps = listOf("写明用途和接收方，例如“仅供某单位办理某业务使用”。", "调低水印透明度，确认文字仍可辨认。"),
    ),
    HelpGuideItem(
        id = "print_size",
        topic = HelpTopic.PRINT,
        title = "打印尺寸不对",
        summary = "图片打印无法保证证件的实际尺寸。",
        steps = listOf("导出 PDF 后再打印。", "在打印设置中选择实际尺寸或 100% 缩放，不要选择适应页面。"),
    ),
    HelpGuideItem(
        id = "privacy_files",
        topic = HelpTopic.PRIVACY,
        title = "担心证件图片留在手机里",
        summary = "原图和临时文件只保存在应用私有目录。",
        steps = listOf("在安全与隐私中心选择原图保留策略。", "打开自动清理临时文件，或随时立即清理。", "不再需要的导出文件可在导出历史中删除。"),
    ),
)
