/*
 * Shows a captured bitmap with a draggable four-corner outline, a header with back and reset
 * actions, a status banner and retake/confirm buttons. The caller owns the corner list as offsets
 * normalized to the image (0..1 on each axis). CornerEditor maps them to canvas pixels by fitting
 * the image inside the canvas. On a drag it turns pixel deltas back into fractions and hands a
 * whole new list to onPointsChange, so the caller must pass the updated list back in. While
 * analyzing is true, dragging, reset, retake and confirm are disabled and a progress overlay
 * replaces the banner.
 */
package com.gallabex.fuyin.scanner.ui.screens

import android.graphics.Bitmap
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.rounded.CameraAlt
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material.icons.rounded.CropFree
import androidx.compose.material.icons.rounded.Done
import androidx.compose.material.icons.rounded.WarningAmber
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import com.gallabex.fuyin.scanner.model.defaultCorners
import com.gallabex.fuyin.scanner.ui.theme.canvasGray
import com.gallabex.fuyin.scanner.ui.theme.ink
import com.gallabex.fuyin.scanner.ui.theme.inkMuted
import com.gallabex.fuyin.scanner.ui.theme.jade
import com.gallabex.fuyin.scanner.ui.theme.jadeSoft
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Stateless screen: every value comes from parameters and every action goes out through the
 * callbacks, so the caller decides what reset, retake and confirm actually change.
 */
@Composable
fun CropScreen(
    bitmap: Bitmap,
    points: List<Offset>,
    analyzing: Boolean,
    warnings: List<String>,
    onPointsChange: (List<Offset>) -> Unit,
    onBack: () -> Unit,
    onRetake: () -> Unit,
    onConfirm: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(canvasGray)
            .statusBarsPadding()
            .navigationBarsPadding(),
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 64.dp)
                .padding(horizontal = 12.dp, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconButton(
                onClick = onBack,
                modifier = Modifier.semantics { contentDescription = "返回" },
            ) {
                Icon(Icons.AutoMirrored.Rounded.ArrowBack, contentDescription = null, tint = ink)
            }
            Column(Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
                Text("调整边界", color = ink, style = MaterialTheme.typography.titleLarge)
            }
            // Reset replaces the entire list with defaultCorners() through the same callback used
            // for drags; it is disabled during analysis so it cannot race with the detected
            // result.
            TextButton(onClick = { onPointsChange(defaultCorners()) }, enabled = !analyzing) {
                Icon(Icons.Rounded.CropFree, contentDescription = null, modifier = Modifier.size(17.dp))
                Spacer(Modifier.width(4.dp))
                Text("重置")
            }
        }

        // The hint text switches on analyzing alone, so it changes as soon as the caller flips
        // that flag.
        Text(
            text = if (analyzing) "正在定位边界，请稍候" else "拖动四个圆点，保留文档完整边缘",
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp, vertical = 10.dp),
            color = inkMuted,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodyMedium,
        )

        // The weighted Box takes all height left between the header and the buttons, and the
        // editor fills it; that area is the canvas size the fit math works from.
        Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .background(Color(0xFF161A18)),
        ) {
            // Passing !analyzing as enabled stops gesture detection entirely while analysis runs,
            // not just visually.
            CornerEditor(
                bitmap = bitmap,
                points = points,
                onPointsChange = onPointsChange,
                enabled = !analyzing,
                modifier = Modifier.fillMaxSize(),
            )
            // Only one of the two overlays is ever shown: the progress card while analyzing,
            // otherwise the warning/success banner.
            if (analyzing) {
                Surface(
                    modifier = Modifier.align(Alignment.Center),
                    shape = RoundedCornerShape(18.dp),
                    color = Color.Black.copy(alpha = 0.72f),
                ) {
                    Row(
                        modifier = Modifier.padding(horizontal = 18.dp, vertical = 14.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                    ) {
                        CircularProgressIndicator(modifier = Modifier.size(17.dp), strokeWidth = 2.dp)
                        Text("边缘识别中", color = Color.White, style = MaterialTheme.typography.labelMedium)
                    }
                }
            } else {
                Row(
                    modifier = Modifier
                        .align(Alignment.TopCenter)
                        .padding(horizontal = 18.dp, vertical = 14.dp)
                        .fillMaxWidth()
                        .background(
                            color = Color.Black.copy(alpha = 0.62f),
                            shape = RoundedCornerShape(22.dp),
                        )
                        .padding(horizontal = 14.dp, vertical = 9.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // An empty warnings list counts as a successful detection; any entries switch
                    // both the icon and its tint to the warning style.
                    Icon(
                        imageVector = if (warnings.isEmpty()) Icons.Rounded.Check else Icons.Rounded.WarningAmber,
                        contentDescription = null,
                        modifier = Modifier.size(18.dp),
                        tint = if (warnings.isEmpty()) jade else Color(0xFFFFB15C),
                    )
                    Spacer(Modifier.width(7.dp))
                    // All warnings are joined into one line, which takes the remaining row width
                    // through weight(1f).
                    Text(
                        text = if (warnings.isEmpty()) "已自动识别四个边角" else warnings.joinToString("；"),
                        modifier = Modifier.weight(1f),
                        color = Color.White,
                        style = MaterialTheme.typography.labelMedium,
                    )
                }
            }
        }

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 18.dp, vertical = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The two bottom buttons split the row about 42/58 by weight, and each keeps a minimum
            // height of 52dp.
            OutlinedButton(
                onClick = onRetake,
                modifier = Modifier.weight(0.42f).heightIn(min = 52.dp),
                enabled = !analyzing,
                shape = RoundedCornerShape(16.dp),
            ) {
                Icon(Icons.Rounded.CameraAlt, contentDescription = null, modifier = Modifier.size(17.dp))
                Spacer(Modifier.width(8.dp))
                Text("重拍")
            }
            Button(
                onClick = onConfirm,
                modifier = Modifier.weight(0.58f).heightIn(min = 52.dp),
                enabled = !analyzing,
                shape = RoundedCornerShape(16.dp),
                colors = ButtonDefaults.buttonColors(containerColor = jade),
            ) {
                Icon(Icons.Rounded.Done, contentDescription = null, modifier = Modifier.size(17.dp))
                Spacer(Modifier.width(8.dp))
                Text("确认裁剪")
            }
        }
    }
}

/**
 * Draws the image letterboxed in the canvas and lets the user drag the nearest corner. Points stay
 * normalized, so the same list works for any canvas size.
 */
@Composable
private fun CornerEditor(
    bitmap: Bitmap,
    points: List<Offset>,
    onPointsChange: (List<Offset>) -> Unit,
    enabled: Boolean,
    modifier: Modifier = Modifier,
) {
    // Keyed on bitmap so the conversion is redone only when a different bitmap arrives, not on
    // every recomposition.
    val imageBitmap = remember(bitmap) { bitmap.asImageBitmap() }
    // The pointerInput block is not restarted when points change, so it reads the current list
    // through this state instead of the value captured when the block started.
    val latestPoints = rememberUpdatedState(points)
    // The measured size is kept in state so the gesture code can run the same fit math as the draw
    // phase; it is zero until the first measure.
    var canvasSize by remember { mutableStateOf(IntSize.Zero) }
    // Index of the corner being dragged, or null when no drag is active or the touch started too
    // far from every corner; the draw code reads it to highlight that handle.
    var activeIndex by remember { mutableStateOf<Int?>(null) }

    Canvas(
        modifier = modifier
            .onSizeChanged { canvasSize = it }
            .semantics { contentDescription = "裁剪区域" }
            .pointerInput(bitmap, canvasSize, enabled) {
                // With keys bitmap, canvasSize and enabled, a change to any of them restarts this
                // block; returning early leaves the canvas with no drag handling.
                if (!enabled) return@pointerInput
                // In onDragStart, each corner is projected to canvas pixels and the closest one to
                // the touch is picked. takeIf keeps it only within 72dp, so a touch far from all
                // corners leaves activeIndex null and the whole drag is ignored. minByOrNull also
                // yields null for an empty list.
                detectDragGestures(
                    onDragStart = { start ->
                        val rect = imageRect(bitmap, canvasSize)
                        activeIndex = latestPoints.value.indices.minByOrNull { index ->
                            val canvasPoint = Offset(
                                rect[0] + latestPoints.value[index].x * rect[2],
                                rect[1] + latestPoints.value[index].y * rect[3],
                            )
                            (canvasPoint - start).getDistance()
                        }?.takeIf {
                            // Recomputes the chosen corner's pixel position to test it against the
                            // 72dp grab radius.
                            val p = Offset(
                                rect[0] + latestPoints.value[it].x * rect[2],
                                rect[1] + latestPoints.value[it].y * rect[3],
                            )
                            (p - start).getDistance() <= 72.dp.toPx()
                        }
                    },
                    onDragCancel = { activeIndex = null },
                    onDragEnd = { activeIndex = null },
                    onDrag = { change, drag ->
                        val index = activeIndex ?: return@detectDragGestures
                        change.consume()
                        val rect = imageRect(bitmap, canvasSize)
                        val current = latestPoints.value[index]
                        val next = Offset(
                            x = (current.x + drag.x / rect[2]).coerceIn(0f, 1f),
                            y = (current.y + drag.y / rect[3]).coerceIn(0f, 1f),
                        )
                        onPointsChange(
                            latestPoints.value.toMutableList().also { it[index] = next },
                        )
                    },
                )
            },
    ) {
        // Fit-inside scale: the smaller ratio keeps the whole image visible. Example: a 1000x2000
        // bitmap on a 1080x1600 canvas gives min(1.08, 0.8) = 0.8, so the image is drawn 800x1600
        // at left 140, top 0.
        val fitScale = min(size.width / bitmap.width, size.height / bitmap.height)
        val drawWidth = bitmap.width * fitScale
        val drawHeight = bitmap.height * fitScale
        val left = (size.width - drawWidth) / 2f
        val top = (size.height - drawHeight) / 2f

        // The offset and size are rounded to whole pixels for drawImage, while corners use the
        // unrounded values, so they can differ by under a pixel.
        drawImage(
            image = imageBitmap,
            dstOffset = IntOffset(left.roundToInt(), top.roundToInt()),
            dstSize = IntSize(drawWidth.roundToInt(), drawHeight.roundToInt()),
            filterQuality = FilterQuality.High,
        )

        // Maps normalized corners to canvas pixels. With the example above, (0.5, 0.5) lands at
        // (140 + 400, 0 + 800) = (540, 800).
        val imagePoints = points.map { point ->
            Offset(left + point.x * drawWidth, top + point.y * drawHeight)
        }
        // The outline and handles are drawn only for exactly four points; any other count shows
        // the bare image.
        if (imagePoints.size == 4) {
            // Corners are joined in list order and closed back to the first. The list order
            // therefore sets the shape, and out-of-order points draw a crossed outline.
            val quad = Path().apply {
                moveTo(imagePoints[0].x, imagePoints[0].y)
                lineTo(imagePoints[1].x, imagePoints[1].y)
                lineTo(imagePoints[2].x, imagePoints[2].y)
                lineTo(imagePoints[3].x, imagePoints[3].y)
                close()
            }
            // The translucent fill is drawn first, so the solid stroke sits on top of it.
            drawPath(quad, color = jade.copy(alpha = 0.18f))
            drawPath(quad, color = jade, style = Stroke(width = 2.dp.toPx()))
            // Each handle has three layers: a dark halo, a fill that turns jadeSoft while that
            // corner is being dragged, and a jade ring.
            imagePoints.forEachIndexed { index, pointOffset ->
                drawCircle(Color.Black.copy(alpha = 0.36f), radius = 16.dp.toPx(), center = pointOffset)
                drawCircle(if (activeIndex == index) jadeSoft else Color.White, radius = 10.dp.toPx(), center = pointOffset)
                drawCircle(jade, radius = 10.dp.toPx(), center = pointOffset, style = Stroke(width = 3.dp.toPx()))
            }
        }
    }
}

// left, top, width, height
private fun imageRect(bitmap: Bitmap, canvasSize: IntSize): FloatArray {
    // Before the first measure the canvas size is zero, so this returns a unit rect. That keeps
    // the divisions by width and height in onDrag from dividing by zero.
    if (canvasSize.width == 0 || canvasSize.height == 0) return floatArrayOf(0f, 0f, 1f, 1f)
    // Same fit math as the draw block, but on integer canvas sizes, because the gesture code runs
    // outside DrawScope and cannot read size.
    val scale = min(canvasSize.width.toFloat() / bitmap.width, canvasSize.height.toFloat() / bitmap.height)
    val width = bitmap.width * scale
    val height = bitmap.height * scale
    // Example: on a 1080x1600 canvas a 1000x2000 bitmap gives {140, 0, 800, 1600}. A 40px
    // horizontal drag then moves a corner by 40/800 = 0.05, and the result is clamped to 0..1 so a
    // corner never leaves the image.
    return floatArrayOf((canvasSize.width - width) / 2f, (canvasSize.height - height) / 2f, width, height)
}
