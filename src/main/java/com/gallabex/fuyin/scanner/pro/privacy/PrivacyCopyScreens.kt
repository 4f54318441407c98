/*
 * Builds the two Compose screens for making a privacy copy of a single page image. The editor
 * screen lets the user drag rectangles over a preview and fill in watermark fields. The
 * confirmation screen shows the same preview read-only, next to a checklist, before the copy is
 * created. Both screens use PrivacyImagePreview. It fits the bitmap into a fixed-height canvas
 * with fitImageRect, turns pointer positions into coordinates normalized to the image, and draws
 * the saved boxes, the box being dragged and a tiled, rotated watermark. The plan is hoisted: the
 * editor only emits new PrivacyCopyPlan values through onPlanChange, so an edit shows up only
 * after the caller passes the new plan back in.
 */
package com.gallabex.fuyin.scanner.pro.privacy

import android.graphics.Bitmap
import android.graphics.Paint
import android.graphics.Typeface
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.Refresh
import androidx.compose.material.icons.rounded.WarningAmber
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.gallabex.fuyin.scanner.pro.ui.ProActionButton
import com.gallabex.fuyin.scanner.pro.ui.ProSecondaryButton
import com.gallabex.fuyin.scanner.pro.ui.ProToolTopBar
import com.gallabex.fuyin.scanner.ui.theme.canvasGray
import com.gallabex.fuyin.scanner.ui.theme.divider
import com.gallabex.fuyin.scanner.ui.theme.ink
import com.gallabex.fuyin.scanner.ui.theme.inkMuted
import com.gallabex.fuyin.scanner.ui.theme.jade
import com.gallabex.fuyin.scanner.ui.theme.jadeSoft
import com.gallabex.fuyin.scanner.ui.theme.warning
import kotlin.math.roundToInt

/**
 * Stateless editor: every edit, whether adding a box, deleting a box or changing the watermark,
 * builds a copied plan and sends it to onPlanChange. The Review button hands the plan it was
 * composed with to onReview.
 */
@Composable
fun PrivacyCopyEditorScreen(
    bitmap: Bitmap,
    plan: PrivacyCopyPlan,
    onPlanChange: (PrivacyCopyPlan) -> Unit,
    onCancel: () -> Unit,
    onReview: (PrivacyCopyPlan) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The callbacks read the plan through this state when they run, not when they were created. A
    // box finished after a newer plan arrived is therefore appended to that plan, and the earlier
    // boxes are not dropped.
    val currentPlan by rememberUpdatedState(plan)
    // Holding the latest onPlanChange lets lambdas captured earlier still report to the current
    // handler.
    val updatePlan by rememberUpdatedState(onPlanChange)
    Column(modifier.fillMaxSize().background(canvasGray)) {
        // Cancel is wired to the top bar's back action, so the edited plan is simply not passed
        // onward.
        PrivacyTopBar("隐私副本", "手动遮挡与用途水印", onCancel)
        Divider(color = divider)
        LazyColumn(
            modifier = Modifier.weight(1f),
            contentPadding = PaddingValues(horizontal = 18.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            item {
                Text(
                    "在预览图上拖动框选不能识别或不能传递的信息。导出的是新的单页图片，原文件和原预览不会被覆盖；此功能不会自动识别敏感内容。",
                    color = inkMuted,
                    lineHeight = 20.sp,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            item {
                // Each finished drag appends one RedactionRegion, so the list keeps drawing order.
                // The preview highlights the last entry as the newest box.
                PrivacyImagePreview(bitmap, plan, onBoundsDrawn = { bounds ->
                    val latest = currentPlan
                    updatePlan(latest.copy(redactions = latest.redactions + RedactionRegion(bounds = bounds)))
                })
            }
            item {
                Text("已添加 ${plan.redactions.size} 个遮挡区域", style = MaterialTheme.typography.titleMedium)
            }
            // Rows are keyed by position. After a deletion, the rows that follow take over the
            // keys of the positions before them.
            itemsIndexed(plan.redactions, key = { index, _ -> index }) { index, region ->
                RedactionRegionRow(
                    index = index,
                    region = region,
                    onDelete = {
                        val latest = currentPlan
                        updatePlan(latest.copy(redactions = latest.redactions.filterIndexed { current, _ -> current != index }))
                    },
                )
            }
            item {
                // Each watermark edit replaces the whole watermark on the latest plan, leaving the
                // redactions untouched.
                WatermarkFields(
                    watermark = plan.watermark,
                    onChange = { updatePlan(currentPlan.copy(watermark = it)) },
                )
            }
            item {
                CompactRiskNotice()
            }
        }
        // Bottom bar outside the LazyColumn, so the review button stays visible while the list
        // scrolls.
        Surface(color = Color.White, shadowElevation = 0.dp) {
            ProActionButton(
                onClick = { onReview(plan) },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(18.dp, 14.dp)
                    .heightIn(52.dp),
                shape = RoundedCornerShape(16.dp),
                colors = ButtonDefaults.buttonColors(jade),
            ) {
                Text("检查并确认")
            }
        }
    }
}

/**
 * Read-only review of a plan. The processing flag locks navigation and both actions while the copy
 * is being generated, and changes the primary label to show progress.
 */
@Composable
fun PrivacyCopyConfirmationScreen(
    bitmap: Bitmap,
    plan: PrivacyCopyPlan,
    onBack: () -> Unit,
    onCreateCopy: (PrivacyCopyPlan) -> Unit,
    processing: Boolean = false,
    modifier: Modifier = Modifier,
) {
    // The checklist is recomputed only when the plan changes, compared by equality as the remember
    // key, and not on every recomposition.
    val checklist = remember(plan) { PrivacyCopySafetyChecklist.evaluate(plan) }
    Column(modifier.fillMaxSize().background(canvasGray)) {
        // Back is disabled during processing, matching the disabled bottom buttons, so the screen
        // cannot be left in the middle of generation.
        PrivacyTopBar("生成前确认", "检查遮挡范围与授权边界", onBack, backEnabled = !processing)
        Divider(color = divider)
        LazyColumn(
            modifier = Modifier.weight(1f),
            contentPadding = PaddingValues(horizontal = 18.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            item {
                // Passing null for onBoundsDrawn makes the preview non-interactive and gives it a
                // summary content description instead of editing instructions.
                PrivacyImagePreview(bitmap, plan, onBoundsDrawn = null)
            }
            item {
                Text("逐项核对", style = MaterialTheme.typography.titleMedium)
                Text("这些检查只说明当前版本的处理方式，不代表识别或证明文档中没有其他敏感信息。", color = inkMuted, style = MaterialTheme.typography.bodyMedium)
            }
            // Checks are keyed by their position in the evaluated list.
            itemsIndexed(checklist, key = { index, _ -> index }) { _, check -> SafetyCheckRow(check) }
            item {
                Surface(shape = RoundedCornerShape(14.dp), color = Color(0xFFFFF4E8)) {
                    Text(
                        "安全边界：遮挡框用于帮助人工处理图片；水印用于记录授权用途。遮挡不可打印区域或不是下图背书，都不能保证原文件未留下其他线索。",
                        modifier = Modifier.padding(12.dp),
                        color = ink,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
            }
        }
        Surface(color = Color.White, shadowElevation = 0.dp) {
            Row(
                Modifier.fillMaxWidth().padding(18.dp, 14.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                ProSecondaryButton(
                    onClick = onBack,
                    modifier = Modifier.weight(0.38f).heightIn(52.dp),
                    enabled = !processing,
                    shape = RoundedCornerShape(16.dp),
                ) {
                    Text("返回修改")
                }
                // onCreateCopy receives the same plan the checklist was evaluated from.
                ProActionButton(
                    onClick = { onCreateCopy(plan) },
                    modifier = Modifier.weight(0.62f).heightIn(52.dp),
                    enabled = !processing,
                    shape = RoundedCornerShape(16.dp),
                    colors = ButtonDefaults.buttonColors(jade),
                ) {
                    Text(if (processing) "正在生成…" else "创建隐私副本")
                }
            }
        }
    }
}

/**
 * Shared header: the title and back action come from ProToolTopBar, and the subtitle sits below
 * with a 52dp start indent.
 */
@Composable
private fun PrivacyTopBar(
    title: String,
    subtitle: String,
    onBack: () -> Unit,
    backEnabled: Boolean = true,
) {
    Column(Modifier.padding(20.dp, 8.dp)) {
        ProToolTopBar(title, onBack, backEnabled)
        Text(subtitle, modifier = Modifier.padding(start = 52.dp, bottom = 4.dp), color = inkMuted, style = MaterialTheme.typography.bodyMedium)
    }
}

/**
 * Three single-line fields, each cut to MAX_WATERMARK_FIELD_LENGTH characters before being passed
 * on. A preview box shows the combined text once the watermark is not empty.
 */
@Composable
internal fun WatermarkFields(watermark: PrivacyWatermark, onChange: (PrivacyWatermark) -> Unit) {
    Surface(shape = RoundedCornerShape(18.dp), color = Color.White) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Column(verticalArrangement = Arrangement.spacedBy(3.dp)) {
                Text("填写授权边界水印", style = MaterialTheme.typography.titleMedium)
                Text(
                    "三项都填写时更容易表达“给谁、做什么、到何时”。",
                    color = inkMuted,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            OutlinedTextField(
                value = watermark.recipient,
                onValueChange = { onChange(watermark.copy(recipient = it.take(MAX_WATERMARK_FIELD_LENGTH))) },
                label = { Text("授权对象") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            OutlinedTextField(
                value = watermark.purpose,
                onValueChange = { onChange(watermark.copy(purpose = it.take(MAX_WATERMARK_FIELD_LENGTH))) },
                label = { Text("授权用途") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            OutlinedTextField(
                value = watermark.validUntil,
                onValueChange = { onChange(watermark.copy(validUntil = it.take(MAX_WATERMARK_FIELD_LENGTH))) },
                label = { Text("有效期限") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            // Shows the same displayText that drawPreviewWatermark tiles over the image, so the
            // user can read it unrotated.
            if (!watermark.isEmpty) {
                Surface(shape = RoundedCornerShape(12.dp), color = jadeSoft) {
                    Text(watermark.displayText(), modifier = Modifier.padding(12.dp))
                }
            }
        }
    }
}

/**
 * Static warning card placed below the editor fields, with a decorative icon that has no content
 * description.
 */
@Composable
internal fun CompactRiskNotice() {
    Surface(shape = RoundedCornerShape(14.dp), color = Color(0xFFFFF4E8)) {
        Row(
            Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Icon(Icons.Rounded.WarningAmber, contentDescription = null, tint = warning, modifier = Modifier.size(18.dp))
            Text(
                "遮挡名称、签名、印章或签字后，原文件仍可能保留身份、笔迹或交易线索。输出副本会永久删除每个框内的像素，不可恢复。",
                color = ink,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }
}

/**
 * One list row per region: a 1-based badge, the box size as a percentage of the image, and a
 * delete button.
 */
@Composable
internal fun RedactionRegionRow(index: Int, region: RedactionRegion, onDelete: () -> Unit) {
    Surface(shape = RoundedCornerShape(14.dp), color = Color.White) {
        Row(Modifier.fillMaxWidth().padding(start = 14.dp, end = 6.dp, top = 8.dp, bottom = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            Box(Modifier.size(24.dp).background(ink, RoundedCornerShape(6.dp)), contentAlignment = Alignment.Center) {
                Text("${index + 1}", color = Color.White, style = MaterialTheme.typography.labelMedium)
            }
            Spacer(Modifier.width(10.dp))
            Column(Modifier.weight(1f)) {
                Text("遮挡区域 ${index + 1}", style = MaterialTheme.typography.labelLarge)
                Text(
                    "宽 ${(region.bounds.width * 100).roundToInt()}% · 高 ${(region.bounds.height * 100).roundToInt()}%",
                    color = inkMuted,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            // The numbered description lets screen readers tell the delete buttons apart, since
            // the icon itself has a null description.
            IconButton(onClick = onDelete, modifier = Modifier.semantics { contentDescription = "删除遮挡区域 ${index + 1}" }) {
                Icon(Icons.Rounded.Close, null, tint = inkMuted)
            }
        }
    }
}

/**
 * Maps each of the three statuses to an icon and tint. Adding a status value will make both when
 * expressions fail to compile until it is handled.
 */
@Composable
internal fun SafetyCheckRow(check: PrivacySafetyCheck) {
    val icon = when (check.status) {
        PrivacySafetyStatus.READY -> Icons.Rounded.Check
        PrivacySafetyStatus.PLANNED -> Icons.Rounded.Refresh
        PrivacySafetyStatus.NEEDS_ATTENTION -> Icons.Rounded.WarningAmber
    }
    val tint = when (check.status) {
        PrivacySafetyStatus.READY -> jade
        PrivacySafetyStatus.PLANNED -> inkMuted
        PrivacySafetyStatus.NEEDS_ATTENTION -> warning
    }
    Surface(shape = RoundedCornerShape(14.dp), color = Color.White) {
        Row(Modifier.padding(14.dp), verticalAlignment = Alignment.Top) {
            // The icon tile uses the status tint at 12% alpha as its background, and the full tint
            // for the glyph.
            Box(Modifier.size(30.dp).background(tint.copy(alpha = 0.12f), RoundedCornerShape(9.dp)), contentAlignment = Alignment.Center) {
                Icon(icon, contentDescription = null, tint = tint, modifier = Modifier.size(18.dp))
            }
            Spacer(Modifier.width(10.dp))
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Text(check.title, color = ink, style = MaterialTheme.typography.labelLarge)
                Text(check.detail, color = inkMuted, style = MaterialTheme.typography.bodyMedium)
            }
        }
    }
}

/**
 * Draws the bitmap letterboxed inside a fixed-height canvas with the plan's boxes and watermark on
 * top. When onBoundsDrawn is not null, it also turns drags into new normalized boxes.
 */
@Composable
internal fun PrivacyImagePreview(
    bitmap: Bitmap,
    plan: PrivacyCopyPlan,
    onBoundsDrawn: ((NormalizedRedactionRect) -> Unit)?,
) {
    // Fails with IllegalArgumentException for a recycled or zero-sized bitmap. This also keeps
    // fitImageRect from dividing by a zero width or height.
    require(!bitmap.isRecycled && bitmap.width > 0 && bitmap.height > 0) {
        "Privacy-copy preview requires an available bitmap."
    }
    // The ImageBitmap wrapper is created once per bitmap instance, not on each recomposition.
    val imageBitmap = remember(bitmap) { bitmap.asImageBitmap() }
    // The gesture coroutine is not restarted when the callback changes, so it invokes whichever
    // callback is current.
    val currentOnBoundsDrawn by rememberUpdatedState(onBoundsDrawn)
    // Stays zero until the first onSizeChanged. Until then fitImageRect returns Rect.Zero and
    // toNormalized returns Offset.Zero.
    var canvasSize by remember { mutableStateOf(IntSize.Zero) }
    // Draft points are kept in coordinates normalized to the displayed image.
    var draftStart by remember(bitmap) { mutableStateOf<Offset?>(null) }
    // Keyed by bitmap, so switching images discards any unfinished draft box.
    var draftEnd by remember(bitmap) { mutableStateOf<Offset?>(null) }

    // Without a callback, no pointer handling is attached at all.
    val inputModifier = if (onBoundsDrawn == null) {
        Modifier
    } else {
        // Restarts the drag detector when the bitmap or the measured size changes, which cancels
        // any drag in progress.
        Modifier.pointerInput(bitmap, canvasSize) {
            // These coroutine-local values are what gets committed. The draftStart/draftEnd state
            // only drives redraws.
            var dragStart: Offset? = null
            var dragEnd: Offset? = null
            detectDragGestures(
                onDragStart = { position ->
                    val point = position.toNormalized(fitImageRect(canvasSize, bitmap), clip = true)
                    dragStart = point
                    dragEnd = point
                    draftStart = point
                    draftEnd = point
                },
                onDragEnd = {
                    val start = dragStart
                    val end = dragEnd
                    if (start != null && end != null) {
                        // Corners are passed in drag order. Only a non-null normalized result
                        // becomes a region; otherwise the drag is dropped without notice. Draft
                        // state is cleared in both cases.
                        val result = RedactionBoundsValidator.normalize(
                            RedactionBoundsInput(start.x, start.y, end.x, end.y),
                        )
                        result.normalized?.let { currentOnBoundsDrawn?.invoke(it) }
                    }
                    dragStart = null
                    dragEnd = null
                    draftStart = null
                    draftEnd = null
                },
                onDragCancel = {
                    dragStart = null
                    dragEnd = null
                    draftStart = null
                    draftEnd = null
                },
                onDrag = { change, _ ->
                    if (dragStart != null) {
                        val point = change.position.toNormalized(fitImageRect(canvasSize, bitmap), clip = true)
                        dragEnd = point
                        draftEnd = point
                    }
                },
            )
        }
    }

    // The canvas reports its size for gesture mapping and exposes a description that depends on
    // whether editing is enabled.
    Canvas(
        modifier = Modifier
            .fillMaxWidth()
            .height(PREVIEW_HEIGHT)
            .background(Color(0xFF171B19), RoundedCornerShape(18.dp))
            .onSizeChanged { canvasSize = it }
            .semantics {
                contentDescription = if (onBoundsDrawn == null) {
                    "隐私副本预览，包含 ${plan.redactions.size} 个遮挡区域"
                } else {
                    "遮挡编辑区，在图片上拖动可添加遮挡框"
                }
            }
            .then(inputModifier),
    ) {
        // Uses the draw size directly instead of canvasSize, so the image is placed correctly even
        // on a frame drawn before onSizeChanged has updated the state.
        val imageRect = fitImageRect(IntSize(size.width.roundToInt(), size.height.roundToInt()), bitmap)
        drawImage(
            image = imageBitmap,
            dstOffset = IntOffset(imageRect.left.roundToInt(), imageRect.top.roundToInt()),
            dstSize = IntSize(imageRect.width.roundToInt(), imageRect.height.roundToInt()),
            filterQuality = FilterQuality.Medium,
        )
        // Each box is filled opaque black and then outlined. The newest box, at lastIndex, gets
        // the accent outline and the others get white.
        plan.redactions.forEachIndexed { index, region ->
            val viewportRect = region.bounds.toViewportRect(imageRect)
            drawRect(Color.Black, viewportRect.topLeft, viewportRect.size)
            drawRect(
                color = if (index == plan.redactions.lastIndex) jade else Color.White,
                topLeft = viewportRect.topLeft,
                size = viewportRect.size,
                style = Stroke(width = 2.dp.toPx()),
            )
        }
        val start = draftStart
        val end = draftEnd
        if (start != null && end != null) {
            // This call passes two extra 0.0001f arguments that the commit call in onDragEnd
            // omits. The draft shown while dragging can therefore differ from what is kept on
            // release.
            val draftNormalized = RedactionBoundsValidator.normalize(
                RedactionBoundsInput(start.x, start.y, end.x, end.y),
                0.0001f,
                0.0001f,
            ).normalized
            if (draftNormalized != null) {
                val draftRect = draftNormalized.toViewportRect(imageRect)
                drawRect(Color.Black.copy(alpha = 0.72f), draftRect.topLeft, draftRect.size)
                drawRect(jade, draftRect.topLeft, draftRect.size, style = Stroke(2.dp.toPx()))
            }
        }
        // Drawn last, so the watermark lies over the boxes as well as the image, and is limited to
        // the image area.
        drawPreviewWatermark(plan.watermark, imageRect)
    }
}

/**
 * Tiles the watermark text in staggered rows rotated −26° around the image center, clipped to the
 * image. Returns without drawing for blank text or an empty viewport.
 */
private fun DrawScope.drawPreviewWatermark(watermark: PrivacyWatermark, viewport: Rect) {
    val text = watermark.displayText()
    if (text.isBlank() || viewport.width <= 0f || viewport.height <= 0f) return
    val nativeCanvas = drawContext.canvas.nativeCanvas
    val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = WatermarkArgb
        // Alpha 72 out of 255 replaces the alpha byte of WatermarkArgb, so the text stays
        // translucent.
        alpha = 72
        // The size is 4.5% of the shorter image side, clamped to 14–34px. For example, a 400x200
        // image gives 9, which is raised to 14.
        textSize = (minOf(viewport.width, viewport.height) * 0.045f).coerceIn(14f, 34f)
        this.typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD)
    }
    // The horizontal step is the wider of the text plus two text sizes and 72% of the width. The
    // vertical step is the larger of four text sizes and 20% of the height; for a height of 200
    // with size 14, that is max(56, 40) = 56.
    val xGap = maxOf(paint.measureText(text) + paint.textSize * 2f, viewport.width * 0.72f)
    val yGap = maxOf(paint.textSize * 4f, viewport.height * 0.2f)
    // Save, clip and rotate are undone by restoreToCount, so drawing after this call is neither
    // rotated nor clipped.
    val saveCount = nativeCanvas.save()
    nativeCanvas.clipRect(viewport.left, viewport.top, viewport.right, viewport.bottom)
    nativeCanvas.rotate(-26f, viewport.center.x, viewport.center.y)
    var row = 0
    // The loops cover one extra viewport on every side, so the rotated grid still fills the
    // corners of the clipped image.
    var y = viewport.top - viewport.height
    while (y <= viewport.bottom + viewport.height) {
        // Odd rows start half a step to the right, which gives a brick-like stagger.
        var x = viewport.left - viewport.width + if (row % 2 == 0) 0f else xGap / 2f
        while (x <= viewport.right + viewport.width) {
            nativeCanvas.drawText(text, x, y, paint)
            x += xGap
        }
        y += yGap
        row += 1
    }
    nativeCanvas.restoreToCount(saveCount)
}

/**
 * Scales the bitmap to fit inside the canvas while keeping its aspect ratio, and centers it. A
 * 1000x500 bitmap in a 400x360 canvas gives scale min(0.4, 0.72) = 0.4, a 400x200 rect, left 0,
 * top 80. Returns Rect.Zero before the canvas has a size.
 */
internal fun fitImageRect(canvasSize: IntSize, bitmap: Bitmap): Rect {
    if (canvasSize.width <= 0 || canvasSize.height <= 0) return Rect.Zero
    val scale = minOf(canvasSize.width.toFloat() / bitmap.width, canvasSize.height.toFloat() / bitmap.height)
    val width = bitmap.width * scale
    val height = bitmap.height * scale
    val left = (canvasSize.width - width) / 2f
    val top = (canvasSize.height - height) / 2f
    return Rect(left, top, left + width, top + height)
}

/**
 * Converts a canvas point into fractions of the viewport, where 0..1 lies inside it. A zero-sized
 * viewport yields Offset.Zero, and clip clamps each axis into 0..1.
 */
internal fun Offset.toNormalized(viewport: Rect, clip: Boolean = false): Offset {
    if (viewport.width <= 0f || viewport.height <= 0f) return Offset.Zero
    val x = (x - viewport.left) / viewport.width
    val y = (y - viewport.top) / viewport.height
    return if (clip) Offset(x.coerceIn(0f, 1f), y.coerceIn(0f, 1f)) else Offset(x, y)
}

/**
 * Inverse of toNormalized: scales the normalized edges by the image rect and offsets them by its
 * origin, giving canvas coordinates for drawing.
 */
private fun NormalizedRedactionRect.toViewportRect(viewport: Rect): Rect = Rect(
    left = viewport.left + left * viewport.width,
    top = viewport.top + top * viewport.height,
    right = viewport.left + right * viewport.width,
    bottom = viewport.top + bottom * viewport.height,
)

/**
 * Base watermark colour. Its alpha byte is overridden when the Paint is set up.
 */
private const val WatermarkArgb = 0xFFB42318.toInt()
/**
 * Fixed canvas height. Images are letterboxed within it whatever their aspect ratio.
 */
private val PREVIEW_HEIGHT = 360.dp
/**
 * Maximum characters kept per watermark field. Longer input is truncated by take.
 */
private const val MAX_WATERMARK_FIELD_LENGTH = 80
