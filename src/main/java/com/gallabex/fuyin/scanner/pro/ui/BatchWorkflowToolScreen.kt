/*
 * Runs a batch image pipeline in Compose: the user picks several images, each becomes a queued
 * page of a BatchJob held in remembered state, and the pages are processed one after another on a
 * coroutine, with the decoding done on the IO dispatcher. Every page change goes through
 * replacePage, which keeps timestamps increasing and clears any previously generated ZIP from the
 * screen. Re-encoded JPEGs live in the cache directory and are tracked by page id in
 * processedFiles. These files are deleted on a new selection and when the screen leaves
 * composition. processBatchImage and assessBatchImage re-encode and grade a single image, and
 * createBatchZip packs the READY pages and a JSON manifest into one archive.
 */
package com.gallabex.fuyin.scanner.pro.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import com.gallabex.fuyin.scanner.studio.calculateInSampleSize
import com.gallabex.fuyin.scanner.studio.orientBitmap
import com.gallabex.fuyin.scanner.studio.readExifOrientation
import android.provider.OpenableColumns
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.exifinterface.media.ExifInterface
import com.gallabex.fuyin.scanner.pro.batch.BatchFileNameGenerator
import com.gallabex.fuyin.scanner.pro.batch.BatchJob
import com.gallabex.fuyin.scanner.pro.batch.BatchNamingPolicy
import com.gallabex.fuyin.scanner.pro.batch.BatchOverviewActions
import com.gallabex.fuyin.scanner.pro.batch.BatchOverviewScreen
import com.gallabex.fuyin.scanner.pro.batch.BatchOverviewUiState
import com.gallabex.fuyin.scanner.pro.batch.BatchPackageManifest
import com.gallabex.fuyin.scanner.pro.batch.BatchPackageManifestGenerator
import com.gallabex.fuyin.scanner.pro.batch.BatchPage
import com.gallabex.fuyin.scanner.pro.batch.BatchPageStatus
import com.gallabex.fuyin.scanner.pro.batch.BatchQualityIssue
import com.gallabex.fuyin.scanner.pro.batch.BatchQualityKind
import com.gallabex.fuyin.scanner.pro.batch.BatchQualitySeverity
import com.gallabex.fuyin.scanner.pro.batch.BatchRecoveryPlanner
import com.gallabex.fuyin.scanner.ui.theme.canvasGray
import com.gallabex.fuyin.scanner.ui.theme.inkMuted
import com.gallabex.fuyin.scanner.ui.theme.inkPrimary
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.Locale
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * Holds all workflow state; onCompleted receives the finished package file, onSaveFile and
 * onShareFile fire from the result card, and onMessage receives user-facing status text.
 */
@Composable
fun BatchWorkflowToolScreen(
    onBack: () -> Unit,
    onCompleted: (File) -> Unit,
    onSaveFile: (File) -> Unit,
    onShareFile: (File) -> Unit,
    onMessage: (String) -> Unit
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Owns the cache file for each page id, so any entry that is replaced or cleared must have its
    // file deleted first.
    val processedFiles = remember { mutableStateMapOf<String, File>() }
    // Kept as a MutableState object as well as a delegate, so that the top-level replacePage and
    // the review confirm action can read and write the same job.
    val jobState = remember { mutableStateOf<BatchJob?>(null) }
    var job by jobState
    var statusFilter by remember { mutableStateOf<BatchPageStatus?>(null) }
    var isProcessing by remember { mutableStateOf(false) }
    // Like jobState, the holder itself is passed on so that replacePage can clear the output.
    val outputState = remember { mutableStateOf<File?>(null) }
    var outputFile by outputState
    val reviewPageIdState = remember { mutableStateOf<String?>(null) }
    var reviewPageId by reviewPageIdState

    // Keyed on Unit, so the cleanup registers once and deletes every cached page file when the
    // screen leaves composition.
    DisposableEffect(Unit) {
        onDispose {
            processedFiles.values.forEach { it.delete() }
            processedFiles.clear()
        }
    }

    val pickImages = rememberLauncherForActivityResult(
        ActivityResultContracts.OpenMultipleDocuments()
    ) { uris ->
        if (uris.isEmpty()) return@rememberLauncherForActivityResult
        // Old page files are discarded before the job is replaced, because the new ids restart at
        // page_001 and would otherwise map onto stale files.
        processedFiles.values.forEach { it.delete() }
        processedFiles.clear()
        val now = System.currentTimeMillis()
        // Ids are zero-padded to three digits: index 0 gives "page_001" and index 11 gives
        // "page_012"; padStart never truncates, so a thousandth page gets a four-digit id.
        val pages = uris.mapIndexed { index, uri ->
            BatchPage(
                id = "page_${(index + 1).toString().padStart(3, '0')}",
                position = index,
                label = queryDisplayName(context, uri, index),
                sourceRef = uri.toString(),
                updatedAtEpochMillis = now
            )
        }
        job = BatchJob(
            id = "batch_$now",
            title = "批量材料 ${pages.size} 页",
            createdAtEpochMillis = now,
            updatedAtEpochMillis = now,
            pages = pages
        )
        // Filter, output and review target all refer to the previous job, so they are reset.
        statusFilter = null
        outputFile = null
        reviewPageId = null
        onMessage("已建立 ${pages.size} 页批量任务，点击“继续处理”开始质检")
    }

    // Local overload that binds the screen's own state holders.
    fun replacePage(pageId: String, transform: (BatchPage, Long) -> BatchPage) =
        replacePage(jobState, outputState, pageId, transform)

    // Does nothing while a run is active or for an empty list, so only one loop mutates the job at
    // a time; pages are handled strictly in the order given.
    fun processPageIds(pageIds: List<String>) {
        if (isProcessing || pageIds.isEmpty()) return
        isProcessing = true
        scope.launch {
            try {
                pageIds.forEach { pageId ->
                    val currentPage = job?.pages?.firstOrNull { it.id == pageId } ?: return@forEach
                    // A page still marked PROCESSING is left over from an interrupted run, so the
                    // whole job goes through prepareCheckpoint before eligibility is checked.
                    if (currentPage.status == BatchPageStatus.PROCESSING) {
                        val currentJob = job ?: return@forEach
                        // The timestamp is at least one past the job's: with the job at 5000 and
                        // the clock reading 4990, recoveredAt is 5001.
                        val recoveredAt = max(
                            System.currentTimeMillis(),
                            currentJob.updatedAtEpochMillis + 1L
                        )
                        job = BatchRecoveryPlanner.prepareCheckpoint(currentJob, recoveredAt)
                    }
                    // The page is read again because the checkpoint may have just replaced the
                    // job.
                    val page = job?.pages?.firstOrNull { it.id == pageId } ?: return@forEach
                    // Only QUEUED or FAILED pages with attempts left are worked on; a page with
                    // attemptCount 3 and maxAttempts 3 is skipped.
                    if (page.status !in setOf(BatchPageStatus.QUEUED, BatchPageStatus.FAILED) ||
                        page.attemptCount >= page.maxAttempts
                    ) {
                        return@forEach
                    }
                    // The page is marked with ProcessingTransition before the IO work, and
                    // sourceRef is then read from the updated job.
                    replacePage(pageId, ProcessingTransition)
                    val sourceRef = job?.pages?.firstOrNull { it.id == pageId }?.sourceRef
                        ?: return@forEach
                    // Decoding runs on the IO dispatcher, and the result is applied back in the
                    // composition's scope.
                    val result = withContext(Dispatchers.IO) {
                        processBatchPageResult(
                            context = context,
                            sourceRef = sourceRef,
                            pageId = pageId
                        )
                    }
                    // Any older file for this page is deleted unless it is the very same File, and
                    // then the new one is recorded.
                    result.onSuccess { processed ->
                        processedFiles[pageId]
                            ?.takeIf { it != processed.file }
                            ?.delete()
                        processedFiles[pageId] = processed.file
                        // Any BLOCKING issue sends the page to review; pages with only WARNING
                        // issues are not held.
                        val needsReview = processed.issues.any {
                            it.severity == BatchQualitySeverity.BLOCKING
                        }
                        replacePage(pageId, ProcessedPageTransition(needsReview, processed))
                    }.onFailure { error ->
                        replacePage(pageId, FailedPageTransition(error))
                    }
                }
            } finally {
                // Runs even on cancellation or an escaping exception, so the buttons are
                // re-enabled.
                isProcessing = false
            }
        }
    }

    // Checkpoints the job with a strictly later timestamp, then processes the planner's
    // orderedWorkPageIds in the order it returns them.
    fun resumeWork() {
        val currentJob = job ?: return
        val recoveredAt = max(
            System.currentTimeMillis(),
            currentJob.updatedAtEpochMillis + 1L
        )
        val preparedJob = BatchRecoveryPlanner.prepareCheckpoint(currentJob, recoveredAt)
        job = preparedJob
        processPageIds(BatchRecoveryPlanner.plan(preparedJob).orderedWorkPageIds)
    }

    // Requires every page to be READY or SKIPPED and at least one to be READY; for example, with 4
    // READY and 1 NEEDS_REVIEW the user is told "还有 1 页未完成".
    fun generatePackage() {
        val currentJob = job ?: return
        val unfinished = currentJob.pages.count {
            it.status != BatchPageStatus.READY && it.status != BatchPageStatus.SKIPPED
        }
        if (unfinished > 0) {
            onMessage("还有 $unfinished 页未完成，请先继续处理或确认质量提示")
            return
        }
        if (currentJob.pages.none { it.status == BatchPageStatus.READY }) {
            onMessage("没有可打包的已完成页面")
            return
        }
        // Disables back, reselection and overview actions while the package is built.
        isProcessing = true
        scope.launch {
            runCatching {
                withContext(Dispatchers.IO) {
                    generateBatchPackage(context, currentJob, processedFiles)
                }
            }.onSuccess { file ->
                check(file.isFile && file.length() > 0L)
                // Storing the file makes the result card appear; any later page change clears it
                // again.
                outputFile = file
                onCompleted(file)
            }.onFailure { error ->
                onMessage(error.localizedMessage ?: "材料包生成失败")
            }
            // Cleared after either outcome.
            isProcessing = false
        }
    }

    Column(Modifier.fillMaxSize().background(canvasGray)) {
        Column(Modifier.padding(start = 20.dp, top = 18.dp, end = 20.dp)) {
            ProToolTopBar(
                title = "批量材料流水线",
                onBack = onBack,
                backEnabled = !isProcessing
            )
            Text(
                "逐页检查清晰度，统一命名并打包保存。",
                modifier = Modifier.padding(top = 6.dp, bottom = 12.dp),
                color = inkMuted
            )
            // The picker accepts any image MIME type and is disabled during processing.
            ProSecondaryButton(
                onClick = { pickImages.launch(arrayOf("image/*")) },
                modifier = Modifier.fillMaxWidth(),
                enabled = !isProcessing
            ) {
                Text(if (job == null) "选择多张材料图片" else "重新选择材料")
            }
            // Shown only while outputFile is non-null.
            outputFile?.let { file ->
                Spacer(Modifier.height(10.dp))
                Card(
                    shape = RoundedCornerShape(18.dp),
                    colors = CardDefaults.cardColors(containerColor = Color.White)
                ) {
                    Column(Modifier.padding(14.dp)) {
                        Text(
                            "材料 ZIP 已生成",
                            style = MaterialTheme.typography.titleMedium,
                            fontWeight = FontWeight.SemiBold
                        )
                        Text(
                            "${file.name} · ${formatFileSize(file.length())}",
                            modifier = Modifier.padding(top = 4.dp, bottom = 10.dp),
                            color = inkMuted
                        )
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(10.dp),
                            verticalAlignment = Alignment.Top
                        ) {
                            ProActionButton(
                                onClick = { onSaveFile(file) },
                                modifier = Modifier.weight(1f)
                            ) {
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    ProToolIcon(
                                        ProToolKind.Export,
                                        Color.White,
                                        Modifier.size(17.dp)
                                    )
                                    Spacer(Modifier.width(6.dp))
                                    Text("另存到目录")
                                }
                            }
                            ProSecondaryButton(
                                onClick = { onShareFile(file) },
                                modifier = Modifier.weight(1f)
                            ) {
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    ProToolIcon(
                                        ProToolKind.Share,
                                        inkPrimary,
                                        Modifier.size(17.dp)
                                    )
                                    Spacer(Modifier.width(6.dp))
                                    Text("分享")
                                }
                            }
                        }
                    }
                }
            }
        }
        // The overview takes the remaining height below the header.
        Box(Modifier.weight(1f)) {
            BatchOverviewScreen(
                uiState = BatchOverviewUiState(
                    job = job,
                    selectedStatus = statusFilter,
                    isApplyingRecovery = isProcessing
                ),
                actions = BatchOverviewActions(
                    onSelectStatusFilter = { statusFilter = it },
                    onOpenPage = { pageId ->
                        val page = job?.pages?.firstOrNull { it.id == pageId } ?: return@BatchOverviewActions
                        when {
                            // A NEEDS_REVIEW page opens the review dialog only if its cached file
                            // still exists, a FAILED page with attempts left retries alone, and a
                            // FAILED page with no attempts left gets a limit message.
                            page.status == BatchPageStatus.NEEDS_REVIEW &&
                                processedFiles[pageId]?.isFile == true -> reviewPageId = pageId
                            page.status == BatchPageStatus.FAILED &&
                                page.attemptCount < page.maxAttempts -> processPageIds(listOf(pageId))
                            page.status == BatchPageStatus.FAILED ->
                                onMessage("该页已达重试上限，请重新选择一张可读图片")
                            else -> onMessage("该页无需额外处理")
                        }
                    },
                    onResumeWork = ::resumeWork,
                    onRetryPages = ::processPageIds,
                    onGeneratePackage = ::generatePackage
                )
            )
        }
    }

    // The dialog is shown while reviewPageId is set; dismissing it or pressing cancel clears the
    // id.
    reviewPageId?.let { pageId ->
        val page = job?.pages?.firstOrNull { it.id == pageId }
        val file = processedFiles[pageId]
        // The preview is decoded once per file path instead of on every recomposition.
        val preview = remember(file?.absolutePath) {
            if (file != null && file.isFile) BitmapFactory.decodeFile(file.absolutePath) else null
        }
        AlertDialog(
            onDismissRequest = { reviewPageId = null },
            title = { Text("质量复核") },
            text = {
                Column {
                    // Without a preview, a hint is shown and the confirm button stays disabled.
                    if (preview != null) {
                        Image(
                            bitmap = preview.asImageBitmap(),
                            contentDescription = "待确认材料页",
                            modifier = Modifier.fillMaxWidth().height(260.dp),
                            contentScale = ContentScale.Fit
                        )
                    } else {
                        Text("预览文件已丢失，请重新处理该页。")
                    }
                    page?.qualityIssues?.forEach { issue ->
                        Text(
                            "• ${issue.message}",
                            modifier = Modifier.padding(top = 7.dp),
                            color = inkMuted
                        )
                    }
                }
            },
            confirmButton = {
                ProActionButton(
                    onClick = BatchReviewConfirmAction(file, pageId, onMessage, jobState, outputState, reviewPageIdState),
                    enabled = preview != null && file?.isFile == true
                ) { Text("确认保留") }
            },
            dismissButton = {
                TextButton(onClick = { reviewPageId = null }) { Text("取消") }
            }
        )
    }
}

/**
 * Shared page updater. If the job or the page is missing, nothing changes, the output included.
 */
internal fun replacePage(
    jobState: MutableState<BatchJob?>,
    outputState: MutableState<File?>,
    pageId: String,
    transform: (BatchPage, Long) -> BatchPage
) {
    val currentJob = jobState.value ?: return
    val page = currentJob.pages.firstOrNull { it.id == pageId } ?: return
    // nextTime never moves the page backward and always moves the job forward: with the clock at
    // 1000, the job at 1200 and the page at 1500, it is max(1000, 1201, 1500) = 1500.
    val nextTime = max(
        System.currentTimeMillis(),
        max(currentJob.updatedAtEpochMillis + 1L, page.updatedAtEpochMillis)
    )
    val updatedPage = transform(page, nextTime)
    // The updated page keeps its place in the list.
    val updatedPages = currentJob.pages.map { if (it.id == pageId) updatedPage else it }
    jobState.value = currentJob.copy(pages = updatedPages, updatedAtEpochMillis = nextTime)
    // Each page change hides the current package, because it no longer matches the job; the ZIP
    // file itself is not deleted.
    outputState.value = null
}

/**
 * Pairs a re-encoded cache JPEG with its quality findings.
 */
data class ProcessedBatchImage(val file: File, val issues: List<BatchQualityIssue>)

/**
 * Reads the URI twice, once for bounds and once for pixels; every error, including the require
 * checks, ends up as Result.failure carrying its message.
 */
internal fun processBatchImage(context: Context, sourceUri: Uri, pageId: String): Result<ProcessedBatchImage> =
    runCatching {
        val resolver = context.contentResolver
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        // A bounds-only decode always yields a null bitmap, so only a missing stream counts as failure.
        resolver.openInputStream(sourceUri)?.use { stream ->
            BitmapFactory.decodeStream(stream, null, bounds)
            Unit
        } ?: error("无法打开图片")
        /**
         * Non-positive bounds mean the format could not be parsed.
         */
        require(bounds.outWidth > 0 && bounds.outHeight > 0) { "图片格式无法解析" }
        val decodeOptions = BitmapFactory.Options().apply {
            // Passes the source size and a target of 3200 to calculateInSampleSize; ARGB_8888
            // keeps full 8-bit channels for the later luma sampling.
            inSampleSize = calculateInSampleSize(bounds.outWidth, bounds.outHeight, 3200)
            inPreferredConfig = Bitmap.Config.ARGB_8888
        }
        /**
         * A fresh stream is needed because the bounds pass used up the first one.
         */
        val decoded = resolver.openInputStream(sourceUri)?.use { stream ->
            BitmapFactory.decodeStream(stream, null, decodeOptions)
        } ?: error("图片数据不完整，无法读取")
        /**
         * orientBitmap can return the decoded instance itself, which is why the finally block
         * compares identities before recycling.
         */
        val oriented = orientBitmap(decoded, readExifOrientation(context, sourceUri))
        try {
            require(oriented.width > 0 && oriented.height > 0) { "图片尺寸无效" }
            // Quality is judged on the original source dimensions, not on the downsampled bitmap.
            val issues = assessBatchImage(oriented, bounds.outWidth, bounds.outHeight)
            val pagesDir = File(context.cacheDir, "document_exports/pro_batch/pages")
            pagesDir.mkdirs()
            require(pagesDir.isDirectory) { "无法创建批处理缓存目录" }
            // The nanoTime suffix gives each reprocessing of a page a new file name.
            val pageFile = File(pagesDir, "${pageId}_${System.nanoTime()}.jpg")
            try {
                FileOutputStream(pageFile).use { stream ->
                    require(oriented.compress(Bitmap.CompressFormat.JPEG, 92, stream)) { "图片重编码失败" }
                }
                require(pageFile.isFile && pageFile.length() > 0L) { "图片重编码结果无效" }
            } catch (error: Throwable) {
                runCatching { pageFile.delete() }
                throw error
            }
            ProcessedBatchImage(pageFile, issues)
        } finally {
            // Both bitmaps are recycled once the JPEG is written, whether or not the write
            // succeeded.
            if (!oriented.isRecycled) oriented.recycle()
            if (oriented !== decoded && !decoded.isRecycled) decoded.recycle()
        }
    }

/**
 * The short edge is graded first: below 480 is BLOCKING, 480 to 999 is WARNING, and 1000 or more
 * adds nothing; a 720x1280 source gives one warning.
 */
private fun assessBatchImage(bitmap: Bitmap, originalWidth: Int, originalHeight: Int): List<BatchQualityIssue> {
    val issues = mutableListOf<BatchQualityIssue>()
    val shortEdge = min(originalWidth, originalHeight)
    if (shortEdge < 480) {
        issues += BatchQualityIssue(
            BatchQualityKind.LOW_RESOLUTION,
            BatchQualitySeverity.BLOCKING,
            "短边仅 ${shortEdge}px，建议确认文字可读后再交付"
        )
    } else if (shortEdge < 1000) {
        issues += BatchQualityIssue(
            BatchQualityKind.LOW_RESOLUTION,
            BatchQualitySeverity.WARNING,
            "短边 ${shortEdge}px，打印清晰度可能偏低"
        )
    }
    // The luminance spread is graded next: below 12 is BLOCKING, 12 to 24 is WARNING, and 25 or
    // more adds nothing.
    val luminanceRange = sampledLuminanceRange(bitmap)
    if (luminanceRange < 12) {
        issues += BatchQualityIssue(
            BatchQualityKind.OTHER,
            BatchQualitySeverity.BLOCKING,
            "画面对比度过低，内容可能不可读"
        )
    } else if (luminanceRange < 25) {
        issues += BatchQualityIssue(
            BatchQualityKind.OTHER,
            BatchQualitySeverity.WARNING,
            "画面对比度偏低，建议检查文字"
        )
    }
    // Keeps the first issue for each kind and severity pair.
    return issues.distinctBy { it.kind to it.severity }
}

// Samples a 16x16 grid and returns the spread between the darkest and brightest luma.
private fun sampledLuminanceRange(bitmap: Bitmap): Int {
    // The extremes start inverted so that the first sample sets both.
    var maxLuma = 0
    var minLuma = 255
    for (row in 0 until 16) {
        // Samples fall at cell centres: row 0 of a 1600-pixel-high bitmap is y = 50, and coerceIn
        // keeps tiny bitmaps in range.
        val y = ((row + 0.5f) * bitmap.height / 16f).toInt().coerceIn(0, bitmap.height - 1)
        for (column in 0 until 16) {
            val x = ((column + 0.5f) * bitmap.width / 16f).toInt().coerceIn(0, bitmap.width - 1)
            val pixel = bitmap.getPixel(x, y)
            // Integer luma with 299/587/114 weights over 1000, ignoring alpha; pure white gives
            // 255000 / 1000 = 255.
            val luma = (((pixel shr 16) and 0xff) * 299 +
                ((pixel shr 8) and 0xff) * 587 +
                (pixel and 0xff) * 114) / 1000
            minLuma = min(minLuma, luma)
            maxLuma = max(maxLuma, luma)
        }
    }
    // The result lies between 0 and 255.
    return maxLuma - minLuma
}

/**
 * Strips the last extension, trims the name and caps it at 80 characters, so "scan.final.jpg"
 * gives "scan.final"; a failed query, a null name or a blank result such as from ".jpg" falls back
 * to "第 N 页".
 */
private fun queryDisplayName(context: Context, uri: Uri, index: Int): String {
    val displayName = runCatching {
        context.contentResolver
            .query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
            ?.use { cursor -> if (cursor.moveToFirst()) cursor.getString(0) else null }
    }.getOrNull()
    return displayName
        ?.substringBeforeLast('.', displayName)
        ?.trim()
        ?.take(80)
        ?.takeIf { it.isNotBlank() }
        ?: "第 ${index + 1} 页"
}

/**
 * All READY pages are checked for a non-empty cached file before the ZIP is opened, so a missing
 * file fails before anything is written.
 */
internal fun createBatchZip(context: Context, job: BatchJob, processedFiles: Map<String, File>): File {
    val policy = BatchNamingPolicy(
        prefix = "材料",
        extension = "jpg"
    )
    // Maps each page id to its generated entry name; a READY page with no name fails at
    // requireNotNull.
    val fileNames = BatchFileNameGenerator.generate(job, policy).associate { it.pageId to it.fileName }
    // The manifest time is never earlier than the job's last update.
    val generatedAt = max(System.currentTimeMillis(), job.updatedAtEpochMillis)
    val manifest = BatchPackageManifestGenerator.create(job, policy, generatedAt)
    require(manifest.isComplete) { "仍有未完成页面，暂时不能打包" }
    // Entries follow orderedPages and include only READY pages.
    val readyPages = job.orderedPages.filter { it.status == BatchPageStatus.READY }
    require(readyPages.isNotEmpty()) { "没有可打包的页面" }
    readyPages.forEach { page ->
        val pageFile = processedFiles[page.id]
        require(pageFile != null && pageFile.isFile && pageFile.length() > 0L) {
            "${page.label} 的重编码文件已丢失，请重新处理"
        }
    }
    val packageDir = File(context.cacheDir, "document_exports/pro_batch")
    packageDir.mkdirs()
    require(packageDir.isDirectory) { "无法创建材料包目录" }
    val zipFile = File(packageDir, "materials_${System.currentTimeMillis()}.zip")
    try {
        ZipOutputStream(FileOutputStream(zipFile)).use { zip ->
            readyPages.forEach { page ->
                zip.putNextEntry(ZipEntry(requireNotNull(fileNames[page.id])))
                FileInputStream(requireNotNull(processedFiles[page.id])).use { input ->
                    input.copyTo(zip)
                }
                zip.closeEntry()
            }
            // The manifest is written last, as manifest.json.
            zip.putNextEntry(ZipEntry("manifest.json"))
            zip.write(manifest.toJson().toByteArray(Charsets.UTF_8))
            zip.closeEntry()
        }
        // A failed write or an empty archive deletes the partial ZIP before rethrowing.
        require(zipFile.isFile && zipFile.length() > 0L) { "ZIP 生成结果无效" }
        return zipFile
    } catch (error: Throwable) {
        runCatching { zipFile.delete() }
        throw error
    }
}

/**
 * Emits schema version 1, job fields and one object per entry, pretty-printed with an indent of 2.
 */
private fun BatchPackageManifest.toJson(): String {
    val root = JSONObject()
        .put("schemaVersion", 1)
        .put("jobId", jobId)
        .put("jobTitle", jobTitle)
        .put("generatedAtEpochMillis", generatedAtEpochMillis)
        .put("complete", isComplete)
    val entriesArray = JSONArray()
    entries.forEach { entry ->
        entriesArray.put(
            JSONObject()
                .put("pageId", entry.pageId)
                .put("fileName", entry.fileName)
                .put("status", entry.status.name)
                .put("qualityMessages", JSONArray(entry.qualityMessages))
        )
    }
    root.put("entries", entriesArray)
    return root.toString(2)
}

/**
 * Uses binary units with Locale.CHINA: 900 gives "900 B", 1536 gives "2 KB" because %.0f rounds
 * 1.5 half-up, and 1572864 gives "1.5 MB".
 */
private fun formatFileSize(bytes: Long): String = when {
    bytes >= 1024L * 1024L -> String.format(Locale.CHINA, "%.1f MB", bytes / 1024f / 1024f)
    bytes >= 1024L -> String.format(Locale.CHINA, "%.0f KB", bytes / 1024f)
    else -> "$bytes B"
}
