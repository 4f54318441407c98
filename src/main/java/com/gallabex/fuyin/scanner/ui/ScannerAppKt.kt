/*
 * Saving an export takes two steps that share three MutableState holders. saveFile records the
 * source file, optional export id and mark flag, then launches the launcher that matches the file
 * type. handleSavedUri is later given the chosen URI, copies the recorded file there in a
 * coroutine, reports the outcome and resets the holders, so saveFile must run first.
 */
package com.gallabex.fuyin.scanner.ui

import android.content.Context
import android.net.Uri
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.gallabex.fuyin.scanner.ScannerViewModel
import com.gallabex.fuyin.scanner.workspace.WorkspaceViewModel
import java.io.File
import kotlinx.coroutines.launch

// Copies the pending export to the chosen URI, reports the result and clears the pending save state.
internal fun handleSavedUri(
    scope: kotlinx.coroutines.CoroutineScope,
    pendingSaveFile: MutableState<File?>,
    pendingSavedExportId: MutableState<String?>,
    pendingMarkCurrentExport: MutableState<Boolean>,
    context: Context,
    viewModel: ScannerViewModel,
    snackbarHostState: SnackbarHostState,
    workspaceViewModel: WorkspaceViewModel,
    uri: Uri?
) {
    // The values are captured in locals, so the launched coroutine uses this save's values even
    // after the holders are reset.
    val source = pendingSaveFile.value
    val exportId = pendingSavedExportId.value
    val markCurrentExport = pendingMarkCurrentExport.value
    // A null URI or no recorded source clears all three holders and copies nothing.
    if (uri == null || source == null) {
        pendingSaveFile.value = null
        pendingSavedExportId.value = null
        pendingMarkCurrentExport.value = false
        return
    }
    scope.launch {
        copyExportToUri(context, source, uri)
            .onSuccess {
                // The flag picks the report: the view model's markExportSaved, or a generic
                // notice.
                if (markCurrentExport) {
                    viewModel.markExportSaved(uri)
                } else {
                    viewModel.notify("已保存到所选位置")
                }
                // Only exports that carry an id are recorded in the workspace, with the URI stored
                // as a string.
                exportId?.let { workspaceViewModel.markExportSaved(it, uri.toString()) }
            }
            .onFailure { e ->
                snackbarHostState.showSnackbar(e.localizedMessage ?: "保存失败，请重试")
            }
        // This reset runs after the copy either succeeds or fails.
        pendingSaveFile.value = null
        pendingSavedExportId.value = null
        pendingMarkCurrentExport.value = false
    }
}

internal fun saveFile(
    model: ScannerViewModel,
    pdfSaver: androidx.activity.compose.ManagedActivityResultLauncher<String, Uri?>,
    imageSaver: androidx.activity.compose.ManagedActivityResultLauncher<String, Uri?>,
    zipSaver: androidx.activity.compose.ManagedActivityResultLauncher<String, Uri?>,
    jsonSaver: androidx.activity.compose.ManagedActivityResultLauncher<String, Uri?>,
    textSaver: androidx.activity.compose.ManagedActivityResultLauncher<String, Uri?>,
    pendingSaveFile: MutableState<File?>,
    pendingSavedExportId: MutableState<String?>,
    pendingMarkCurrentExport: MutableState<Boolean>,
    source: File?,
    exportId: String? = null,
    markCurrentExport: Boolean = false
) {
    // A missing or non-regular file stops here, before any state is set or any picker is launched.
    if (source == null || !source.isFile) {
        model.notify("文件已不存在，请重新导出")
        return
    }
    pendingSaveFile.value = source
    pendingSavedExportId.value = exportId
    pendingMarkCurrentExport.value = markCurrentExport
    // A blank name falls back to a stamped default whose extension is "pdf" for PDFs and "png"
    // otherwise.
    val name = source.name.ifBlank { "材料导出_${todayStamp()}.${if (isPdf(source)) "pdf" else "png"}" }
    when {
        isPdf(source) -> pdfSaver.launch(name)
        isJpeg(source) -> imageSaver.launch(name)
        source.extension.equals("zip", ignoreCase = true) -> zipSaver.launch(name)
        source.extension.equals("json", ignoreCase = true) -> jsonSaver.launch(name)
        else -> textSaver.launch(name)
    }
}
