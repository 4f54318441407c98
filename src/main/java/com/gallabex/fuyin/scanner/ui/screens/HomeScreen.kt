/*
 * Draws the home screen: a header with a title, a local-processing badge and a settings button,
 * then a scaled A4 page preview with two ID-card slots, then a print hint and two start buttons.
 * HomeScreen holds no state. It only forwards clicks to the three callbacks its caller passes in.
 * A4TemplatePreview sizes the page from its available height and derives the card width from the
 * page's real millimetre proportions. IdCardSlot, CornerMarks and MeasurementRule draw the parts
 * inside the page. The millimetre constants at the end feed both the page and card geometry.
 */
package com.gallabex.fuyin.scanner.ui.screens

import android.animation.ValueAnimator
import android.os.Build
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.outlined.Description
import androidx.compose.material.icons.outlined.Security
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.times
import com.gallabex.fuyin.scanner.ui.theme.canvasGray
import com.gallabex.fuyin.scanner.ui.theme.divider
import com.gallabex.fuyin.scanner.ui.theme.ink
import com.gallabex.fuyin.scanner.ui.theme.inkMuted
import com.gallabex.fuyin.scanner.ui.theme.jade
import com.gallabex.fuyin.scanner.ui.theme.jadeSoft
import com.gallabex.fuyin.scanner.ui.theme.paper

@Composable
fun HomeScreen(
    onStartIdCopy: () -> Unit,
    onStartOther: () -> Unit,
    onOpenSettings: () -> Unit,
) {
    val haptics = LocalHapticFeedback.current

    // The insets padding comes after the background, so the gray canvas reaches under the status
    // and navigation bars while the content stays clear of them.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(canvasGray)
            .statusBarsPadding()
            .navigationBarsPadding()
            .padding(horizontal = 22.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Spacer(Modifier.height(16.dp))
        // The title column and the settings button are both aligned inside one full-width Box
        // rather than placed in a Row, so the button stays pinned to the top end whatever the
        // title's width.
        Box(modifier = Modifier.fillMaxWidth()) {
            Column(
                modifier = Modifier.align(Alignment.CenterStart),
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = "制作复印件",
                    color = ink,
                    style = MaterialTheme.typography.displaySmall,
                )
                Spacer(Modifier.height(8.dp))
                Row(
                    modifier = Modifier.background(
                        jadeSoft,
                        RoundedCornerShape(20.dp),
                    )
                        .padding(horizontal = 12.dp, vertical = 7.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(
                        Icons.Outlined.Security,
                        contentDescription = null,
                        modifier = Modifier.size(18.dp),
                        tint = jade,
                    )
                    Spacer(Modifier.width(7.dp))
                    Text(
                        text = "本地处理",
                        color = jade,
                        style = MaterialTheme.typography.labelMedium,
                    )
                }
            }
            IconButton(
                onClick = onOpenSettings,
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .background(paper, CircleShape)
                    .semantics { contentDescription = "打开设置" },
            ) {
                Icon(Icons.Default.Settings, contentDescription = null, tint = ink)
            }
        }

        Spacer(Modifier.height(18.dp))
        // weight(1f) gives the preview whatever height is left after the header, hint and buttons
        // are measured, so the page shrinks on short screens instead of pushing the buttons
        // off-screen.
        A4TemplatePreview(modifier = Modifier.weight(1f).fillMaxWidth())

        Spacer(Modifier.height(14.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(Icons.Outlined.Description, contentDescription = null, modifier = Modifier.size(19.dp), tint = jade)
            Spacer(Modifier.width(9.dp))
            Text(
                text = "导出 PDF，打印请选择 100% 实际大小",
                color = inkMuted,
                style = MaterialTheme.typography.bodyMedium,
            )
        }

        Spacer(Modifier.height(14.dp))
        // The haptic pulse fires before onStartIdCopy runs, so feedback happens even if the
        // callback navigates away at once. The secondary button below calls its callback with no
        // haptic.
        Button(
            onClick = {
                haptics.performHapticFeedback(HapticFeedbackType.LongPress)
                onStartIdCopy()
            },
            modifier = Modifier
                .fillMaxWidth()
                .height(58.dp),
            shape = RoundedCornerShape(17.dp),
            colors = ButtonDefaults.buttonColors(containerColor = jade, contentColor = Color.White),
            elevation = ButtonDefaults.buttonElevation(defaultElevation = 2.dp, pressedElevation = 0.dp),
        ) {
            Icon(Icons.Default.AutoAwesome, contentDescription = null, modifier = Modifier.size(20.dp))
            Spacer(Modifier.width(8.dp))
            Text("制作身份证复印件", style = MaterialTheme.typography.labelLarge)
        }

        Spacer(Modifier.height(10.dp))
        OutlinedButton(
            onClick = onStartOther,
            modifier = Modifier
                .fillMaxWidth()
                .height(54.dp),
            shape = RoundedCornerShape(17.dp),
            colors = ButtonDefaults.outlinedButtonColors(contentColor = jade),
            border = BorderStroke(1.5.dp, jade),
        ) {
            Icon(Icons.Outlined.Description, contentDescription = null, modifier = Modifier.size(19.dp))
            Spacer(Modifier.width(9.dp))
            Text("制作其他证件", style = MaterialTheme.typography.labelLarge)
        }

        Spacer(Modifier.height(18.dp))
    }
}

/**
 * Renders a page whose width-to-height ratio matches A4, with the card slots sized to real
 * proportion of that page. The vertical spacers are fixed dp, so card positions on the page are
 * not to scale.
 */
@Composable
private fun A4TemplatePreview(modifier: Modifier = Modifier) {
    // Animators can be switched off system-wide; the pulse then stays at a fixed alpha.
    val reduceMotion = remember {
        // ValueAnimator.areAnimatorsEnabled exists only from API 26. Below that the check
        // short-circuits to false, and the pulse always runs.
        Build.VERSION.SDK_INT >= 26 && !ValueAnimator.areAnimatorsEnabled()
    }
    val transition = rememberInfiniteTransition()
    // With animation on, alpha swings between 0.55 and 1 over 1600 ms each way and reverses, so a
    // full cycle is 3.2 s. With reduceMotion on, start and target are both 0.82, so the value
    // never changes.
    val handleAlpha by transition.animateFloat(
        initialValue = if (reduceMotion) .82f else .55f,
        targetValue = if (reduceMotion) .82f else 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(1_600),
            repeatMode = RepeatMode.Reverse,
        ),
    )
    Box(modifier = modifier, contentAlignment = Alignment.Center) {
        // fillMaxHeight(0.96f) comes before aspectRatio, so height drives the page and width
        // follows. For a 500 dp tall box, the page is 480 dp tall and about 339.4 dp wide (480 ×
        // 210 / 297).
        BoxWithConstraints(
            modifier = Modifier
                .fillMaxHeight(0.96f)
                .aspectRatio(A4_ASPECT_RATIO)
                .graphicsLayer { shadowElevation = 14.dp.toPx(); shape = RoundedCornerShape(2.dp); clip = false }
                .background(paper, RoundedCornerShape(2.dp))
                .semantics { contentDescription = "A4纸上两个证件裁剪位占位，实际纸张尺寸由系统打印设置决定" },
        ) {
            // scale is dp per millimetre of page width. At maxWidth 300 dp, scale ≈ 1.4286, and
            // cardWidth = 85.6 × 1.4286 ≈ 122.3 dp, the same fraction of the page as 85.6 mm is of
            // 210 mm.
            val scale = maxWidth / A4_WIDTH
            val cardWidth = CARD_WIDTH * scale
            Canvas(modifier = Modifier.fillMaxSize()) {
                // Draws a 1 dp wide vertical bar 18 dp from the left, from 188/297 of the page
                // height down for 25/297 of it. On a 594 px tall page, that is y = 376 px, 50 px
                // tall. handleAlpha is read inside the draw block, so each animation frame only
                // redraws this canvas and does not recompose the layout.
                drawRect(
                    color = divider.copy(alpha = handleAlpha),
                    topLeft = Offset(18.dp.toPx(), (188f / A4_HEIGHT * size.height)),
                    size = Size(1.dp.toPx(), size.height * (25f / A4_HEIGHT)),
                )
            }
            Column(
                modifier = Modifier.fillMaxSize().padding(horizontal = 22.dp, vertical = 20.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top,
                ) {
                    Text(
                        text = "A4 · 实际尺寸",
                        modifier = Modifier
                            .background(jadeSoft, RoundedCornerShape(16.dp))
                            .padding(horizontal = 10.dp, vertical = 6.dp),
                        color = jade,
                        style = MaterialTheme.typography.labelMedium,
                    )
                }
                Spacer(Modifier.height(24.dp))
                // Both slots get the scaled card width. IdCardSlot derives their height from its
                // own aspect ratio.
                IdCardSlot(label = "正面", modifier = Modifier.width(cardWidth))
                Spacer(Modifier.height(28.dp))
                IdCardSlot(label = "反面", modifier = Modifier.width(cardWidth))
                Spacer(Modifier.height(12.dp))
                MeasurementRule()
            }
        }
    }
}

@Composable
private fun IdCardSlot(label: String, modifier: Modifier = Modifier) {
    Column(modifier = modifier, horizontalAlignment = Alignment.CenterHorizontally) {
        // aspectRatio turns the width given by the caller into height. At a 122.3 dp width and a
        // ratio of about 1.586, the card is about 77.1 dp tall.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(CARD_WIDTH / CARD_HEIGHT)
                .border(1.dp, divider, RoundedCornerShape(8.dp))
                .background(Color(0xFFF7F9F8), RoundedCornerShape(8.dp)),
            contentAlignment = Alignment.Center,
        ) {
            Icon(Icons.Outlined.Description, contentDescription = null, modifier = Modifier.size(30.dp), tint = Color(0xFFC6CDCA))
            // Declared after the Icon and filling the same Box, so the corner marks draw on top of
            // the icon and span the whole card outline.
            CornerMarks()
        }
        Spacer(Modifier.height(7.dp))
        Text(text = label, color = ink, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
    }
}

@Composable
private fun CornerMarks() {
    // Eight lines, two per corner, each 13 dp long from the corner point, form an L-shaped bracket
    // at each corner. Coordinates use the canvas size, so the brackets follow whatever size the
    // slot gets.
    Canvas(modifier = Modifier.fillMaxSize()) {
        val length = 13.dp.toPx()
        val stroke = 1.dp.toPx()
        val color = jade
        drawLine(color, Offset(0f, length), Offset(0f, 0f), stroke)
        drawLine(color, Offset(0f, 0f), Offset(length, 0f), stroke)
        drawLine(color, Offset(size.width, length), Offset(size.width, 0f), stroke)
        drawLine(color, Offset(size.width, 0f), Offset(size.width - length, 0f), stroke)
        drawLine(color, Offset(0f, size.height - length), Offset(0f, size.height), stroke)
        drawLine(color, Offset(0f, size.height), Offset(length, size.height), stroke)
        drawLine(color, Offset(size.width - length, size.height), Offset(size.width, size.height), stroke)
        drawLine(color, Offset(size.width, size.height - length), Offset(size.width, size.height), stroke)
    }
}

@Composable
private fun MeasurementRule() {
    // The two 36 × 12 dp canvases around the text mirror each other. Each draws a centred
    // horizontal line with an 8 dp tall tick at its outer end, so together they read as a
    // dimension line spanning the label.
    Row(horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
        Canvas(modifier = Modifier.size(36.dp, 12.dp)) {
            val center = size.height / 2
            drawLine(divider, Offset(0f, center), Offset(size.width, center), 1.dp.toPx())
            drawLine(divider, Offset(0f, center - 4.dp.toPx()), Offset(0f, center + 4.dp.toPx()), 1.dp.toPx())
        }
        // The label is fixed text that repeats CARD_WIDTH and CARD_HEIGHT. If those constants
        // change, this text must be updated by hand to match.
        Text(text = "85.60 × 53.98 mm", modifier = Modifier.padding(horizontal = 8.dp), color = inkMuted, fontSize = 13.sp)
        Canvas(modifier = Modifier.size(36.dp, 12.dp)) {
            val center = size.height / 2
            drawLine(divider, Offset(0f, center), Offset(size.width, center), 1.dp.toPx())
            drawLine(divider, Offset(size.width, center - 4.dp.toPx()), Offset(size.width, center + 4.dp.toPx()), 1.dp.toPx())
        }
    }
}

/**
 * The A4 and card values are in millimetres. A4_ASPECT_RATIO must stay equal to A4_WIDTH /
 * A4_HEIGHT, because the page box uses the ratio while the scale and bar positions use the width
 * and height separately.
 */
private const val A4_ASPECT_RATIO = 210f / 297f
private const val A4_WIDTH = 210f
private const val A4_HEIGHT = 297f
/**
 * The card ratio is 85.6 / 53.98 ≈ 1.586. Only the ratio and the width relative to A4_WIDTH matter
 * on screen, because both are converted through scale.
 */
private const val CARD_WIDTH = 85.6f
private const val CARD_HEIGHT = 53.98f
