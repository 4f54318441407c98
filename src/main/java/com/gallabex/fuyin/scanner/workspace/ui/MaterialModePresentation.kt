/*
 * Builds the panel for starting a new material. A private when maps each MaterialCreationMode to a
 * title, description and icon. The panel then renders one jade-tinted action per mode in
 * declaration order, separated by dividers, inside a WorkspaceOpaquePanel that receives the
 * dismiss callback.
 */
package com.gallabex.fuyin.scanner.workspace.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Badge
import androidx.compose.material.icons.outlined.CreditCard
import androidx.compose.material.icons.outlined.Description
import androidx.compose.material.icons.outlined.Image
import androidx.compose.material.icons.outlined.MenuBook
import androidx.compose.material.icons.outlined.PictureAsPdf
import androidx.compose.material3.Divider
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector
import com.gallabex.fuyin.scanner.ui.theme.divider
import com.gallabex.fuyin.scanner.ui.theme.jade

/**
 * Display data for one mode, kept private so only this file's mapping builds it.
 */
private data class MaterialModePresentation(
    val title: String,
    val description: String,
    val icon: ImageVector,
)

/**
 * Exhaustive when with no else branch, so a new MaterialCreationMode entry fails compilation here
 * until it gets a presentation.
 */
private fun MaterialCreationMode.presentation(): MaterialModePresentation = when (this) {
    MaterialCreationMode.ID_CARD_DOUBLE -> MaterialModePresentation("身份证正反面", "正反面排在同一页，按实际尺寸打印", Icons.Outlined.Badge)
    MaterialCreationMode.SINGLE_PAGE -> MaterialModePresentation("单页文件", "拍摄一页文件，自动裁边矫正", Icons.Outlined.Description)
    MaterialCreationMode.MULTI_PAGE -> MaterialModePresentation("多页文件", "连续拍摄多页，合成一份 PDF", Icons.Outlined.MenuBook)
    MaterialCreationMode.IMAGE_TO_PDF -> MaterialModePresentation("图片转 PDF", "从相册导入图片，整理成 PDF", Icons.Outlined.PictureAsPdf)
    MaterialCreationMode.BANK_CARD -> MaterialModePresentation("银行卡", "正反面排版，卡号清晰可辨", Icons.Outlined.CreditCard)
    MaterialCreationMode.PASSPORT -> MaterialModePresentation("护照", "拍摄护照资料页", Icons.Outlined.Image)
}

/** Lists the ways to start a new material; a tap hands the chosen mode to onSelect. */
@Composable
fun MaterialCreationPanel(
    onDismiss: () -> Unit,
    onSelect: (MaterialCreationMode) -> Unit,
) {
    WorkspaceOpaquePanel(title = "新建材料", subtitle = "选择要制作的材料类型", onDismiss = onDismiss) {
        // values() follows enum declaration order, so reordering the enum reorders the panel rows.
        MaterialCreationMode.values().forEachIndexed { index, mode ->
            val presentation = mode.presentation()
            // A divider goes before every row except the first, so six modes give five dividers.
            if (index > 0) Divider(color = divider)
            WorkspacePanelAction(presentation.icon, presentation.title, presentation.description, tint = jade, onClick = { onSelect(mode) })
        }
    }
}
