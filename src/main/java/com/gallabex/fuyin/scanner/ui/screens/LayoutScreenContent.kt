/*
 * Renders the final settings form for a scan: a scrolling block of inputs above a fixed bottom bar
 * of save buttons. The form holds no state of its own. Every value comes in as a parameter and
 * every edit goes out through the matching callback, so the caller must pass updated values back
 * before any control visibly changes. The exporting flag disables nearly every input and both
 * buttons, and it puts a spinner in the PDF button. The scan mode decides which optional parts
 * appear: requiresTwoSides adds the layout-direction chips, while supportsMultiplePages adds the
 * paper-size chips and removes the image button.
 */
package com.gallabex.fuyin.scanner.ui.screens

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material.icons.rounded.FileDownload
import androidx.compose.material.icons.rounded.PhotoLibrary
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Divider
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

import com.gallabex.fuyin.scanner.model.ColorMode
import com.gallabex.fuyin.scanner.model.ExportQuality
import com.gallabex.fuyin.scanner.model.LayoutDirection
import com.gallabex.fuyin.scanner.model.PaperSize
import com.gallabex.fuyin.scanner.model.ScanMode
import com.gallabex.fuyin.scanner.model.requiresTwoSides
import com.gallabex.fuyin.scanner.model.supportsMultiplePages
import com.gallabex.fuyin.scanner.studio.MaterialTool
import com.gallabex.fuyin.scanner.studio.MaterialToolActions
import com.gallabex.fuyin.scanner.ui.theme.divider
import com.gallabex.fuyin.scanner.ui.theme.ink
import com.gallabex.fuyin.scanner.ui.theme.inkMuted
import com.gallabex.fuyin.scanner.ui.theme.jade
import com.gallabex.fuyin.scanner.ui.theme.jadeSoft

/**
 * Each setting arrives as a value plus its change callback, and the callback is only invoked,
 * never paired with a local write. showActionIcons only affects the idle buttons: while exporting,
 * the PDF button shows its spinner whatever this flag says.
 */
@Composable
internal fun LayoutScreenContent(
    onOpenMaterialTool: (MaterialTool) -> Unit,
    exporting: Boolean,
    outputFileName: String,
    onOutputFileNameChange: (String) -> Unit,
    mode: ScanMode,
    watermarkText: String,
    onWatermarkChange: (String) -> Unit,
    repeatWatermark: Boolean,
    onRepeatWatermarkChange: (Boolean) -> Unit,
    recipient: String,
    onRecipientChange: (String) -> Unit,
    purpose: String,
    onPurposeChange: (String) -> Unit,
    colorMode: ColorMode,
    onColorModeChange: (ColorMode) -> Unit,
    layoutDirection: LayoutDirection,
    onLayoutDirectionChange: (LayoutDirection) -> Unit,
    paperSize: PaperSize,
    onPaperSizeChange: (PaperSize) -> Unit,
    watermarkOpacity: Float,
    onWatermarkOpacityChange: (Float) -> Unit,
    exportQuality: ExportQuality,
    onExportQualityChange: (ExportQuality) -> Unit,
    onExportImage: () -> Unit,
    onExportPdf: () -> Unit,
    showActionIcons: Boolean,
) {
    // The outer column stacks the scrolling settings, a divider and the button row. The weighted
    // inner column takes whatever height the button row leaves, so the buttons stay pinned while
    // the settings scroll. This split relies on the caller giving this column a bounded height.
    Column(Modifier.fillMaxWidth()) {
        // The order of modifiers matters here. weight sizes the scroll viewport, verticalScroll
        // makes its content scroll, and the padding comes after the scroll, so it scrolls with the
        // content rather than framing the viewport.
        Column(
            Modifier
                .weight(1f)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 18.dp, vertical = 16.dp),
        ) {
            Text(text = "继续处理", style = MaterialTheme.typography.titleSmall, color = ink)
            Spacer(Modifier.height(8.dp))
            // enabled is fixed to true, so the material tools stay openable during an export,
            // unlike every other control in this form.
            MaterialToolActions(
                onOpenMaterialTool = onOpenMaterialTool,
                enabled = true,
            )
            Spacer(Modifier.height(18.dp))
            Text(text = "文件信息", style = MaterialTheme.typography.labelLarge, color = ink)
            Spacer(Modifier.height(9.dp))
            // The two fields each get weight(1f), so they split the row width equally after the
            // 10dp gap.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Disabled while exporting, so the recipient text can't change mid-export; the
                // same guard is used on every text field below.
                TextField(
                    value = recipient,
                    onValueChange = onRecipientChange,
                    modifier = Modifier.weight(1f),
                    label = { Text(text = "用于 / 接收单位") },
                    placeholder = { Text(text = "例如：招聘单位") },
                    singleLine = true,
                    enabled = !exporting,
                    shape = RoundedCornerShape(16.dp),
                    colors = layoutTextFieldColors(),
                )
                TextField(
                    value = purpose,
                    onValueChange = onPurposeChange,
                    modifier = Modifier.weight(1f),
                    label = { Text(text = "证明用途") },
                    placeholder = { Text(text = "例如：报名使用") },
                    singleLine = true,
                    enabled = !exporting,
                    shape = RoundedCornerShape(16.dp),
                    colors = layoutTextFieldColors(),
                )
            }
            Spacer(Modifier.height(10.dp))
            // The file name goes back to the caller verbatim, with no trimming or validation done
            // here.
            TextField(
                value = outputFileName,
                onValueChange = onOutputFileNameChange,
                modifier = Modifier.fillMaxWidth(),
                label = { Text(text = "保存文件名") },
                placeholder = { Text(text = "例如：身份证复印件") },
                singleLine = true,
                enabled = !exporting,
                shape = RoundedCornerShape(16.dp),
                colors = layoutTextFieldColors(),
            )
            Spacer(Modifier.height(18.dp))
            Text(text = "颜色", style = MaterialTheme.typography.labelLarge, color = ink)
            Spacer(Modifier.height(9.dp))
            // Chip rows scroll sideways, so extra enum values overflow and scroll instead of
            // squeezing. There is one chip per enum constant, in declaration order.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Selection is an equality check against colorMode. Only the selected chip gets
                // the check icon, so exactly one chip shows it, and that chip is wider than the
                // rest.
                ColorMode.values().forEach { item ->
                    FilterChip(
                        selected = colorMode == item,
                        onClick = { onColorModeChange(item) },
                        label = { Text(text = item.label) },
                        enabled = !exporting,
                        leadingIcon = if (colorMode == item) {
                            { Icon(Icons.Rounded.Check, contentDescription = null, modifier = Modifier.size(18.dp)) }
                        } else {
                            // A null leadingIcon leaves the chip with no icon slot at all.
                            null
                        },
                        colors = FilterChipDefaults.filterChipColors(
                            selectedContainerColor = jadeSoft,
                            selectedLabelColor = jade,
                            selectedLeadingIconColor = jade,
                        ),
                        modifier = Modifier.heightIn(min = 48.dp),
                    )
                }
            }
            // Shown only for modes where requiresTwoSides holds. Unlike the other option groups,
            // it has no heading text.
            if (mode.requiresTwoSides()) {
                Spacer(Modifier.height(14.dp))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // This row does not scroll sideways because weight needs a bounded width.
                    // Every direction value gets an equal share of the row, so adding values
                    // narrows each chip.
                    LayoutDirection.values().forEach { item ->
                        FilterChip(
                            selected = layoutDirection == item,
                            onClick = { onLayoutDirectionChange(item) },
                            label = { Text(text = item.label) },
                            enabled = !exporting,
                            colors = FilterChipDefaults.filterChipColors(
                                selectedContainerColor = jadeSoft,
                                selectedLabelColor = jade,
                            ),
                            modifier = Modifier
                                .weight(1f)
                                .heightIn(min = 48.dp),
                        )
                    }
                }
            }
            // Paper size is offered only for multi-page modes. The same predicate, negated, hides
            // the image button in the bottom bar.
            if (mode.supportsMultiplePages()) {
                Spacer(Modifier.height(18.dp))
                Text(text = "纸张尺寸", style = MaterialTheme.typography.labelLarge, color = ink)
                Spacer(Modifier.height(8.dp))
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    PaperSize.values().forEach { item ->
                        FilterChip(
                            selected = paperSize == item,
                            onClick = { onPaperSizeChange(item) },
                            label = { Text(text = item.label) },
                            enabled = !exporting,
                            colors = FilterChipDefaults.filterChipColors(
                                selectedContainerColor = jadeSoft,
                                selectedLabelColor = jade,
                            ),
                            modifier = Modifier.heightIn(min = 48.dp),
                        )
                    }
                }
            }
            Spacer(Modifier.height(18.dp))
            // The watermark text also gates the opacity slider and the tiling toggle. While it is
            // blank or only whitespace, both controls are disabled, though their stored values are
            // kept.
            TextField(
                value = watermarkText,
                onValueChange = onWatermarkChange,
                modifier = Modifier.fillMaxWidth(),
                label = { Text(text = "水印文字") },
                placeholder = { Text(text = "例如：仅供办理报名使用") },
                singleLine = true,
                enabled = !exporting,
                shape = RoundedCornerShape(16.dp),
                colors = layoutTextFieldColors(),
            )
            Spacer(Modifier.height(8.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = "水印强度",
                    style = MaterialTheme.typography.bodyMedium,
                    color = inkMuted,
                )
                // Opacity is limited to 0.08–0.42. Each drag step goes straight to the caller, so
                // the caller must store it for the thumb to move.
                Slider(
                    value = watermarkOpacity,
                    onValueChange = onWatermarkOpacityChange,
                    enabled = !exporting && watermarkText.isNotBlank(),
                    valueRange = 0.08f..0.42f,
                    modifier = Modifier
                        .weight(1f)
                        .semantics { contentDescription = "水印强度" },
                )
                // The label truncates rather than rounds: for example, 0.345 × 100 = 34.5 shows as
                // "34%". Across the slider range the label runs from 8% to 42%.
                Text(
                    text = "${(watermarkOpacity * 100).toInt()}%",
                    style = MaterialTheme.typography.labelMedium,
                    color = ink,
                )
            }
            // The whole row is the toggle, with Role.Switch, so a tap on the text or the switch
            // flips repeatWatermark, and accessibility services see one switch. Its enabled rule
            // matches the Switch below, so the two never disagree.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .toggleable(
                        value = repeatWatermark,
                        enabled = !exporting && watermarkText.isNotBlank(),
                        role = Role.Switch,
                        onValueChange = onRepeatWatermarkChange,
                    )
                    .padding(vertical = 6.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The weighted text column pushes the switch to the row's end, and the 12dp end
                // padding keeps a long description from touching it.
                Column(Modifier.weight(1f).padding(end = 12.dp)) {
                    Text(
                        text = "重复平铺水印",
                        style = MaterialTheme.typography.labelLarge,
                        color = ink,
                    )
                    Text(
                        text = "覆盖整张证件，降低被裁切后误用风险",
                        style = MaterialTheme.typography.bodyMedium,
                        color = inkMuted,
                    )
                }
                // onCheckedChange = null makes the Switch display-only. Taps fall through to the
                // row's toggleable, which avoids flipping the value twice.
                Switch(
                    checked = repeatWatermark,
                    onCheckedChange = null,
                    enabled = !exporting && watermarkText.isNotBlank(),
                )
            }
            Spacer(Modifier.height(18.dp))
            Text(text = "图片清晰度", style = MaterialTheme.typography.labelLarge, color = ink)
            Spacer(Modifier.height(8.dp))
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Quality chips are always shown, whatever the mode, and use the same
                // single-selection equality check as the colour chips.
                ExportQuality.values().forEach { item ->
                    FilterChip(
                        selected = exportQuality == item,
                        onClick = { onExportQualityChange(item) },
                        label = { Text(text = item.label) },
                        enabled = !exporting,
                        colors = FilterChipDefaults.filterChipColors(
                            selectedContainerColor = jadeSoft,
                            selectedLabelColor = jade,
                        ),
                        modifier = Modifier.heightIn(min = 48.dp),
                    )
                }
            }
            // This bottom gap keeps the last chip row clear of the divider when the content is
            // scrolled to the end.
            Spacer(Modifier.height(12.dp))
        }
        // The divider and the row below sit outside the scroll area, so they never scroll away.
        Divider(color = divider)
        // In the bottom bar, each button has weight(1f). When both are shown they split the width
        // evenly, and when only the PDF button is shown it fills the whole row.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 18.dp, vertical = 14.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Offered only for single-page modes. onExportImage is never reachable when
            // supportsMultiplePages holds.
            if (!mode.supportsMultiplePages()) {
                OutlinedButton(
                    onClick = onExportImage,
                    enabled = !exporting,
                    contentPadding = PaddingValues(horizontal = 12.dp, vertical = 12.dp),
                    shape = RoundedCornerShape(16.dp),
                    modifier = Modifier
                        .weight(1f)
                        .heightIn(min = 52.dp),
                ) {
                    // The icon and its 8dp spacer appear or disappear together, so the label stays
                    // centred either way.
                    if (showActionIcons) {
                        Icon(
                            imageVector = Icons.Rounded.PhotoLibrary,
                            contentDescription = null,
                            modifier = Modifier.size(20.dp),
                        )
                        Spacer(Modifier.width(8.dp))
                    }
                    Text(text = "保存图片")
                }
            }
            // The PDF button is always present and filled with jade, so it is the primary action.
            // It is disabled while exporting, so a second export can't start from here.
            Button(
                onClick = onExportPdf,
                enabled = !exporting,
                contentPadding = PaddingValues(horizontal = 12.dp, vertical = 12.dp),
                shape = RoundedCornerShape(16.dp),
                colors = ButtonDefaults.buttonColors(containerColor = jade),
                modifier = Modifier
                    .weight(1f)
                    .heightIn(min = 52.dp),
            ) {
                // The spinner takes priority over the icon, and is shown even when showActionIcons
                // is false. It uses onPrimary against the jade container.
                if (exporting) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(18.dp),
                        strokeWidth = 2.dp,
                        color = MaterialTheme.colorScheme.onPrimary,
                    )
                    Spacer(Modifier.width(8.dp))
                } else if (showActionIcons) {
                    Icon(
                        imageVector = Icons.Rounded.FileDownload,
                        contentDescription = null,
                        modifier = Modifier.size(20.dp),
                    )
                    Spacer(Modifier.width(8.dp))
                }
                // The label stays the same during export. Only the leading spinner signals
                // progress.
                Text(text = "保存 PDF")
            }
        }
    }
}
