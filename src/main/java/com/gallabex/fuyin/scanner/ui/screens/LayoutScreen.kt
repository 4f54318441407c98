/*
 * Draws the screen where captured document images are arranged, previewed with colour filters and
 * watermarks, and sent to PDF or image export. LayoutScreen holds no state of its own: every value
 * comes in as a parameter and every edit goes out through a callback, so the caller must recompose
 * it with the new values. The preview path runs LayoutScreen → A4DocumentPreview → A4DocumentBoxContent →
 * DocumentImageSlot. Each slot draws its bitmap through previewColorFilter and stacks
 * WatermarkLayer on top. The exporting flag is read in several places to turn off tap-to-replace
 * and to change the hint text.
 */
package com.gallabex.fuyin.scanner.ui.screens

import android.graphics.Bitmap
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldColors
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ColorMatrix
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.gallabex.fuyin.scanner.model.ColorMode
import com.gallabex.fuyin.scanner.model.DocumentSide
import com.gallabex.fuyin.scanner.model.ExportQuality
import com.gallabex.fuyin.scanner.model.LayoutDirection
import com.gallabex.fuyin.scanner.model.PaperSize
import com.gallabex.fuyin.scanner.model.ScanMode
import com.gallabex.fuyin.scanner.model.requiresTwoSides
import com.gallabex.fuyin.scanner.model.supportsMultiplePages
import com.gallabex.fuyin.scanner.studio.MaterialTool
import com.gallabex.fuyin.scanner.ui.theme.canvasGray
import com.gallabex.fuyin.scanner.ui.theme.divider
import com.gallabex.fuyin.scanner.ui.theme.ink
import com.gallabex.fuyin.scanner.ui.theme.inkMuted
import com.gallabex.fuyin.scanner.ui.theme.jade
import com.gallabex.fuyin.scanner.ui.theme.paper
import com.gallabex.fuyin.scanner.workspace.ui.ArrowBackIcon

/**
 * Stacks four parts top to bottom: a header, a preview that takes all leftover height, a hint
 * line, and a bottom panel capped by controlMaxHeight. Default parameters exist only for
 * onOpenMaterialTool, so the caller must supply every other value and callback.
 */
@Composable
fun LayoutScreen(
    front: Bitmap?,
    back: Bitmap?,
    mode: ScanMode,
    colorMode: ColorMode,
    layoutDirection: LayoutDirection,
    watermarkText: String,
    watermarkOpacity: Float,
    repeatWatermark: Boolean,
    recipient: String,
    purpose: String,
    outputFileName: String,
    paperSize: PaperSize,
    exportQuality: ExportQuality,
    exporting: Boolean,
    onBack: () -> Unit,
    onColorModeChange: (ColorMode) -> Unit,
    onLayoutDirectionChange: (LayoutDirection) -> Unit,
    onWatermarkChange: (String) -> Unit,
    onWatermarkOpacityChange: (Float) -> Unit,
    onRepeatWatermarkChange: (Boolean) -> Unit,
    onRecipientChange: (String) -> Unit,
    onPurposeChange: (String) -> Unit,
    onOutputFileNameChange: (String) -> Unit,
    onPaperSizeChange: (PaperSize) -> Unit,
    onExportQualityChange: (ExportQuality) -> Unit,
    onReplace: (DocumentSide) -> Unit,
    onExportPdf: () -> Unit,
    onExportImage: () -> Unit,
    onOpenMaterialTool: (MaterialTool) -> Unit = {},
) {
    // Action icons are only shown while the font is not scaled up much.
    val showActionIcons = LocalDensity.current.fontScale <= 1.2f
    // Paddings for the status bar, navigation bar and IME are applied before the constraints are
    // read, so maxHeight is the height that is actually free, for example above an open keyboard.
    BoxWithConstraints(
        modifier = Modifier
            .fillMaxSize()
            .background(canvasGray)
            .statusBarsPadding()
            .navigationBarsPadding()
            .imePadding(),
    ) {
        // The panel may take 54% of the free height, kept between 180 and 430 dp: a 700 dp screen
        // gives 378 dp, while a 900 dp screen would give 486 dp and is clamped to 430 dp.
        val controlMaxHeight = (maxHeight * 0.54f).coerceIn(180.dp, 430.dp)
        Column(modifier = Modifier.fillMaxSize()) {
            // The header row is at least 64 dp tall and has the back button, a centred title
            // column and a spacer.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 64.dp)
                    .padding(horizontal = 12.dp, vertical = 6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The icon button has no visible text, so the semantics modifier gives it a
                // content description for accessibility services.
                IconButton(onClick = onBack, modifier = Modifier.semantics { contentDescription = "返回" }) {
                    BackIcon()
                }
                // weight(1f) lets the title column take all the width between the button and the
                // spacer, so long subtitles are centred in that space.
                Column(modifier = Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
                    Text("排版与水印", color = ink, textAlign = TextAlign.Center, style = MaterialTheme.typography.titleLarge)
                    // Two-sided modes always show a fixed A4 actual-size label. Other modes show
                    // the chosen paper name only when the mode supports multiple pages, and
                    // otherwise show A4.
                    Text(
                        if (mode.requiresTwoSides()) "A4 · 100% 实际尺寸" else "${if (mode.supportsMultiplePages()) paperSize.displayName() else "A4"} · 自适应页面",
                        color = inkMuted,
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
                // The 48 dp spacer matches the back button's touch size, which keeps the title
                // centred on the whole row rather than shifted right.
                Spacer(modifier = Modifier.size(48.dp))
            }

            // Follows the same rule as the subtitle, so the label inside the preview agrees with
            // the header.
            val previewPaper = if (mode.supportsMultiplePages()) paperSize.displayName() else "A4"
            // With weight(1f), this box gets the height left after the header, hint and panel have
            // been measured, so a taller panel shrinks the preview.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .padding(horizontal = 18.dp, vertical = 8.dp),
                contentAlignment = Alignment.Center,
            ) {
                // The page ratio comes from paperSize only for multi-page modes and is otherwise
                // A4 at 210:297; A5, for example, gives 148/210 ≈ 0.705. While exporting, both
                // replace callbacks are null, which makes the slots not clickable. The back
                // callback also stays null when there is no back bitmap. remember(onReplace) keeps
                // the same lambda instance across recompositions for as long as onReplace is
                // unchanged.
                A4DocumentPreview(
                    front = front,
                    back = back,
                    mode = mode,
                    colorMode = colorMode,
                    layoutDirection = layoutDirection,
                    watermarkText = watermarkText,
                    watermarkOpacity = watermarkOpacity,
                    repeatWatermark = repeatWatermark,
                    paperLabel = previewPaper,
                    modifier = Modifier
                        .fillMaxHeight(0.94f)
                        .aspectRatio(
                            ratio = if (mode.supportsMultiplePages()) {
                                paperSize.previewAspectRatio()
                            } else {
                                210f / 297f
                            },
                            matchHeightConstraintsFirst = false,
                        ),
                    onReplaceFront = if (exporting) null else remember(onReplace) { { onReplace(DocumentSide.FRONT) } },
                    onReplaceBack = if (back != null && !exporting) remember(onReplace) { { onReplace(DocumentSide.BACK) } } else null,
                )
            }

            // The hint swaps to a wait message during export, because at that point tapping the
            // preview does nothing.
            Text(
                text = if (exporting) "正在生成文件，请稍候" else "点按预览图片可重新选择",
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 18.dp, vertical = 8.dp),
                color = inkMuted,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodyMedium,
            )

            // The panel's minimum of 180 dp equals the lower bound of controlMaxHeight, so the min
            // and max passed to heightIn never cross.
            Surface(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 180.dp, max = controlMaxHeight),
                shape = RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp),
                color = paper,
                border = BorderStroke(1.dp, divider),
                shadowElevation = 0.dp,
            ) {
                // Every setting and callback is forwarded unchanged; only showActionIcons is
                // computed on this screen.
                LayoutScreenContent(
                    mode = mode,
                    exporting = exporting,
                    watermarkText = watermarkText,
                    watermarkOpacity = watermarkOpacity,
                    repeatWatermark = repeatWatermark,
                    recipient = recipient,
                    purpose = purpose,
                    outputFileName = outputFileName,
                    colorMode = colorMode,
                    onColorModeChange = onColorModeChange,
                    layoutDirection = layoutDirection,
                    onLayoutDirectionChange = onLayoutDirectionChange,
                    paperSize = paperSize,
                    onPaperSizeChange = onPaperSizeChange,
                    exportQuality = exportQuality,
                    onExportQualityChange = onExportQualityChange,
                    onWatermarkChange = onWatermarkChange,
                    onWatermarkOpacityChange = onWatermarkOpacityChange,
                    onRepeatWatermarkChange = onRepeatWatermarkChange,
                    onRecipientChange = onRecipientChange,
                    onPurposeChange = onPurposeChange,
                    onOutputFileNameChange = onOutputFileNameChange,
                    onExportPdf = onExportPdf,
                    onExportImage = onExportImage,
                    onOpenMaterialTool = onOpenMaterialTool,
                    showActionIcons = showActionIcons,
                )
            }
        }
    }
}

/**
 * Uses the canvas grey as the field background and transparent indicator lines, so the fields
 * appear without an underline in either focus state.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun layoutTextFieldColors(): TextFieldColors = TextFieldDefaults.colors(
    focusedContainerColor = canvasGray,
    unfocusedContainerColor = canvasGray,
    disabledContainerColor = canvasGray,
    focusedIndicatorColor = Color.Transparent,
    unfocusedIndicatorColor = Color.Transparent,
)

/** The back arrow of the header, the same one the workspace screens use. */
@Composable
private fun BackIcon() = ArrowBackIcon()

/** Chip labels of the layout settings; paper size and quality show their display names. */
internal val ColorMode.label: String
    get() = when (this) {
        ColorMode.ORIGINAL -> "原色"
        ColorMode.ENHANCED -> "增强"
        ColorMode.GRAYSCALE -> "灰度"
        ColorMode.BLACK_WHITE -> "黑白"
    }

internal val LayoutDirection.label: String
    get() = when (this) {
        LayoutDirection.VERTICAL -> "上下排列"
        LayoutDirection.HORIZONTAL -> "左右排列"
    }

internal val PaperSize.label: String get() = displayName()

internal val ExportQuality.label: String get() = displayName()

/**
 * Short paper name shown in the header subtitle and passed as the preview's paper label.
 */
private fun PaperSize.displayName(): String = when (this) {
    PaperSize.A4 -> "A4"
    PaperSize.A5 -> "A5"
    PaperSize.LETTER -> "Letter"
}

/**
 * Width-to-height ratio of each paper size in portrait: A4 210/297 ≈ 0.707 and Letter 8.5/11 ≈
 * 0.773.
 */
private fun PaperSize.previewAspectRatio(): Float = when (this) {
    PaperSize.A4 -> 210f / 297f
    PaperSize.A5 -> 148f / 210f
    PaperSize.LETTER -> 8.5f / 11f
}

/**
 * Label for each export quality, showing its resolution in dpi.
 */
private fun ExportQuality.displayName(): String = when (this) {
    ExportQuality.STANDARD -> "标准 · 200 dpi"
    ExportQuality.HIGH -> "高清 · 300 dpi"
}

/**
 * Draws one page at whatever size the modifier gives it; A4DocumentBoxContent lays out its slots
 * and shows paperLabel in the header of a roomy page. Passing a null replace callback makes the
 * matching slot non-interactive.
 */
@Composable
fun A4DocumentPreview(
    front: Bitmap?,
    back: Bitmap?,
    mode: ScanMode,
    colorMode: ColorMode,
    layoutDirection: LayoutDirection,
    watermarkText: String,
    watermarkOpacity: Float,
    repeatWatermark: Boolean,
    paperLabel: String = "A4",
    modifier: Modifier = Modifier,
    onReplaceFront: (() -> Unit)? = null,
    onReplaceBack: (() -> Unit)? = null,
) {
    // The page surface itself has no fixed ratio; the caller's modifier decides its shape.
    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(4.dp),
        color = paper,
        border = BorderStroke(1.dp, divider),
        shadowElevation = 2.dp,
    ) {
        // The side margin is 8% of the page width and the gap between cards is 4% of its height; a
        // 300×424 dp page, for example, gets 24 dp margins and a gap of about 17 dp.
        BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
            A4DocumentBoxContent(this, front, mode, layoutDirection, paperLabel, onReplaceFront, colorMode, watermarkText, watermarkOpacity, repeatWatermark, back, onReplaceBack)
        }
    }
}

/**
 * Draws a rounded box sized by aspectRatio, holding either the filtered bitmap with its watermark
 * or a placeholder text, with an optional caption below it.
 */
@Composable
internal fun DocumentImageSlot(
    bitmap: Bitmap?,
    label: String,
    colorMode: ColorMode,
    watermarkText: String,
    watermarkOpacity: Float,
    repeatWatermark: Boolean,
    modifier: Modifier = Modifier,
    aspectRatio: Float = 1.5857725f,
    showLabel: Boolean = true,
    onClick: (() -> Unit)? = null,
) {
    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The ratio is clamped to 0.35–3.2, so a 1000×4000 bitmap (0.25) gets a 0.35 box, and
        // FillBounds then stretches the image to that box. Because clip comes before background,
        // border and clickable, the corners and the click ripple are all rounded. The clickable
        // modifier is added only when a handler exists.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(aspectRatio.coerceIn(0.35f, 3.2f))
                .clip(RoundedCornerShape(5.dp))
                .background(Color(0xFFF6F8F7))
                .border(0.8.dp, divider, RoundedCornerShape(5.dp))
                .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier),
            contentAlignment = Alignment.Center,
        ) {
            // The image fills the box exactly, so the box's ratio decides how it looks. The colour
            // filter changes only the preview, not the bitmap itself.
            if (bitmap != null) {
                Image(
                    bitmap = bitmap.asImageBitmap(),
                    contentDescription = "${label}证件图片",
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.FillBounds,
                    colorFilter = previewColorFilter(colorMode),
                    filterQuality = FilterQuality.High,
                )
                // Because it is the Box's later child, the watermark is drawn above the image. It
                // is shown only when there is a bitmap.
                WatermarkLayer(
                    watermarkText = watermarkText,
                    opacity = watermarkOpacity,
                    repeatWatermark = repeatWatermark,
                )
            } else {
                // Shown when no image has been captured for this side yet.
                Text("等待拍摄", color = inkMuted, style = MaterialTheme.typography.bodyMedium)
            }
        }
        // A page too small for details passes showLabel = false, so no slot shows a caption.
        if (showLabel) {
            Spacer(modifier = Modifier.height(4.dp))
            Text(
                text = label,
                color = inkMuted,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.labelMedium,
            )
        }
    }
}

/**
 * Fills its parent Box and draws the text in the jade colour, using opacity as its alpha.
 */
@Composable
private fun WatermarkLayer(
    watermarkText: String,
    opacity: Float,
    repeatWatermark: Boolean,
) {
    // Returns before any layout when the text is empty or only whitespace, so no watermark is
    // drawn at all.
    if (watermarkText.isBlank()) return
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(4.dp),
        contentAlignment = Alignment.Center,
    ) {
        // In repeat mode the whole column is rotated by −18°, not each text on its own, so the
        // rows stay parallel while the grid turns.
        if (repeatWatermark) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .graphicsLayer(rotationZ = -18f),
                verticalArrangement = Arrangement.SpaceEvenly,
                horizontalAlignment = Alignment.Start,
            ) {
                // Three rows spaced evenly over the height, each with two copies of the text, give
                // six watermarks per slot.
                repeat(3) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceAround,
                        verticalAlignment = Alignment.Top,
                    ) {
                        // SpaceAround gives each copy equal space on both sides, and maxLines = 1
                        // stops long text from wrapping inside a row.
                        repeat(2) {
                            Text(
                                text = watermarkText,
                                color = jade.copy(alpha = opacity),
                                maxLines = 1,
                                style = MaterialTheme.typography.labelMedium,
                            )
                        }
                    }
                }
            }
        } else {
            // Single mode draws one bold, larger label, centred by the Box and rotated by the same
            // −18°.
            Text(
                text = watermarkText,
                modifier = Modifier.graphicsLayer(rotationZ = -18f),
                color = jade.copy(alpha = opacity),
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                style = MaterialTheme.typography.labelLarge,
            )
        }
    }
}

/**
 * Each matrix has four rows of five values: each row gives one output channel (R, G, B, A) as
 * weights on R, G, B, A plus an offset on the 0–255 scale. ORIGINAL returns null, which draws the
 * image unfiltered.
 */
private fun previewColorFilter(colorMode: ColorMode): ColorFilter? = when (colorMode) {
    ColorMode.ORIGINAL -> null
    // Each colour channel is multiplied by 1.12 and then lowered by 10, so 200 becomes 214 and 50
    // becomes 46. This widens the contrast while alpha is left unchanged.
    ColorMode.ENHANCED -> ColorFilter.colorMatrix(
        ColorMatrix(
            floatArrayOf(
                1.12f, 0f, 0f, 0f, -10f,
                0f, 1.12f, 0f, 0f, -10f,
                0f, 0f, 1.12f, 0f, -10f,
                0f, 0f, 0f, 1f, 0f,
            ),
        ),
    )
    // Saturation 0 maps every pixel to its luminance grey, keeping brightness but dropping colour.
    ColorMode.GRAYSCALE -> ColorFilter.colorMatrix(ColorMatrix().apply { setToSaturation(0f) })
    // All three output channels use the same weighted sum, so the result is grey. The weights add
    // up to 4.0, so a neutral grey v gives 4v − 512: 128 maps to 0, 160 maps to 128, and anything
    // from 192 up is clamped to 255. This pushes most pixels to near black or near white.
    ColorMode.BLACK_WHITE -> ColorFilter.colorMatrix(
        ColorMatrix(
            floatArrayOf(
                1.2f, 2.35f, 0.45f, 0f, -512f,
                1.2f, 2.35f, 0.45f, 0f, -512f,
                1.2f, 2.35f, 0.45f, 0f, -512f,
                0f, 0f, 0f, 1f, 0f,
            ),
        ),
    )
}
