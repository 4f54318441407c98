/*
 * Compose screen that lays copies of one picked image onto an A4 PDF. Picking an image runs
 * PickImageTask, which writes the bitmap, output and processing states directly. Exporting runs
 * ExportAction on the IO dispatcher with the chosen copy count, orientation and cut-mark flag. One
 * shared processing flag disables the controls and the back button while either task runs.
 * Changing any setting clears the previous PDF, so save and share only appear for a file built
 * from the current settings.
 */
package com.gallabex.fuyin.scanner.pro.ui

import android.graphics.Bitmap
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.gallabex.fuyin.scanner.ui.theme.canvasGray
import com.gallabex.fuyin.scanner.ui.theme.inkMuted
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * onCompleted gets the freshly built PDF, onSaveFile and onShareFile get whichever file is current
 * in output, and onMessage carries user-facing errors.
 */
@Composable
fun ProfessionalPrintToolScreen(
    onBack: () -> Unit,
    onCompleted: (File) -> Unit,
    onSaveFile: (File) -> Unit,
    onShareFile: (File) -> Unit,
    onMessage: (String) -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The MutableState object is kept, not just the delegate, because PickImageTask needs it to
    // write the decoded bitmap back. outputState and processingState below are kept for the same
    // reason.
    val bitmapState = remember { mutableStateOf<Bitmap?>(null) }
    var bitmap by bitmapState
    // The copy count starts at 4 and the minus and plus buttons keep it within 1 to 12.
    var copies by remember { mutableStateOf(4) }
    var landscape by remember { mutableStateOf(false) }
    var cutMarks by remember { mutableStateOf(true) }
    val processingState = remember { mutableStateOf(false) }
    var processing by processingState
    val outputState = remember { mutableStateOf<File?>(null) }
    var output by outputState
    // OpenDocument yields a null uri when the user cancels the picker, so nothing changes and
    // processing stays false.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri == null) return@rememberLauncherForActivityResult
        processing = true
        // A newly loaded image clears output so an older PDF is never offered for save or share.
        // processing is cleared only after the image is decoded or reported unreadable.
        scope.launch { PickImageTask(onMessage, context, uri, bitmapState, outputState, processingState).execute() }
    }
    fun export() {
        // With no image loaded, export only shows a prompt, because the return exits with
        // onMessage's Unit result.
        val source = bitmap ?: return onMessage("请先选择要复印的图片")
        // Setting processing before the coroutine starts disables the generate button on the next
        // recomposition, which blocks a second overlapping export.
        processing = true
        scope.launch {
            // The settings are wrapped in new state holders, so anything ExportAction writes to
            // them never reaches the screen's own copies, landscape or cutMarks.
            try {
                // PDF building runs on the IO dispatcher. Any exception becomes a message (with a
                // fallback text when it has none), and only a successful build sets output and
                // calls onCompleted.
                runCatching { withContext(Dispatchers.IO) { ExportAction(context, source, mutableStateOf(copies), mutableStateOf(landscape), mutableStateOf(cutMarks)).execute() } }
                    .onSuccess { output = it; onCompleted(it) }
                    .onFailure { onMessage(it.localizedMessage ?: "复印排版生成失败") }
            } finally {
                // Being in finally, the reset runs on success, on failure and on cancellation of
                // the coroutine, so the screen cannot stay locked.
                processing = false
            }
        }
    }
    // Scroll comes before padding, so the padding scrolls together with the content.
    Column(Modifier.fillMaxSize().background(canvasGray).verticalScroll(rememberScrollState()).padding(horizontal = 20.dp, vertical = 18.dp)) {
        // Back is disabled while a task runs, so the screen cannot be left mid-export.
        ProToolTopBar("专业复印排版", onBack, backEnabled = !processing)
        Text("把同一证件按 1–12 份自动排到 A4，保留比例并添加裁切线。", color = inkMuted, modifier = Modifier.padding(top = 8.dp, bottom = 18.dp))
        Card(shape = RoundedCornerShape(18.dp), colors = CardDefaults.cardColors(containerColor = Color.White)) {
            Column(Modifier.padding(18.dp)) {
                // Fit scales the whole image into the 170 dp preview box without cropping.
                bitmap?.let { Image(it.asImageBitmap(), "待排版图片", Modifier.fillMaxWidth().height(170.dp), contentScale = ContentScale.Fit); Spacer(Modifier.height(10.dp)) }
                ProSecondaryButton(onClick = { picker.launch(arrayOf("image/*")) }, enabled = !processing, modifier = Modifier.fillMaxWidth()) { Text(if (bitmap == null) "选择图片" else "重新选择图片") }
            }
        }
        Spacer(Modifier.height(14.dp))
        Card(shape = RoundedCornerShape(18.dp), colors = CardDefaults.cardColors(containerColor = Color.White)) {
            Column(Modifier.padding(18.dp)) {
                Text("复印份数", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
                Row(horizontalArrangement = Arrangement.spacedBy(18.dp), verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(vertical = 9.dp)) {
                    // Each change clears output. The clamp and the enabled check agree: at 1 copy
                    // the minus button is disabled, and at 12 copies the plus button is disabled.
                    ProSecondaryButton(onClick = { copies = (copies - 1).coerceAtLeast(1); output = null }, enabled = copies > 1 && !processing) { Text("−") }
                    Text("$copies 份", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
                    ProSecondaryButton(onClick = { copies = (copies + 1).coerceAtMost(12); output = null }, enabled = copies < 12 && !processing) { Text("+") }
                }
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                    Column(Modifier.weight(1f)) { Text("横向纸张"); Text("证件较宽或份数较多时可用", color = inkMuted) }
                    // Flipping orientation also drops the old PDF, since its layout no longer
                    // matches.
                    Switch(landscape, { landscape = it; output = null }, enabled = !processing)
                }
                Row(verticalAlignment = Alignment.CenterVertically) { Checkbox(cutMarks, { cutMarks = it; output = null }, enabled = !processing); Text("显示裁切辅助线") }
            }
        }
        Spacer(Modifier.height(14.dp))
        // Generation needs a loaded image and no running task, and the label shows progress while
        // processing is true.
        ProActionButton(::export, Modifier.fillMaxWidth(), bitmap != null && !processing) { Text(if (processing) "正在生成…" else "生成 A4 复印 PDF") }
        // The save and share row exists only while output holds a file, which is from a successful
        // export until the next new image or settings change.
        output?.let { file -> Row(horizontalArrangement = Arrangement.spacedBy(10.dp), modifier = Modifier.padding(top = 12.dp)) { ProActionButton({ onSaveFile(file) }, Modifier.weight(1f)) { Text("保存 PDF") }; ProSecondaryButton({ onShareFile(file) }, Modifier.weight(1f)) { Text("分享 PDF") } } }
    }
}
