/*
 * Builds a Compose screen where the user picks PDFs, chooses merge, split or compress, sets an
 * output quality and runs the job through PdfToolkit. All screen state lives in remembered
 * variables inside PdfToolkitScreen. Changing the mode, the file pick, the page text or the
 * quality clears the last result. process checks the inputs, raises the processing flag that
 * disables the controls, runs the PDF work on the IO dispatcher, and reports the output file or an
 * error through the callbacks. parsePageNumbers turns the page text into a sorted page set, used
 * both to validate a split and to perform it.
 */
package com.gallabex.fuyin.scanner.pro.ui

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.gallabex.fuyin.scanner.pro.pdf.PdfCompression
import com.gallabex.fuyin.scanner.pro.pdf.PdfPageSelection
import com.gallabex.fuyin.scanner.pro.pdf.PdfToolkit
import com.gallabex.fuyin.scanner.ui.theme.canvasGray
import com.gallabex.fuyin.scanner.ui.theme.inkMuted
import com.gallabex.fuyin.scanner.ui.theme.jade
import com.gallabex.fuyin.scanner.ui.theme.jadeSoft
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.TreeSet

@Composable
fun PdfToolkitScreen(
    onBack: () -> Unit,
    onCompleted: (File) -> Unit,
    onSaveFile: (File) -> Unit,
    onShareFile: (File) -> Unit,
    onMessage: (String) -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Switching mode also empties uris, because merge expects several files while split and
    // compress expect exactly one.
    var mode by remember { mutableStateOf(PdfToolMode.MERGE) }
    var uris by remember { mutableStateOf(emptyList<Uri>()) }
    var pages by remember { mutableStateOf("") }
    var compression by remember { mutableStateOf(PdfCompression.CLEAR) }
    var processing by remember { mutableStateOf(false) }
    // A non-null result shows the save and send row. It is set back to null whenever an input
    // changes, so that row disappears once it no longer matches the current settings.
    var result by remember { mutableStateOf<File?>(null) }

    // The multi-document picker returns an empty list on cancel, and that case leaves the previous
    // selection in place.
    val mergePicker = rememberLauncherForActivityResult(
        ActivityResultContracts.OpenMultipleDocuments()
    ) { picked ->
        if (picked.isNotEmpty()) {
            uris = picked
            result = null
        }
    }
    // The single-document picker returns null on cancel, which likewise keeps the earlier
    // selection.
    val filePicker = rememberLauncherForActivityResult(
        ActivityResultContracts.OpenDocument()
    ) { picked ->
        if (picked != null) {
            // Wrapping the one Uri in a list lets both pickers feed the same uris state.
            uris = listOfNotNull(picked)
            result = null
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(canvasGray)
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 20.dp, vertical = 18.dp)
    ) {
        ProToolTopBar("PDF 工具箱", onBack, !processing)
        Text(
            "文件只在本机读取和重建。压缩模式会栅格化页面，不适合需要保留矢量或电子签名的文档。",
            color = inkMuted,
            modifier = Modifier.padding(top = 8.dp, bottom = 18.dp)
        )
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The current mode is drawn with the primary button style and the others with the
            // secondary style. Clicking the mode already selected changes nothing, because of the
            // mode != item guard.
            PdfToolMode.values().forEach { item ->
                if (mode == item) {
                    ProActionButton({ if (mode != item) { mode = item; uris = emptyList(); result = null } }, Modifier.weight(1f), !processing) { Text(item.displayName) }
                } else {
                    ProSecondaryButton({ if (mode != item) { mode = item; uris = emptyList(); result = null } }, Modifier.weight(1f), !processing) { Text(item.displayName) }
                }
            }
        }
        Card(modifier = Modifier.padding(top = 14.dp), shape = RoundedCornerShape(18.dp), colors = CardDefaults.cardColors(containerColor = Color.White)) {
            Column(modifier = Modifier.padding(18.dp)) {
                Text(
                    when (mode) {
                        PdfToolMode.MERGE -> "按选择顺序合并 PDF"
                        PdfToolMode.SPLIT -> "提取指定页面为新 PDF"
                        PdfToolMode.COMPRESS -> "降低图片型 PDF 的体积"
                    },
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.titleMedium
                )
                Text(
                    if (uris.isEmpty()) "尚未选择文件" else "已选择 ${uris.size} 份文件",
                    color = inkMuted,
                    modifier = Modifier.padding(vertical = 8.dp)
                )
                // chooseFiles picks the launcher to match the mode, so merge allows several files
                // and the other modes allow one.
                ProSecondaryButton({ chooseFiles(mergePicker, filePicker, mode) }, Modifier.fillMaxWidth(), !processing) {
                    Text(if (uris.isEmpty()) "选择 PDF" else "重新选择")
                }
            }
        }

        if (mode == PdfToolMode.SPLIT) {
            // The filter keeps only digits, ASCII and full-width commas, spaces and hyphens,
            // capped at 120 characters. Real validation happens later in parsePageNumbers.
            OutlinedTextField(
                value = pages,
                onValueChange = { pages = it.filter { c -> c.isDigit() || c in ",， -" }.take(120); result = null },
                enabled = !processing,
                label = { Text("页码") },
                supportingText = { Text("例如 1,3-5") },
                modifier = Modifier.fillMaxWidth().padding(top = 12.dp)
            )
        }

        Text("输出清晰度", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(top = 18.dp, bottom = 8.dp))
        // Each quality level is a clickable card, and choosing a different level discards the
        // previous result.
        PdfCompression.values().forEach { level ->
            val selected = compression == level
            Card(
                modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(18.dp)).clickable(enabled = !processing) { if (compression != level) { compression = level; result = null } },
                shape = RoundedCornerShape(18.dp),
                colors = CardDefaults.cardColors(if (selected) jadeSoft else Color.White)
            ) {
                Row(Modifier.padding(14.dp)) {
                    Text(when (level) {
                        PdfCompression.CLEAR -> "清晰优先"
                        PdfCompression.BALANCED -> "均衡"
                        PdfCompression.SMALL -> "小体积"
                    }, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium, modifier = Modifier.weight(1f))
                    if (compression == level) Text("已选", color = jade)
                }
            }
            Spacer(Modifier.height(8.dp))
        }

        // The enable condition mirrors the count checks in process: merge needs at least two
        // files, and split or compress need exactly one.
        ProActionButton(
            {
                process(context, mode, uris, pages, compression, scope, { processing = it }, { result = it }, onMessage, onCompleted)
            },
            Modifier.fillMaxWidth().padding(top = 8.dp),
            !processing && (if (mode == PdfToolMode.MERGE) uris.size >= 2 else uris.size == 1)
        ) { Text(if (processing) "正在处理…" else "开始${mode.displayName}") }

        result?.let { file ->
            Row(Modifier.padding(top = 12.dp), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                ProActionButton({ onSaveFile(file) }, Modifier.weight(1f)) { Text("保存到本机") }
                ProSecondaryButton({ onShareFile(file) }, Modifier.weight(1f)) { Text("发送") }
            }
        }
    }
}

/**
 * Both launchers receive the same single-entry MIME filter; only the launcher choice depends on
 * mode.
 */
internal fun chooseFiles(
    mergePicker: ManagedActivityResultLauncher<Array<String>, List<Uri>>,
    filePicker: ManagedActivityResultLauncher<Array<String>, Uri?>,
    mode: PdfToolMode
) {
    val MimeType = arrayOf("application/pdf")
    if (mode == PdfToolMode.MERGE) mergePicker.launch(MimeType) else filePicker.launch(MimeType)
}

/**
 * Validation runs synchronously, and only valid input reaches the coroutine. The processing flag
 * is raised before launch and lowered after the result or error is reported.
 */
private fun process(
    context: Context,
    mode: PdfToolMode,
    uris: List<Uri>,
    pages: String,
    compression: PdfCompression,
    scope: CoroutineScope,
    setProcessing: (Boolean) -> Unit,
    setResult: (File?) -> Unit,
    onMessage: (String) -> Unit,
    onCompleted: (File) -> Unit,
) {
    // The checks run in order, so the file count is reported before the pages. For example, split
    // with one file and page text "0" passes the count check, but parsePageNumbers returns an
    // empty set, so the page hint is shown.
    val validationMessage = when {
        mode == PdfToolMode.MERGE && uris.size < 2 -> "请至少选择两份 PDF"
        mode != PdfToolMode.MERGE && uris.size != 1 -> "请选择一份 PDF"
        mode == PdfToolMode.SPLIT && parsePageNumbers(pages).isEmpty() -> "请输入要保留的页码，例如 1,3-5"
        else -> null
    }
    if (validationMessage != null) { onMessage(validationMessage); return }
    // The flag is set before launching so the buttons are disabled at once, even before the
    // background work starts.
    setProcessing(true)
    scope.launch {
        // runCatching turns any exception from the toolkit into a message. When the exception has
        // no localized message, a generic failure text is shown instead.
        runCatching {
            // Only the PDF work runs on the IO dispatcher; setResult, onCompleted and onMessage
            // run back on the caller's scope.
            withContext(Dispatchers.IO) {
                when (mode) {
                    PdfToolMode.MERGE -> PdfToolkit(context).merge(uris, compression)
                    // The page text is parsed again here; it yields the same set that passed
                    // validation, since pages is passed by value.
                    PdfToolMode.SPLIT -> PdfToolkit(context).split(uris.first(), PdfPageSelection(parsePageNumbers(pages)), compression)
                    PdfToolMode.COMPRESS -> PdfToolkit(context).compress(uris.first(), compression)
                }
            }
        }.onSuccess { setResult(it); onCompleted(it) }.onFailure { onMessage(it.localizedMessage ?: "PDF 处理失败") }
        // This runs after both the success and failure branches, because runCatching has already
        // absorbed the exception.
        setProcessing(false)
    }
}

/**
 * Parses page text into page numbers. For example, "3-5，1, 3" becomes "3-5,1, 3", which splits
 * into the tokens "3-5", "1" and "3" and yields {1, 3, 4, 5}. Zero and negative numbers are
 * dropped. A reversed range such as "5-3" is dropped. "2-3-4" has three pieces and is ignored.
 * "-2" has an empty start and is ignored. "1 2" is not an integer and is ignored.
 */
fun parsePageNumbers(input: String): Set<Int> {
    // A TreeSet keeps the pages in ascending order and drops duplicates, whatever order the user
    // typed them in.
    val pages = TreeSet<Int>()
    input.replace('，', ',').split(',').forEach { part ->
        val token = part.trim()
        if (token.isEmpty()) return@forEach
        val pieces = token.split('-').map { it.trim() }
        when (pieces.size) {
            // A single token counts only if it parses as an integer greater than zero.
            1 -> pieces[0].toIntOrNull()?.takeIf { it > 0 }?.let { pages.add(it) }
            2 -> {
                val start = pieces[0].toIntOrNull()
                val end = pieces[1].toIntOrNull()
                // A range is accepted only if it spans at most 500 pages
                if (start != null && end != null && start > 0 && end >= start && end - start <= 500) pages.addAll(start..end)
            }
            else -> Unit
        }
    }
    // An empty set means no valid page was found, and process treats that as a validation failure
    // for split.
    return pages
}
