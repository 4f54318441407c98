/*
 * Builds a three-stage flow for assembling a submission package from picked images: setup, then a
 * specification check, then the result. Picked images are read off the main thread into
 * SelectedSubmissionImage values, with orientation-corrected size, DPI and local quality issues.
 * On every recomposition buildCandidate turns the chosen preset, images, naming fields and
 * optional custom base name into a SubmissionCandidate. SubmissionValidationEngine checks that
 * candidate, and only a stored check result can be handed to SubmissionPackageExporter. Any edit
 * to the inputs clears the stored result, so a package is never exported against a check of older
 * inputs.
 */
package com.gallabex.fuyin.scanner.pro.ui

import android.content.ContentResolver
import android.content.Context
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.OpenableColumns
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Divider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.exifinterface.media.ExifInterface
import com.gallabex.fuyin.scanner.pro.submission.SubmissionCandidate
import com.gallabex.fuyin.scanner.pro.submission.SubmissionCheckResult
import com.gallabex.fuyin.scanner.pro.submission.SubmissionDocumentSide
import com.gallabex.fuyin.scanner.pro.submission.SubmissionFormat
import com.gallabex.fuyin.scanner.pro.submission.SubmissionPackageExporter
import com.gallabex.fuyin.scanner.pro.submission.SubmissionPackageSource
import com.gallabex.fuyin.scanner.pro.submission.SubmissionPageInfo
import com.gallabex.fuyin.scanner.pro.submission.SubmissionPreset
import com.gallabex.fuyin.scanner.pro.submission.SubmissionPresetCatalog
import com.gallabex.fuyin.scanner.pro.submission.SubmissionQualityIssue
import com.gallabex.fuyin.scanner.pro.submission.SubmissionRule
import com.gallabex.fuyin.scanner.pro.submission.SubmissionValidationEngine
import com.gallabex.fuyin.scanner.pro.submission.ui.SubmissionAssistantActions
import com.gallabex.fuyin.scanner.pro.submission.ui.SubmissionAssistantScreen
import com.gallabex.fuyin.scanner.processing.ImageQualityAnalyzer
import com.gallabex.fuyin.scanner.ui.theme.canvasGray
import com.gallabex.fuyin.scanner.ui.theme.inkMuted
import com.gallabex.fuyin.scanner.ui.theme.jade
import java.io.File
import java.io.IOException
import java.util.Locale
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Owns all tool state and switches between the setup, check and result screens by stage. Picking,
 * checking and exporting all write back into this state, and the file is handed out through
 * onCompleted, onSaveFile and onShareFile.
 */
@Composable
fun SubmissionPackageToolScreen(
    onBack: () -> Unit,
    onCompleted: (File) -> Unit,
    onSaveFile: (File) -> Unit,
    onShareFile: (File) -> Unit,
    onMessage: (String) -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The catalog list is remembered once. The initial selection uses first(), so the catalog must
    // not be empty.
    val presets = remember { SubmissionPresetCatalog.builtIns }
    var selectedPresetId by remember { mutableStateOf(presets.first().id) }
    var images by remember { mutableStateOf(emptyList<SelectedSubmissionImage>()) }
    var namingValues by remember { mutableStateOf(emptyMap<String, String>()) }
    var manualBaseName by remember { mutableStateOf("") }
    var stage by remember { mutableStateOf(SubmissionToolStage.SETUP) }
    // Holds the last validation outcome. It is reset to null whenever the preset, naming values,
    // base name, page sides or images change, and exporting requires it to be non-null.
    var result by remember { mutableStateOf<SubmissionCheckResult?>(null) }
    var output by remember { mutableStateOf<File?>(null) }
    // loading covers reading picked images and exporting covers packaging. While either is true,
    // back presses are ignored.
    var loading by remember { mutableStateOf(false) }
    var exporting by remember { mutableStateOf(false) }

    // Always resolvable, because selectedPresetId is only ever set to an id taken from this same
    // presets list.
    val preset = presets.first { it.id == selectedPresetId }
    // Rebuilt on each recomposition, so the file name shown on the setup screen tracks every
    // keystroke.
    val candidate = buildCandidate(preset, images, namingValues, manualBaseName)

    // Switching preset discards the check result and the custom base name. namingValues is kept,
    // so fields shared by placeholder key carry over to the new preset.
    fun selectPreset(id: String) {
        selectedPresetId = id
        result = null
        manualBaseName = ""
    }

    // Packages the current images with the given candidate and check result on the IO dispatcher.
    // The receipt is verified before the stage moves to RESULT.
    fun exportPackage(currentCandidate: SubmissionCandidate, checkResult: SubmissionCheckResult) {
        // Guards against a second tap launching a parallel export while one is running.
        if (exporting) return
        exporting = true
        scope.launch {
            val exportResult = runCatching {
                withContext(Dispatchers.IO) {
                    // Page numbers start at 1 in list order, matching the numbering used by
                    // buildCandidate for the checked pages.
                    SubmissionPackageExporter(context).export(
                        sources = images.mapIndexed { index, image -> image.toPackageSource(index + 1) },
                        preset = preset,
                        candidate = currentCandidate,
                        result = checkResult,
                    )
                }
            }
            // Cleared before the receipt is inspected, so the check screen stops showing progress
            // whether the export succeeds or fails.
            exporting = false
            exportResult.onSuccess { receipt ->
                runCatching {
                    // The receipt must confirm that metadata was stripped and that a non-empty
                    // regular file exists. If either check fails, the user gets a message and
                    // stays on the check screen.
                    check(receipt.metadataRemoved)
                    check(receipt.file.isFile && receipt.file.length() > 0L)
                    output = receipt.file
                    stage = SubmissionToolStage.RESULT
                    onCompleted(receipt.file)
                }.onFailure { onMessage(it.localizedMessage ?: "材料包生成后校验失败") }
            }.onFailure {
                onMessage(it.localizedMessage ?: "材料打包失败，请重试")
            }
        }
    }

    // Lets the user pick several documents with the system picker. A cancelled pick returns an
    // empty list and leaves the current images untouched.
    val picker = rememberLauncherForActivityResult(
        ActivityResultContracts.OpenMultipleDocuments(),
    ) { uris ->
        if (uris.isEmpty()) return@rememberLauncherForActivityResult
        uris.forEach { uri ->
            runCatching {
                // Providers that refuse persistable grants throw here, and the failure is
                // swallowed so reading can still go ahead.
                context.contentResolver.takePersistableUriPermission(
                    uri,
                    android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION,
                )
            }
        }
        loading = true
        scope.launch {
            runCatching {
                withContext(Dispatchers.IO) {
                    // A single unreadable image throws out of mapIndexed. In that case the whole
                    // pick is rejected and the previous images are kept.
                    uris.mapIndexed { index, uri -> readSubmissionImage(context, uri, index + 1) }
                }
            }.onSuccess {
                // A new image set invalidates any earlier check and output and returns the flow to
                // setup.
                images = it
                result = null
                output = null
                stage = SubmissionToolStage.SETUP
            }.onFailure {
                onMessage("部分图片无法读取，请重新选择")
            }
            // Runs after both the success and the failure branch, so the spinner always clears.
            loading = false
        }
    }

    // Back does nothing while a read or export is running. From CHECK it steps back to SETUP, and
    // from SETUP or RESULT it leaves the tool.
    BackHandler {
        if (!loading && !exporting) {
            if (stage == SubmissionToolStage.CHECK) {
                stage = SubmissionToolStage.SETUP
            } else {
                onBack()
            }
        }
    }

    // The normal order is SETUP, then CHECK through onCheck, then RESULT only after a verified
    // export. Choosing to create another package goes from RESULT back to SETUP.
    when (stage) {
        // Naming input is capped at 80 characters per field before it is stored, and every edit
        // drops the stale check result.
        SubmissionToolStage.SETUP -> SubmissionSetupScreen(
            presets = presets,
            selectedPreset = preset,
            selectedImages = images,
            namingValues = namingValues,
            manualBaseName = manualBaseName,
            candidate = candidate,
            loading = loading,
            onBack = onBack,
            onPresetSelected = ::selectPreset,
            onNamingValueChanged = { key, value ->
                namingValues = namingValues + (key to value.take(80))
                result = null
            },
            onManualBaseNameChanged = {
                manualBaseName = it.take(80)
                result = null
            },
            onPickImages = { picker.launch(arrayOf("image/*")) },
            onSideChanged = { index, side ->
                images = images.mapIndexed { current, image ->
                    if (current == index) image.copy(side = side) else image
                }
                result = null
            },
            onCheck = { stage = SubmissionToolStage.CHECK },
        )

        // The actions are given by position. In order they are: back to setup, preset selection, a
        // jump to setup for edits, running the check, handling a tapped rule, applying a suggested
        // file name, and exporting.
        SubmissionToolStage.CHECK -> SubmissionAssistantScreen(
            presets = presets,
            selectedPresetId = selectedPresetId,
            candidate = candidate,
            checkResult = result,
            checking = exporting,
            actions = SubmissionAssistantActions(
                { stage = SubmissionToolStage.SETUP },
                ::selectPreset,
                {
                    // Naming fields and side marks can only be edited on the setup screen, so this
                    // action just switches stage and tells the user where to go.
                    stage = SubmissionToolStage.SETUP
                    onMessage("可在准备页修改命名字段和正反面标记")
                },
                { result = SubmissionValidationEngine.check(preset, candidate) },
                { rule ->
                    if (rule != SubmissionRule.FILE_NAME && rule != SubmissionRule.FRONT_AND_BACK) {
                        onMessage("请根据检查提示更换图片，或以接收方要求为准")
                    } else {
                        stage = SubmissionToolStage.SETUP
                        onMessage("请修改命名信息或页面正反面标记")
                    }
                },
                { fileName ->
                    manualBaseName = fileName.substringBeforeLast('.', fileName)
                    // Re-checks right away with the new name, because the candidate in this
                    // closure was built before manualBaseName changed. The next recomposition
                    // rebuilds the candidate from the sanitized base name.
                    result = SubmissionValidationEngine.check(preset, candidate.copy(fileName = fileName))
                },
                {
                    // Export is refused until a check has run on the current inputs, because any
                    // edit sets result back to null.
                    val checked = result
                    if (checked == null) {
                        onMessage("请先运行规格检查")
                    } else {
                        exportPackage(candidate, checked)
                    }
                },
            ),
        )

        // pageCount is the current image count. The file can be null here, and the result screen
        // then hides the file details and the save and share buttons.
        SubmissionToolStage.RESULT -> SubmissionPackageResultScreen(
            file = output,
            pageCount = images.size,
            onBack = onBack,
            onSaveFile = onSaveFile,
            onShareFile = onShareFile,
            onCreateAnother = {
                output = null
                result = null
                stage = SubmissionToolStage.SETUP
            },
        )
    }
}

/**
 * Lays out the setup list in this order: top bar, scenario title, one row per preset, naming
 * fields, pick button, one card per image, and the check button.
 */
@Composable
private fun SubmissionSetupScreen(
    presets: List<SubmissionPreset>,
    selectedPreset: SubmissionPreset,
    selectedImages: List<SelectedSubmissionImage>,
    namingValues: Map<String, String>,
    manualBaseName: String,
    candidate: SubmissionCandidate,
    loading: Boolean,
    onBack: () -> Unit,
    onPresetSelected: (String) -> Unit,
    onNamingValueChanged: (String, String) -> Unit,
    onManualBaseNameChanged: (String) -> Unit,
    onPickImages: () -> Unit,
    onSideChanged: (Int, SubmissionDocumentSide) -> Unit,
    onCheck: () -> Unit,
) {
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .background(canvasGray),
        contentPadding = PaddingValues(start = 20.dp, top = 18.dp, end = 20.dp, bottom = 30.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        item {
            SubmissionSetupTopBar(onBack = onBack, loading = loading)
        }

        item {
            SubmissionPackageToolSlots.ChooseScenarioTitleItem(this)
        }

        // Preset rows are keyed by preset id. Tapping a row reports that id to onPresetSelected.
        itemsIndexed(presets, key = { _, preset -> preset.id }) { index, _ ->
            with(SubmissionPresetItemContent(presets, selectedPreset) { onPresetSelected(it.id) }) { invoke(index) }
        }

        item {
            SubmissionNamingSection(
                selectedPreset = selectedPreset,
                manualBaseName = manualBaseName,
                onManualBaseNameChanged = onManualBaseNameChanged,
                namingValues = namingValues,
                onNamingValueChanged = onNamingValueChanged,
                candidate = candidate,
            )
        }

        item {
            with(SubmissionSetupPickButtonItem(loading, onPickImages, selectedImages)) { invoke() }
        }

        // The key joins the index and the URI, which keeps keys unique even if the same URI
        // appears twice.
        itemsIndexed(selectedImages, key = { index, image -> "$index:${image.uri}" }) { index, image ->
            SubmissionImageRow(
                index = index,
                image = image,
                onSideChanged = { onSideChanged(index, it) },
            )
        }

        item {
            with(SubmissionCheckButtonItem(selectedImages, loading, onCheck)) { invoke() }
        }
    }
}

/**
 * Shows the derived file name above one text field per naming placeholder and a final field for a
 * custom base name. A custom base name takes precedence in buildCandidate.
 */
@Composable
private fun SubmissionNamingSection(
    selectedPreset: SubmissionPreset,
    manualBaseName: String,
    onManualBaseNameChanged: (String) -> Unit,
    namingValues: Map<String, String>,
    onNamingValueChanged: (String, String) -> Unit,
    candidate: SubmissionCandidate,
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        SectionTitle("2. 填写命名信息", "文件名：${candidate.fileName}")
        // One field per placeholder of the preset's naming template, e.g. {姓名}.
        selectedPreset.requirements.naming.placeholders.forEach { key ->
            OutlinedTextField(
                value = namingValues[key].orEmpty(),
                onValueChange = { onNamingValueChanged(key, it) },
                label = { Text(key) },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
        }
        // A non-blank value here overrides the name built from the template, after
        // sanitizeBaseName removes characters not allowed in file names.
        OutlinedTextField(
            value = manualBaseName,
            onValueChange = onManualBaseNameChanged,
            label = SubmissionPackageToolSlots.CustomFileNameLabel,
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
    }
}

/**
 * Shows one picked page with its metadata, any local quality warnings and a three-way front/back
 * selector.
 */
@Composable
internal fun SubmissionImageRow(
    index: Int,
    image: SelectedSubmissionImage,
    onSideChanged: (SubmissionDocumentSide) -> Unit,
) {
    Card(
        shape = RoundedCornerShape(18.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
    ) {
        Column(Modifier.padding(15.dp)) {
            Text(
                "${index + 1}. ${image.displayName}",
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.titleMedium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // Mime type and DPI fall back to placeholder text, while an unknown size is left out
            // entirely by listOfNotNull. Example: "image/jpeg · 3000×4000px · 300 DPI · 2.4 MB".
            Text(
                listOfNotNull(
                    image.mimeType ?: "未知格式",
                    "${image.widthPx}×${image.heightPx}px",
                    image.dpi?.let { "$it DPI" } ?: "DPI 未提供",
                    image.sourceSizeBytes?.let(::formatBytes),
                ).joinToString(" · "),
                color = inkMuted,
                style = MaterialTheme.typography.bodySmall,
                modifier = Modifier.padding(top = 4.dp),
            )
            // Warnings appear only when the local analysis found issues. An image whose bitmap
            // could not be decoded has an empty set and shows none.
            if (image.qualityIssues.isNotEmpty()) {
                Text(
                    "本地质检需确认：${image.qualityIssues.joinToString("、") { it.label() }}",
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall,
                    modifier = Modifier.padding(top = 5.dp),
                )
            }
            Text("正反面标记", color = inkMuted, modifier = Modifier.padding(top = 8.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                SideChoice("未标记", image.side == SubmissionDocumentSide.UNSPECIFIED) {
                    onSideChanged(SubmissionDocumentSide.UNSPECIFIED)
                }
                SideChoice("正面", image.side == SubmissionDocumentSide.FRONT) {
                    onSideChanged(SubmissionDocumentSide.FRONT)
                }
                SideChoice("反面", image.side == SubmissionDocumentSide.BACK) {
                    onSideChanged(SubmissionDocumentSide.BACK)
                }
            }
        }
    }
}

/**
 * The selected choice is marked with a leading dot and the jade color, and the others are muted.
 */
@Composable
private fun SideChoice(label: String, selected: Boolean, onClick: () -> Unit) {
    TextButton(onClick = onClick) {
        Text(if (selected) "● $label" else label, color = if (selected) jade else inkMuted)
    }
}

/**
 * Presents the finished package. The name and size are read from the file itself each time this
 * recomposes.
 */
@Composable
private fun SubmissionPackageResultScreen(
    file: File?,
    pageCount: Int,
    onBack: () -> Unit,
    onSaveFile: (File) -> Unit,
    onShareFile: (File) -> Unit,
    onCreateAnother: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(canvasGray)
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 20.dp, vertical = 18.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        ProToolTopBar("材料包已生成", onBack)
        Card(
            modifier = Modifier.padding(top = 20.dp),
            shape = RoundedCornerShape(18.dp),
            colors = CardDefaults.cardColors(containerColor = Color.White),
        ) {
            Column(Modifier.padding(20.dp)) {
                Text("材料包已准备好", style = MaterialTheme.typography.titleLarge)
                Text(
                    "$pageCount 页图片，附带提交检查清单",
                    color = inkMuted,
                    modifier = Modifier.padding(top = 7.dp),
                )
                file?.let {
                    Divider(Modifier.padding(vertical = 14.dp))
                    Text(it.name, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
                    Text(formatBytes(it.length()), color = inkMuted)
                }
            }
        }
        // Save and share are offered only when a file exists, while making another package is
        // always available.
        file?.let {
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), modifier = Modifier.padding(top = 16.dp)) {
                ProActionButton(
                    onClick = { onSaveFile(it) },
                    modifier = Modifier.weight(1f),
                ) { SubmissionPackageToolSlots.SaveZipLabel(this) }
                ProSecondaryButton(
                    onClick = { onShareFile(it) },
                    modifier = Modifier.weight(1f),
                ) { SubmissionPackageToolSlots.ShareLabel(this) }
            }
        }
        ProSecondaryButton(
            onClick = onCreateAnother,
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 12.dp),
        ) { SubmissionPackageToolSlots.MakeAnotherPackageLabel(this) }
    }
}

/**
 * Shared two-line heading: a bold title over a muted subtitle.
 */
@Composable
internal fun SectionTitle(title: String, subtitle: String) {
    Column(Modifier) {
        Text(title, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
        Text(subtitle, color = inkMuted, style = MaterialTheme.typography.bodyMedium)
    }
}

/**
 * Derives what the validator inspects. The output format is always PNG, the pages are numbered
 * from 1 in list order, and the total size is known only when every page has one.
 */
private fun buildCandidate(
    preset: SubmissionPreset,
    images: List<SelectedSubmissionImage>,
    namingValues: Map<String, String>,
    manualBaseName: String,
): SubmissionCandidate {
    val suggested = SubmissionValidationEngine.suggestedFileName(
        preset.requirements.naming,
        SubmissionFormat.PNG,
        namingValues,
    )
    // Sanitizing can strip a name down to nothing, for example "..." or "//", and a blank result
    // falls through to the suggested name.
    val base = sanitizeBaseName(manualBaseName).takeIf { it.isNotBlank() }
    // Precedence is the custom base name plus ".png", then the template suggestion, then the fixed
    // fallback name.
    val file = base?.let { "$it.png" } ?: suggested ?: "待命名材料.png"
    // Example: sizes of 200000 and 300000 bytes give 500000, but if any page size is unknown, or
    // there are no images, fileSizeBytes is null.
    return SubmissionCandidate(
        fileName = file,
        format = SubmissionFormat.PNG,
        fileSizeBytes = images.takeIf { it.isNotEmpty() && it.all { image -> image.sourceSizeBytes != null } }
            ?.sumOf { requireNotNull(it.sourceSizeBytes) },
        pages = images.mapIndexed { index, image -> image.toPageInfo(index + 1) },
        namingValues = namingValues,
    )
}

/**
 * Copies the fields the validator needs. pageNumber is supplied by the caller and is not stored on
 * the image.
 */
private fun SelectedSubmissionImage.toPageInfo(pageNumber: Int): SubmissionPageInfo = SubmissionPageInfo(
    pageNumber = pageNumber,
    widthPx = widthPx,
    heightPx = heightPx,
    dpi = dpi,
    side = side,
    qualityChecked = qualityChecked,
    qualityIssues = qualityIssues,
)

/**
 * Adds the source URI and file metadata to the page info so the exporter can read the original
 * content.
 */
internal fun SelectedSubmissionImage.toPackageSource(pageNumber: Int): SubmissionPackageSource =
    SubmissionPackageSource(
        uri = uri,
        displayName = displayName,
        mimeType = mimeType,
        sourceSizeBytes = sourceSizeBytes,
        pageInfo = toPageInfo(pageNumber),
    )

/**
 * Opens the URI separately for the metadata query, the bounds decode, EXIF parsing and the sampled
 * decode inside analyzeQuality. It throws IOException, with the page number in the message, when
 * the file cannot be opened or has no decodable size.
 */
internal fun readSubmissionImage(
    context: Context,
    uri: Uri,
    pageNumber: Int,
): SelectedSubmissionImage {
    val resolver = context.contentResolver
    val metadata = resolver.query(
        uri,
        arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE),
        null,
        null,
        null,
    )?.use { cursor ->
        readOpenableMetadata(cursor)
    } ?: (null to null)

    val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
    // Bounds-only decoding never yields a bitmap, so only a missing descriptor counts as failure here.
    resolver.openFileDescriptor(uri, "r")?.use { descriptor ->
        BitmapFactory.decodeFileDescriptor(descriptor.fileDescriptor, null, bounds)
        Unit
    } ?: throw IOException("无法打开第 $pageNumber 页")
    // A bounds decode on non-image data leaves outWidth and outHeight at a non-positive value,
    // which is caught here.
    if (bounds.outWidth <= 0 || bounds.outHeight <= 0) throw IOException("第 $pageNumber 页不是可读取的图片")
    // EXIF parse errors become null. Orientation then falls back to normal and DPI to unknown.
    val exif = resolver.openFileDescriptor(uri, "r")?.use { descriptor ->
        runCatching { ExifInterface(descriptor.fileDescriptor) }.getOrNull()
    }
    val orientation = exif?.getAttributeInt(
        ExifInterface.TAG_ORIENTATION,
        ExifInterface.ORIENTATION_NORMAL,
    ) ?: ExifInterface.ORIENTATION_NORMAL
    // These four orientations rotate the image a quarter turn, so the stored width and height are
    // swapped. Example: a 4000×3000 file tagged ROTATE_90 is reported as 3000×4000.
    val swapped = orientation == ExifInterface.ORIENTATION_ROTATE_90 ||
        orientation == ExifInterface.ORIENTATION_ROTATE_270 ||
        orientation == ExifInterface.ORIENTATION_TRANSPOSE ||
        orientation == ExifInterface.ORIENTATION_TRANSVERSE
    val width = if (swapped) bounds.outHeight else bounds.outWidth
    val height = if (swapped) bounds.outWidth else bounds.outHeight
    val dpi = readDpi(exif)
    // Receives the raw bounds for choosing the sample size, and the upright dimensions for the
    // resolution rule.
    val quality = analyzeQuality(resolver, uri, bounds, width, height)

    return SelectedSubmissionImage(
        uri = uri,
        displayName = metadata.first?.takeIf { it.isNotBlank() } ?: "page_$pageNumber",
        mimeType = resolver.getType(uri) ?: bounds.outMimeType,
        sourceSizeBytes = metadata.second?.takeIf { it >= 0L },
        widthPx = width,
        heightPx = height,
        dpi = dpi,
        qualityChecked = quality.first,
        qualityIssues = quality.second,
    )
}

/**
 * Reads only the first row. Columns that are missing (index -1) or null give null, and an empty
 * cursor gives null for both.
 */
private fun readOpenableMetadata(cursor: Cursor): Pair<String?, Long?> {
    if (!cursor.moveToFirst()) return null to null
    val nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
    val sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE)
    return (if (nameIndex >= 0 && !cursor.isNull(nameIndex)) cursor.getString(nameIndex) else null) to
        if (sizeIndex >= 0 && !cursor.isNull(sizeIndex)) cursor.getLong(sizeIndex) else null
}

/**
 * Converts the EXIF X resolution to dots per inch. It returns null when the value is missing,
 * non-finite or not positive, when the unit tag is absent (default 1), or when the result falls
 * outside 1..2400.
 */
private fun readDpi(exif: ExifInterface?): Int? {
    if (exif == null) return null
    val resolution = exif.getAttributeDouble(ExifInterface.TAG_X_RESOLUTION, Double.NaN)
        .takeIf { it.isFinite() && it > 0.0 } ?: return null
    val dpi = when (exif.getAttributeInt(ExifInterface.TAG_RESOLUTION_UNIT, 1)) {
        ExifInterface.RESOLUTION_UNIT_INCHES.toInt() -> resolution
        // A centimeter unit is scaled by 2.54. Example: 118.11 dots/cm becomes 299.99, which toInt
        // truncates to 299.
        ExifInterface.RESOLUTION_UNIT_CENTIMETERS.toInt() -> resolution * 2.54
        else -> return null
    }.toInt()
    return dpi.takeIf { it in 1..2400 }
}

/**
 * Returns whether the analysis ran, together with the issues found. A descriptor or bitmap that
 * cannot be decoded yields false with no issues.
 */
private fun analyzeQuality(
    resolver: ContentResolver,
    uri: Uri,
    bounds: BitmapFactory.Options,
    width: Int,
    height: Int,
): Pair<Boolean, Set<SubmissionQualityIssue>> {
    var sample = 1
    // Doubles the power-of-two sample size until the larger sampled side is at most 1600. Example:
    // 4000×3000 gives 2000 at sample 2, still above the limit, and 1000 at sample 4, so the sample
    // size is 4.
    while (max(bounds.outWidth / sample, bounds.outHeight / sample) > 1600) sample *= 2
    val bitmap = resolver.openFileDescriptor(uri, "r")?.use { descriptor ->
        BitmapFactory.decodeFileDescriptor(
            descriptor.fileDescriptor,
            null,
            BitmapFactory.Options().apply {
                inSampleSize = sample
                inPreferredConfig = Bitmap.Config.ARGB_8888
            },
        )
    } ?: return false to emptySet()
    return try {
        // The analyzer's own low-resolution flag is dropped, because it would judge the
        // downsampled bitmap rather than the real image.
        val issues = ImageQualityAnalyzer.analyze(bitmap).warnings.mapNotNullTo(mutableSetOf()) {
            when (it.issue) {
                ImageQualityAnalyzer.Issue.BLURRY -> SubmissionQualityIssue.BLURRY
                ImageQualityAnalyzer.Issue.OVEREXPOSED -> SubmissionQualityIssue.OVEREXPOSED
                ImageQualityAnalyzer.Issue.GLARE -> SubmissionQualityIssue.GLARE
                ImageQualityAnalyzer.Issue.LOW_RESOLUTION -> null
            }
        }
        // Applies to the full-size upright dimensions. Example: 800×600 is flagged because 480000
        // is below 500000, while 1000×600 passes both tests.
        if (min(width, height) < 600 || width.toLong() * height < 500_000L) {
            issues.add(SubmissionQualityIssue.LOW_RESOLUTION)
        }
        true to issues
    } finally {
        // Frees the sampled bitmap whether or not the analyzer throws, and any exception still
        // propagates.
        bitmap.recycle()
    }
}

/**
 * Display labels for every quality issue. The exhaustive when means a new enum constant will not
 * compile until it gets a label.
 */
internal fun SubmissionQualityIssue.label(): String = when (this) {
    SubmissionQualityIssue.BLURRY -> "模糊"
    SubmissionQualityIssue.OVEREXPOSED -> "过曝"
    SubmissionQualityIssue.GLARE -> "反光"
    SubmissionQualityIssue.LOW_RESOLUTION -> "分辨率较低"
    SubmissionQualityIssue.CROPPED_CONTENT -> "内容被裁切"
    SubmissionQualityIssue.SKEWED -> "页面倾斜"
    SubmissionQualityIssue.SHADOW -> "阴影"
    SubmissionQualityIssue.UNREADABLE -> "无法读取"
    SubmissionQualityIssue.BLANK_PAGE -> "空白页"
    SubmissionQualityIssue.DUPLICATE_PAGE -> "重复页"
}

/**
 * Replaces characters reserved in file names and runs of whitespace with underscores, collapses
 * repeated underscores, and trims dots, underscores and spaces from both ends. Example: "  my /
 * form. " becomes "my_form".
 */
internal fun sanitizeBaseName(value: String): String = value.trim()
    .replace(Regex("[\\\\/:*?\"<>|]"), "_")
    .replace(Regex("\\s+"), "_")
    .replace(Regex("_+"), "_")
    .trim('.', '_', ' ')

/**
 * Uses binary units with one decimal place. Example: 1023 gives "1023 B" and 1536 gives "1.5 KB".
 */
private fun formatBytes(bytes: Long): String = when {
    bytes < 1024L -> "$bytes B"
    bytes < 1024L * 1024L -> String.format(Locale.CHINA, "%.1f KB", bytes / 1024.0)
    else -> String.format(Locale.CHINA, "%.1f MB", bytes / (1024.0 * 1024.0))
}
