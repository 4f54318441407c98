/*
 * Lays out a scaled page preview whose size comes from the caller's box constraints: an optional
 * header row, the document images centred vertically between two equal-weight spacers, and an
 * optional footer. One-sided modes show a single large image slot. Two-sided modes show front and
 * back at a card width scaled to the page, stacked or side by side according to layoutDirection.
 * Every image is drawn by DocumentImageSlot, which receives the colour mode, watermark settings
 * and tap callbacks unchanged.
 */
package com.gallabex.fuyin.scanner.ui.screens

import android.graphics.Bitmap
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.gallabex.fuyin.scanner.model.ColorMode
import com.gallabex.fuyin.scanner.model.LayoutDirection
import com.gallabex.fuyin.scanner.model.ScanMode
import com.gallabex.fuyin.scanner.model.requiresTwoSides
import com.gallabex.fuyin.scanner.ui.theme.inkMuted
import com.gallabex.fuyin.scanner.ui.theme.jade
import com.gallabex.fuyin.scanner.ui.theme.jadeSoft

/**
 * scope must be the caller's BoxWithConstraints scope, because its maxWidth and maxHeight drive
 * every size decision below.
 */
@Composable
internal fun A4DocumentBoxContent(
    scope: BoxWithConstraintsScope,
    front: Bitmap?,
    mode: ScanMode,
    layoutDirection: LayoutDirection,
    paperLabel: String,
    onReplaceFront: (() -> Unit)?,
    colorMode: ColorMode,
    watermarkText: String,
    watermarkOpacity: Float,
    repeatWatermark: Boolean,
    back: Bitmap?,
    onReplaceBack: (() -> Unit)?
) {
    // Header and footer labels only when the page has room and the font is not enlarged too much
    val showDetails = scope.maxWidth >= 260.dp && scope.maxHeight >= 370.dp &&
        LocalDensity.current.fontScale <= 1.3f
    // Scales the card to the page as a physical card is to A4 width (85.60 mm of 210 mm, about
    // 0.408), so a 300 dp page gives a card about 122 dp wide.
    val cardWidth = scope.maxWidth * (85.60f / 210f)
    // Width divided by height of the front bitmap, where coerceAtLeast(1) keeps a zero-height
    // bitmap from dividing by zero. With no front it falls back to A4 portrait, 210/297 ≈ 0.707.
    // Only the single-page slot receives this value.
    val frontAspect = front?.let { it.width.toFloat() / it.height.coerceAtLeast(1) } ?: (210f / 297f)
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 14.dp, vertical = 18.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The paper label sits at the left and a badge sits at the right; the badge text switches
        // on requiresTwoSides, the same test that picks the footer text and the image layout.
        if (showDetails) Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.CenterVertically) {
            Text(paperLabel, color = inkMuted, style = MaterialTheme.typography.labelMedium)
            Text(
                if (mode.requiresTwoSides()) "实际尺寸" else "适合页面",
                Modifier.background(jadeSoft, RoundedCornerShape(12.dp)).padding(horizontal = 7.dp, vertical = 3.dp),
                color = jade,
                style = MaterialTheme.typography.labelMedium
            )
        }
        // This spacer and the one after the images take equal shares of the leftover height, which
        // keeps the image block vertically centred whether or not the header and footer are shown.
        Spacer(Modifier.weight(1f))
        if (!mode.requiresTwoSides()) {
            Column(Modifier.fillMaxWidth(), Arrangement.Top, Alignment.CenterHorizontally) {
                // The single slot spans 82% of the width, and its label adds the tap hint only
                // when onReplaceFront is non-null.
                DocumentImageSlot(
                    front,
                    if (onReplaceFront == null) "单页文档" else "单页文档 · 点按更换",
                    colorMode,
                    watermarkText,
                    watermarkOpacity,
                    repeatWatermark,
                    Modifier.fillMaxWidth(0.82f),
                    frontAspect,
                    showDetails,
                    onReplaceFront
                )
            }
        } else if (layoutDirection == LayoutDirection.VERTICAL) {
            Column(Modifier.fillMaxWidth(), Arrangement.spacedBy(14.dp), Alignment.CenterHorizontally) {
                DocumentImageSlot(front, "正面", colorMode, watermarkText, watermarkOpacity, repeatWatermark, Modifier.width(cardWidth), showLabel = showDetails, onClick = onReplaceFront)
                // The back slot is left out entirely when back is null, so a two-sided mode with
                // only a front shows one card.
                back?.let { DocumentImageSlot(it, "反面", colorMode, watermarkText, watermarkOpacity, repeatWatermark, Modifier.width(cardWidth), showLabel = showDetails, onClick = onReplaceBack) }
            }
        } else {
            // Both cards share the 8 dp gap and are centred as a group, so a single front card
            // also lands in the middle.
            Row(Modifier.fillMaxWidth(), Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally), Alignment.CenterVertically) {
                DocumentImageSlot(front, "正面", colorMode, watermarkText, watermarkOpacity, repeatWatermark, Modifier.width(cardWidth), showLabel = showDetails, onClick = onReplaceFront)
                back?.let { DocumentImageSlot(it, "反面", colorMode, watermarkText, watermarkOpacity, repeatWatermark, Modifier.width(cardWidth), showLabel = showDetails, onClick = onReplaceBack) }
            }
        }
        Spacer(Modifier.weight(1f))
        // For two-sided modes the footer names the fixed card size used in the PDF; otherwise it
        // says the image is scaled proportionally to the printable area of paperLabel.
        if (showDetails) Text(
            if (mode.requiresTwoSides()) "85.60 × 53.98 mm · PDF 固定物理尺寸" else "按比例适合 $paperLabel 可打印区域",
            Modifier.fillMaxWidth(),
            color = inkMuted,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.labelMedium
        )
    }
}
