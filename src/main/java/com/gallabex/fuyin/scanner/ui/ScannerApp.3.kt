/*
 * Shares, opens and prints a material file, copies an export into a caller-chosen URI, and writes
 * or reads Compose state values on behalf of the screen. The share, open and print paths all start
 * the same way: a missing file or a non-regular path stops with a Chinese message. Share and open
 * then wrap the file in a FileProvider content URI under the authority "<packageName>.files" and
 * start a chooser. Every failure goes back through onMessage instead of being thrown. mimeType
 * picks the intent type from the extension alone.
 */
package com.gallabex.fuyin.scanner.ui

import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.print.PrintAttributes
import android.print.PrintManager
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.core.content.FileProvider
import com.gallabex.fuyin.scanner.model.ScanUiState
import com.gallabex.fuyin.scanner.print.FilePrintDocumentAdapter
import com.gallabex.fuyin.scanner.ui.components.AppModalState
import com.gallabex.fuyin.scanner.workspace.WorkspacePresentationState
import com.gallabex.fuyin.scanner.workspace.ui.ExportHistoryFilter
import com.gallabex.fuyin.scanner.workspace.ui.OriginalRetentionPolicy
import com.gallabex.fuyin.scanner.workspace.ui.WatermarkTemplateDraft
import java.io.File
import java.io.FileInputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Top-level helpers of the scanner screen: sharing, opening and printing a material
// file, copying an export into a target URI, MIME and date helpers, and the small
// state setters and readers used by the screen's lambdas.

internal fun takeReadPermission(context: Context, uri: Uri) {
    // Any failure, such as a URI that offers no persistable grant, is dropped silently, so the
    // caller cannot tell whether the grant was kept.
    runCatching {
        context.contentResolver.takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
}

internal fun shareFile(context: Context, file: File?, onMessage: (String) -> Unit) {
    if (file == null || !file.isFile) {
        onMessage("文件已不存在，请重新导出")
        return
    }
    val uriResult = runCatching {
        // getUriForFile throws when the file lies outside the provider's configured paths; that
        // failure is caught and becomes a message instead of a crash.
        FileProvider.getUriForFile(context, "${context.packageName}.files", file)
    }
    if (uriResult.isFailure) {
        onMessage("无法创建分享文件")
        return
    }
    val uri = uriResult.getOrThrow()
    val shareIntent = Intent(Intent.ACTION_SEND).apply {
        type = mimeType(file)
        putExtra(Intent.EXTRA_STREAM, uri)
        // Putting the URI in clipData as well as EXTRA_STREAM lets the read-grant flag reach the
        // app picked in the chooser.
        clipData = ClipData.newUri(context.contentResolver, "材料文件", uri)
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
    val launchResult = runCatching {
        // If no activity can take the intent, startActivity throws; that exception is caught and
        // becomes the "no share app" message.
        context.startActivity(Intent.createChooser(shareIntent, "分享材料文件"))
    }
    if (launchResult.isFailure) {
        onMessage("没有可用的分享应用")
    }
}

internal fun openFile(context: Context, file: File?, onMessage: (String) -> Unit) {
    if (file == null || !file.isFile) {
        onMessage("文件已不存在，请重新导出")
        return
    }
    val uriResult = runCatching {
        FileProvider.getUriForFile(context, "${context.packageName}.files", file)
    }
    if (uriResult.isFailure) {
        onMessage("无法打开文件")
        return
    }
    val uri = uriResult.getOrThrow()
    val openIntent = Intent(Intent.ACTION_VIEW).apply {
        // setDataAndType is used because setData and setType each clear the other.
        setDataAndType(uri, mimeType(file))
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
    val launchResult = runCatching {
        context.startActivity(Intent.createChooser(openIntent, "打开材料文件"))
    }
    if (launchResult.isFailure) {
        onMessage("没有可用的文件查看应用")
    }
}

internal fun printPdf(context: Context, file: File?, onMessage: (String) -> Unit) {
    if (file == null || !file.isFile) {
        onMessage("文件已不存在，请重新导出")
        return
    }
    // Only a .pdf extension passes this check; images are refused with a message telling the user
    // to export a PDF first.
    if (!isPdf(file)) {
        onMessage("图片不能保证实际尺寸，请导出 PDF 后打印")
        return
    }
    val printManager = context.getSystemService(Context.PRINT_SERVICE) as PrintManager
    // Fixed A4 with no minimum margins and colour mode are offered as the job's starting
    // attributes.
    val attributes = PrintAttributes.Builder()
        .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
        .setMinMargins(PrintAttributes.Margins.NO_MARGINS)
        .setColorMode(PrintAttributes.COLOR_MODE_COLOR)
        .build()
    // PrintManager reads the page content through FilePrintDocumentAdapter.
    printManager.print("材料复印件", FilePrintDocumentAdapter(file), attributes)
}

/**
 * Failures come back as Result.failure and are never thrown. A missing source fails the require
 * with an IllegalArgumentException carrying the first message. A null output stream triggers error
 * and gives an IllegalStateException. Both streams are closed by use.
 */
internal suspend fun copyExportToUri(context: Context, source: File, target: Uri): Result<Unit> {
    return withContext(Dispatchers.IO) {
        runCatching<Unit> {
            require(source.isFile) { "文件已不存在，请重新导出" }
            context.contentResolver.openOutputStream(target)?.use { output ->
                FileInputStream(source).use { input ->
                    input.copyTo(output)
                }
            } ?: error("无法创建目标文件")
        }
    }
}

internal fun isPdf(file: File): Boolean = file.extension.equals("pdf", ignoreCase = true)

internal fun isJpeg(file: File): Boolean =
    file.extension.equals("jpg", ignoreCase = true) || file.extension.equals("jpeg", ignoreCase = true)

/**
 * Extensions are compared case-insensitively; "Scan.JPG" gives image/jpeg, while "a.tar.gz"
 * (extension "gz") or a name without a dot falls through to application/octet-stream.
 */
internal fun mimeType(file: File): String = when {
    isPdf(file) -> "application/pdf"
    isJpeg(file) -> "image/jpeg"
    file.extension.equals("png", ignoreCase = true) -> "image/png"
    file.extension.equals("zip", ignoreCase = true) -> "application/zip"
    file.extension.equals("json", ignoreCase = true) -> "application/json"
    else -> "application/octet-stream"
}

/**
 * Gives eight digits for the current day in the device's default time zone. The fixed Locale.CHINA
 * keeps the digits ASCII whatever the device locale is.
 */
internal fun todayStamp(): String = SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(Date())

private fun readScanUiState(state: State<ScanUiState>): ScanUiState = state.value

private fun readWorkspaceState(state: State<WorkspacePresentationState>): WorkspacePresentationState = state.value

/**
 * Each assign helper only writes value, which makes Compose recompose every reader of that state.
 */
private fun assignLong(state: MutableState<Long?>, value: Long?) {
    state.value = value
}

private fun assignRetentionPolicy(state: MutableState<OriginalRetentionPolicy>, value: OriginalRetentionPolicy) {
    state.value = value
}

/**
 * value is non-null here, so this setter cannot clear the state.
 */
private fun assignFile(state: MutableState<File?>, value: File) {
    state.value = value
}

private fun assignString(state: MutableState<String>, value: String) {
    state.value = value
}

private fun assignModalState(state: MutableState<AppModalState?>, value: AppModalState?) {
    state.value = value
}

private fun assignWatermarkDraft(state: MutableState<WatermarkTemplateDraft?>, value: WatermarkTemplateDraft?) {
    state.value = value
}

private fun assignString2(state: MutableState<String?>, value: String) {
    state.value = value
}

private fun assignString3(state: MutableState<String?>, value: String) {
    state.value = value
}

/**
 * Unlike assignString2 and assignString3, this one accepts null and so can clear the state.
 */
private fun assignString4(state: MutableState<String?>, value: String?) {
    state.value = value
}

private fun assignHistoryFilter(state: MutableState<ExportHistoryFilter>, value: ExportHistoryFilter) {
    state.value = value
}

private fun assignString5(state: MutableState<String>, value: String) {
    state.value = value
}
